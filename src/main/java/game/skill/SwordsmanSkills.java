/*
 * Turns a swordsman skill cast into game actions, branching on the numeric skill type held in
 * AttackSkillInfo. castSkill runs the preparation: range and duplicate checks, turning the caster
 * toward its target, and pushing timed animation callbacks onto the caster's NodeStack. When a
 * skill cannot run, castSkill either sets the HeroState scale to zero or calls startSkill, which
 * casts basic attack skill 1 through SkillEffects2. applySkillEffect resolves the effect for many
 * of the same types by sweeping target lists, sending damage messages and spawning projectiles,
 * clones or buffs. Both methods read shared battle, profile and sound services through
 * ServiceLocator and GameBindings.
 */
package game.skill;

import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.EntityFactory;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.artifact.BattleState;
import app.battle.MessageEvent;
import app.components.AnimationConfig;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.data.table.SkillTreeConfigs.SkillTreeNode;
import di.EventBus;
import di.ServiceLocator;
import game.skill.effect.EffectFactory;
import app.game.state.GameSession;
import app.game.system.EventDispatchSystem;
import app.util.RandomUtil;
import app.util.SecureInt;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.battle.skill.ActionPools;
import game.battle.skill.CloneHeroAction;
import game.battle.skill.PauseFlipBehavior;
import game.battle.skill.RushAttackSkill;
import game.battle.skill.SomersaultSlam;
import game.battle.skill.TitanStrikeSkill;
import game.battle.skill.WindSwordSkill;
import game.state.HeroState;
import game.state.MoveState;
import game.state.RenderState;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;

/**
 * Only static methods and no fields, so every call works purely on the stage, entities and
 * services it is handed or looks up.
 */
public class SwordsmanSkills {
    /**
     * Pushes a PauseFlipBehavior built from the flag onto the entity's NodeStack only when none
     * with PauseFlipBehavior.stateId is already there. Repeated calls therefore never stack, and a
     * later call with a different flag is ignored while the first behavior is still on the stack.
     */
    public static void setShieldState(Entity e, boolean enabled) {
        NodeStack uc = com.kusoman.game.core.Components.uMapper.get(e);
        if (!uc.containsId(PauseFlipBehavior.stateId)) {
            uc.push(ActionPools.createPauseFlipBehavior(enabled));
        }
    }

    /**
     * Starts the cast for skillInfo.type. Scale is set to 0.3 first, and the failure branches
     * below override it with 0. The skill level comes from skillInfo.offsetX cast to int, so 3.7
     * becomes 3. fxComp.target is read as the target in the range-checked cases.
     */
    public static void castSkill(Stage2 stage, Entity entity, AttackSkillInfo skillInfo, HeroState fxComp) {
        fxComp.setScale(0.3f);
        int level = (int) skillInfo.offsetX;
        float speedScale = ServiceLocator.get().getInstance(GameSession.class).getSpeedScale();
        // Animation rate is half the session speed scale but never below 1. For example,
        // speedScale 3 gives 1.5, so a 1-second callback delay becomes about 0.67 s. speedScale
        // 1.5 gives 0.75, which is clamped up to 1. Only speed scales above 2 speed up these
        // casts.
        float attackScale = Math.max(1.0f, speedScale / 2.0f);

        // This local shares its type's name, so every later BattleState.levelConfig in this method
        // reads this instance, not a static member.
        BattleState BattleState = ServiceLocator.get().getInstance(BattleState.class);

        // Types with no case fall through to default, which only leaves the 0.3 scale set above.
        switch (skillInfo.type) {
            case 2101: {
                // Within range, the caster turns to face the target and plays the hit animation.
                // Out of range, the scale is set to 0 and no fallback attack runs.
                if (SkillEffects3.isInRange(entity)) {
                    OffsetComponent op = com.kusoman.game.core.Components.rMapper.get(fxComp.target);
                    OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);
                    RenderState ds = GameBindings.shipDefs.get(entity);
                    // flipX becomes true when the target stands left of the caster, so the later
                    // offsets point toward the target.
                    ds.flipX = op.offsetX < dp.offsetX;
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);

                    uc.push(ActionPools.createDelayedCallbackAction(1f / attackScale, "attack_hit", attackScale, null));

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_strike.mp3");

                    float seq6_enterTime = 0.4f;

                    // The delayed sound is its own entity on the gp_spell layer, created with a
                    // 0.4 s delay.
                    GameBindings.layerSet.addToLayer(UiUtils.spawnAction(stage, ActionPools.createDelayedSound(seq6_enterTime, null, 0.6f)), "gp_spell");

                    // From level 3, a falling burst carrying half the hit damage is added. It
                    // starts 130 units ahead of the caster in the facing direction and 600 above a
                    // point 60 below the caster. Caster at (500, 300) facing right: startX 630,
                    // targetY 240, startY 840.
                    if (level >= 3) {
                        // Damage is the attack roll times damage as a percent times one plus
                        // totalBonus, truncated to long. Roll 1000, damage 150, totalBonus 0.2
                        // gives 1000 × 1.5 × 1.2 = 1800.
                        long damage = (long) (fxComp.rollAttack() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                        float startX = dp.offsetX + (GameBindings.shipDefs.get(entity).flipX ? -130f : 130f);
                        float targetY = dp.offsetY - 60f;
                        float startY = targetY + 600f;
                        int dropCount = 2;
                        int targetCount = 6;
                        float layerIndex = 100;
                        Entity drop = UiUtils.spawnAction(stage, ActionPools.createParticleBurstEffect(startX, startY, targetY, layerIndex, 0.2f, targetCount, damage / 2, dropCount, "sprite_drop_bullet", 18, "fx_explode1", "sfx_explode_short.mp3"));
                        GameBindings.layerSet.addToLayer(drop, "gp_spell");
                    }
                } else {
                    fxComp.setScale(0.0f);
                }
                break;
            }

            case 2102: {
                // In range, a WindSwordSkill is pushed only if none is already running, otherwise
                // the scale is zeroed. Out of range, the basic attack runs through startSkill
                // instead.
                if (SkillEffects3.isInRange(entity)) {
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                    if (!uc.containsId(WindSwordSkill.ID)) {
                        float lifespan = skillInfo.paramFloat1;
                        float param2 = skillInfo.paramFloat2;
                        int param1 = skillInfo.param1;
                        // This type rolls with rollDamage rather than rollAttack. The group passed
                        // on is whatever NetUtil.groupOf returns for the caster's group.
                        long damage0 = (long) (fxComp.rollDamage() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                        uc.push(ActionPools.createWindSwordSkill(lifespan, param2, param1, damage0, NetUtil.groupOf(fxComp.group), level));
                    } else {
                        fxComp.setScale(0.0f);
                    }
                } else {
                    startSkill(stage, entity);
                }
                break;
            }

            case 2106: {
                // No range check here: the critical-attack callback is always pushed, scaled by
                // attackScale.
                NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);

                uc.push(ActionPools.createDelayedCallbackAction(0.5f / attackScale, "attack_cri", attackScale, null));
                break;
            }

            case 2103: {
                // In range, pushes the attack_moon callback and plays the charge sound. Out of
                // range, falls back to startSkill.
                if (SkillEffects3.isInRange(entity)) {
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                    uc.push(ActionPools.createDelayedCallbackAction(0.5f / attackScale, "attack_moon", attackScale, null));

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_charge2.mp3");
                } else {
                    startSkill(stage, entity);
                }
                break;
            }

            case 2104: {
                // Same shape as the first type: in range it plays the fire attack and sound,
                // otherwise it only zeroes the scale.
                if (SkillEffects3.isInRange(entity)) {
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                    uc.push(ActionPools.createDelayedCallbackAction(0.8f / attackScale, "attack_fire", attackScale, null));

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_strike.mp3");
                } else {
                    fxComp.setScale(0.0f);
                }
                break;
            }


            case 2105: {
                // Delay and rate are fixed at 0.5 s and 2 and are not scaled by attackScale. The
                // golden star fades in at the caster's own position.
                NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                uc.push(ActionPools.createDelayedCallbackAction(0.5f, "skill", 2, null));

                OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);

                EntityFactory.createFadingSprite(stage, dp.offsetX, dp.offsetY, "fx_golden_star", 180, 180, 34, 0.15f, 0.4f, null);

                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_titans.mp3");
                break;
            }

            case 2107:
                // swCloneLayer counts active clone entities. With three or more, the cast becomes
                // a basic attack. Otherwise the skill animation is pushed and the scale is zeroed
                // in both branches.
                if (GameBindings.swCloneLayer.size() >= 3) {
                    startSkill(stage, entity);
                } else {
                    if (GameBindings.swCloneLayer.size() < 3) {
                        NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                        uc.push(ActionPools.createDelayedCallbackAction(0.7f, "skill", 1, null));

                        OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);
                        EntityFactory.createFadingSprite(stage, dp.offsetX, dp.offsetY, "fx_golden_star", 180, 180, 34, 0.15f, 0.4f, null);
                    }
                    fxComp.setScale(0.0f);
                }
                break;

            case 2108: {
                Entity target = fxComp.target;
                // A null target, or one whose id is -1, aborts this cast with scale 0.
                if (target == null || target.id == -1) {
                    fxComp.setScale(0.0f);
                    break;
                }

                OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);
                OffsetComponent op = com.kusoman.game.core.Components.rMapper.get(fxComp.target);

                float maxRange = skillInfo.param1;
                float minRange = skillInfo.param2;

                float distance = Math.abs(dp.offsetX - op.offsetX);
                // Both bounds are strict. With param1 600 and param2 100, a horizontal distance of
                // 350 qualifies, while exactly 100 or 600 falls back to startSkill.
                if (distance < maxRange && distance > minRange) {
                    HeroState oFx = GameBindings.fxDefs.get(fxComp.target);
                    // The rush starts only when the target's group equals the caster's or is 0. In
                    // any other case nothing is pushed, and there is no fallback.
                    if (fxComp.group == oFx.group || oFx.group == 0) {
                        NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                        if (!uc.containsId(RushAttackSkill.typeId)) {
                            // The offset is the target's delay times (paramFloat1 + 0.3),
                            // multiplied by -1 when the caster is left of the target and by 0.5
                            // otherwise. Example: delay 100, paramFloat1 0.2, caster on the left
                            // gives -50, so a target at 800 yields 750. The result is then clamped
                            // between heroX + 120 and maxX.
                            float remoteMoveSpeed = oFx.delay * (skillInfo.paramFloat1 + 0.3f) * (dp.offsetX < op.offsetX ? -1 : 0.5f);
                            float x = MathUtils.clamp(op.offsetX + remoteMoveSpeed, GameConfig2.heroX + 120, GameConfig2.maxX);
                            long damage = (long) (fxComp.rollAttack() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));

                            // The rush runs only once at a time because of the typeId check above.
                            // Its destination keeps the caster's current y.
                            uc.push(ActionPools.createRushAttackSkill(x, dp.offsetY, skillInfo.paramFloat1, damage, fxComp.group, level));
                        }
                    }
                } else {
                    startSkill(stage, entity);
                }
                break;
            }

            case 2109: {
                if (SkillEffects3.isInRange(entity)) {
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                    float animSpeed = 1.2f;
                    uc.push(ActionPools.createDelayedCallbackAction(0.5f, "attack_jump", animSpeed, null));

                    OffsetComponent op = com.kusoman.game.core.Components.rMapper.get(fxComp.target);
                    OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);
                    RenderState ds = GameBindings.shipDefs.get(entity);
                    // Faces the target before the drop point is chosen, so the 200-unit offset
                    // below lands on the target's side.
                    ds.flipX = op.offsetX < dp.offsetX;

                    // The strike falls from 1000 above to 70 below the caster, 200 units ahead.
                    // Caster at (400, 300) facing left: x 200, endY 230, startY 1230.
                    float offsetX = dp.offsetX + (ds.flipX ? -200 : 200);
                    float endY = dp.offsetY - 70f;
                    float startY = endY + 1000;
                    float xTime = skillInfo.paramFloat1;
                    // Uses getCritDamage as the base instead of an attack roll.
                    long damage = (long) (fxComp.getCritDamage() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                    float radius = skillInfo.param1;

                    Entity parent = EntityFactory.createSprite(stage, offsetX, startY, "combine_critical_hit", 300, 403, 18);
                    // The sprite gets its own NodeStack, filled with the thrust action before
                    // being attached, so the sprite's motion and damage are driven by that action.
                    NodeStack sc = stage.createComponent(NodeStack.class);
                    sc.push(ActionPools.createThrustAttackAction(0.45f, offsetX, startY, offsetX, endY, damage, radius, 2, xTime));
                    parent.addComponent(sc);

                    if (level >= 3) {
                        // Extra drops number 3 × (level − 2): level 3 gives 3 and level 5 gives 9.
                        // They fall from 500 above the end point and carry half damage.
                        int enterTime = level - 2;

                        startY = endY + 500;
                        float duration1 = 0.2f;
                        Entity drop = UiUtils.spawnAction(stage, ActionPools.createParticleBurstEffect(offsetX, startY, endY, 100, duration1, 3 * enterTime, damage / 2, 2, "sprite_drop_dragon", 18, "barlong_explode", "sfx_drop_sword_hit.mp3"));
                        GameBindings.layerSet.addToLayer(drop, "gp_spell");
                    }
                } else {
                    startSkill(stage, entity);
                }
                break;
            }

            case 2110: {
                NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);

                uc.push(ActionPools.createDelayedCallbackAction(0.5f / attackScale, "skill", attackScale, null));

                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_skill1.mp3");
                break;
            }

            case 2111: {
                // Faces the target and plays the jump animation in range. Out of range, only the
                // scale is zeroed.
                if (SkillEffects3.isInRange(entity)) {
                    OffsetComponent op = com.kusoman.game.core.Components.rMapper.get(fxComp.target);
                    OffsetComponent dp = com.kusoman.game.core.Components.rMapper.get(entity);
                    GameBindings.shipDefs.get(entity).flipX = op.offsetX < dp.offsetX;
                    NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                    uc.push(ActionPools.createDelayedCallbackAction(1f / attackScale, "attack_jump", attackScale, null));

                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_pre_jump.mp3");
                } else {
                    fxComp.setScale(0.0f);
                }
                break;
            }

            case 2112: {
                NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                // Runs only without an active TitanStrikeSkill. Tree node 10's stored level, when
                // equipped, indexes paramf1 (damage percent) and parami1 (hit count). Without an
                // equipped level, index 0 is used. Example: level 2, paramf1[2] = 250, crit 1000,
                // totalBonus 0.2 gives 3000.
                if (!uc.containsId(TitanStrikeSkill.typeId)) {
                    PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    SkillTreeNode skillTreeNode = playerProfile.swordmanExtendSkills.getById(10);
                    SecureInt slv = playerProfile.playerData.swordsman.equippedSkills.get(skillTreeNode.id);

                    // param2 is passed as the strike's first argument.
                    float xTime = skillInfo.param2;
                    long damage;
                    int hits;
                    if (slv != null) {
                        damage = (long) (fxComp.getCritDamage() * (skillTreeNode.paramf1[slv.getValue()] / 100f) * (BattleState.levelConfig.totalBonus + 1));
                        hits = skillTreeNode.parami1[slv.getValue()];
                    } else {
                        damage = (long) (fxComp.getCritDamage() * (skillTreeNode.paramf1[0] / 100f) * (BattleState.levelConfig.totalBonus + 1));
                        hits = skillTreeNode.parami1[0];
                    }

                    uc.push(ActionPools.createTitanStrikeSkill(xTime, damage, hits));
                }
                break;
            }


            case 2113: {
                // Tree node 9 works like node 10 above, except it rolls an attack and reads speed
                // from paramf2. The values are computed even if a SomersaultSlam is already
                // running, and the push happens only when none is.
                PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                SkillTreeNode skillTreeNode = playerProfile.swordmanExtendSkills.getById(9);
                SecureInt slv = playerProfile.playerData.swordsman.equippedSkills.get(skillTreeNode.id);

                long damage;
                float speed;
                float endTime = skillInfo.param2;
                if (slv != null) {
                    damage = (long) (fxComp.rollAttack() * (skillTreeNode.paramf1[slv.getValue()] / 100f) * (BattleState.levelConfig.totalBonus + 1));
                    speed = skillTreeNode.paramf2[slv.getValue()];
                } else {
                    damage = (long) (fxComp.rollAttack() * (skillTreeNode.paramf1[0] / 100f) * (BattleState.levelConfig.totalBonus + 1));
                    speed = skillTreeNode.paramf2[0];
                }
                NodeStack uc = com.kusoman.game.core.Components.uMapper.get(entity);
                if (!uc.containsId(SomersaultSlam.TYPE_ID)) {
                    uc.push(ActionPools.createSomersaultSlam(damage, endTime, speed));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Resolves the effect for a skill type. Scale starts at 0.3, and level comes from offsetX
     * truncated to int. There is no default branch, so unlisted types change nothing else.
     */
    public static void applySkillEffect(Stage2 stage, Entity entity, HeroState fxDef, AttackSkillInfo skillInfo) {
        fxDef.setScale(0.3f);
        int level = (int) skillInfo.offsetX;
        BattleState BattleState = ServiceLocator.get().getInstance(BattleState.class);
        OffsetComponent dp;
        RenderState ds;
        switch (skillInfo.type) {
            case 2101: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);
                ds = GameBindings.shipDefs.get(entity);

                String sound = "sfx_sword_strike_ground.mp3";

                long damage = (long) (fxDef.rollAttack() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                int group = fxDef.group;
                // The entity list NetUtil returns for the caster's group is swept, and its size is
                // read once before the loop.
                EntityArray<Entity> targetLayer = NetUtil.getTargets(group);
                EventDispatchSystem msgSys = stage.getSystem(EventDispatchSystem.class);
                // The strike zone runs param2 units forward from the caster and shifts back by
                // param2 when flipped. Caster x 400 with param2 250 gives [400, 650] facing right
                // and [150, 400] facing left.
                float startX = dp.offsetX;
                float endX = dp.offsetX + skillInfo.param2;

                if (ds.flipX) {
                    startX -= skillInfo.param2;
                    endX -= skillInfo.param2;
                }

                int count = targetLayer.size();
                for (int i = 0; i < count; i++) {
                    Entity other = targetLayer.get(i);
                    OffsetComponent vp = com.kusoman.game.core.Components.rMapper.get(other);
                    RenderState vs = GameBindings.shipDefs.get(other);

                    boolean flag = false;
                    // The target width is taken from RenderState.width, centred on the target's x.
                    float start = vp.offsetX - vs.width / 2f;
                    float end = vp.offsetX + vs.width / 2f;
                    // A target counts when either edge of its span lies inside the zone. Target x
                    // 500 with width 80 spans [460, 540] and is hit by [400, 650].
                    if (start >= startX && start <= endX || end >= startX && end <= endX) {
                        flag = true;
                    }

                    if (flag) {
                        // Damage is delivered as a pooled MessageEvent through
                        // EventDispatchSystem, with the caster as source.
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(entity, other, damage, 2);
                        msgSys.send(msg);

                        // In multiplayer, each hit target may drop item 1011 with probability
                        // dropRate, playing the coin sound. A rate of 0 or below skips the roll.
                        if (BattleState.multiplayer) {
                            float value = BattleState.dropRate;
                            if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                                PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                                EntityFactory.createPickupEntity(stage, vp.offsetX, vp.offsetY, playerProfile.items.getById(1011), true);
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                            }
                        }

                        // Independently, a boostC chance spawns reward text for half the damage at
                        // the target.
                        float value = BattleState.levelConfig.boostC;
                        if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                            NetUtil.spawnRewardText(stage, vp.offsetX, vp.offsetY, damage / 2);
                        }

                        // Only targets to the right of the caster are knocked back, by param1.
                        if (vp.offsetX > dp.offsetX) {
                            NetUtil.knockback(stage, other, skillInfo.param1, 0.05f);
                        }
                    }
                }

                // The strike sound plays once after the sweep, even when nothing was hit.
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(sound);
                break;
            }

            case 2103: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);
                ds = GameBindings.shipDefs.get(entity);

                // The fire lands 180 units ahead and 30 above the caster.
                float width = (ds.flipX ? -180 : 180);
                float x = dp.offsetX + width;
                float y = dp.offsetY + 30f;

                // The zone is 260 wide, or 660 from level 3, where a second fire sprite appears a
                // further 180 units ahead. Caster x 400 facing right: centre 580, giving [450,
                // 710] or [250, 910].
                float rangeX = 260f;
                if (level >= 3) {
                    rangeX = 660f;
                    EntityFactory.createFadingSprite(stage, x, y, "fire_x", 250, 255, 34, 0.1f, 0.2f, null);
                    if (ds.flipX) {
                        EntityFactory.createFadingSprite(stage, x - 180, y, "fire_x", 250, 255, 34, 0.1f, 0.2f, null);
                    } else {
                        EntityFactory.createFadingSprite(stage, x + 180, y, "fire_x", 250, 255, 34, 0.1f, 0.2f, null);
                    }

                } else {
                    EntityFactory.createFadingSprite(stage, x, y, "fire_x", 250, 255, 34, 0.1f, 0.2f, null);
                }

                float startX = x - rangeX / 2f;
                float endX = x + rangeX / 2f;
                EntityArray<Entity> targetLayer = NetUtil.getTargets(fxDef.group);

                EventDispatchSystem msgSys = stage.getSystem(EventDispatchSystem.class);

                long damage = (long) (fxDef.rollDamage() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                float stunTime = skillInfo.paramFloat1;

                int count = targetLayer.size();
                for (int i = 0; i < count; i++) {
                    Entity other = targetLayer.get(i);
                    OffsetComponent vp = com.kusoman.game.core.Components.rMapper.get(other);
                    RenderState vs = GameBindings.shipDefs.get(other);

                    boolean flag = false;
                    float start = vp.offsetX - vs.width / 2f;
                    // The target span runs from its left edge for its full width, which matches
                    // centre ± width/2.
                    float end = vs.width + start;
                    // Unlike the edge test in the ground strike, UiUtils.isOverlap decides the hit
                    // here.
                    if (UiUtils.isOverlap(startX, endX, start, end)) {
                        flag = true;
                    }

                    if (flag) {
                        if (BattleState.multiplayer) {
                            float value = BattleState.dropRate;
                            if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                                PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                                EntityFactory.createPickupEntity(stage, vp.offsetX, vp.offsetY, playerProfile.items.getById(1011), true);
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                            }
                        }

                        float value = BattleState.levelConfig.boostC;
                        if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                            NetUtil.spawnRewardText(stage, vp.offsetX, vp.offsetY, damage / 2);
                        }

                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(entity, other, damage, 2);
                        msgSys.send(msg);

                        // Each hit target is also stunned for paramFloat1, with a vertical offset
                        // of half its height.
                        NetUtil.stunTarget(stage, other, stunTime, 0, vs.height / 2);
                    }
                }

                // Event 1021 is posted once after the sweep, whatever was hit.
                ServiceLocator.get().getInstance(EventBus.class).post(1021, null);
                break;
            }

            case 2104: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);
                ds = GameBindings.shipDefs.get(entity);

                long damage = (long) (fxDef.rollAttack() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                Entity target = fxDef.target;
                // The direct hit only lands on a live target. It is sent with a null source and
                // type 1, and the drop and reward rolls happen only for that target.
                if (target != null && target.id != -1) {
                    OffsetComponent vp = com.kusoman.game.core.Components.rMapper.get(target);
                    MessageEvent msg = MessageEvent.create(4);
                    msg.set(null, fxDef.target, damage, 1);
                    stage.getSystem(EventDispatchSystem.class).send(msg);

                    if (BattleState.multiplayer) {
                        float value = BattleState.dropRate;
                        if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                            EntityFactory.createPickupEntity(stage, vp.offsetX, vp.offsetY, playerProfile.items.getById(1011), true);
                            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                        }
                    }

                    float value = BattleState.levelConfig.boostC;
                    if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                        NetUtil.spawnRewardText(stage, vp.offsetX, vp.offsetY, damage / 2);
                    }
                }

                // The fire wall is spawned whether or not the direct hit landed.
                float repeatTime = skillInfo.paramFloat2;
                // Each wall tick deals a fifth of the hit using integer division: 1803 gives 360.
                long tickDamage = damage / 5L;
                float duration = skillInfo.paramFloat1;
                float range = skillInfo.param1;
                boolean flipX = ds.flipX;
                float x = dp.offsetX;
                // The wall spans [startX, startX + range]. Caster x 400 with range 300 gives [475,
                // 775] facing right and [100, 400] facing left.
                float startX = flipX ? x - range : x + range / 4.0f;
                // From level 3, the wall is created with golden set to 1.
                int golden = level >= 3 ? 1 : 0;
                Entity fire = UiUtils.spawnAction(stage, ActionPools.createFireWall2(startX, startX + range, NetUtil.opposingGroupOf(fxDef.group), repeatTime, tickDamage, duration, NetUtil.getTargets(fxDef.group), fxDef.group, golden));
                GameBindings.layerSet.addToLayer(fire, "gp_spell");
                break;
            }

            case 2106: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);

                int group = fxDef.group;

                long damage = (long) (fxDef.rollAttack() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                int extraHit = skillInfo.param1;
                String ani = "sprite_curve_blade";

                RenderState as = GameBindings.shipDefs.get(entity);

                // Default blade art is 189×150. From level 3, the golden blade at 159×172 replaces
                // it.
                int w = 189, h = 150;
                if (level >= 3) {
                    ani = "sprite_blade_golden";
                    w = 159;
                    h = 172;
                }

                float x = dp.offsetX + (as.flipX ? -30 : 30);
                Entity parent = EntityFactory.createSprite(stage, x, dp.offsetY, ani, w, h, 34);
                // The blade sprite's flip is the opposite of the caster's flip.
                com.kusoman.game.core.Components.sMapper.get(parent).flipX = !as.flipX;

                MoveState mc = stage.createComponent(MoveState.class);
                mc.phase = 5;
                mc.totalTime = 0.1f;
                mc.elapsed = 0.1f;
                parent.addComponent(mc);


                // The blade's signed 950 follows the caster's facing. From level 4, endOnDead is
                // passed as true.
                float xTime = as.flipX ? -950 : 950;
                boolean endOnDead = level >= 4;
                NodeStack sc0 = stage.createComponent(NodeStack.class);
                sc0.push(ActionPools.createBouncingBlade(xTime, damage, NetUtil.groupOf(group), extraHit, endOnDead));
                parent.addComponent(sc0);

                // The blade joins gp_spell only after its MoveState and NodeStack are attached.
                GameBindings.layerSet.addToLayer(parent, "gp_spell");

                String sound = "sfx_sword_strike_ground.mp3";
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(sound);
                break;
            }

            case 2105: {
                float speed = skillInfo.param1;
                float ratio = skillInfo.param2 / 100f;

                boolean useFx = level >= 3;
                float loopTime = skillInfo.paramFloat1;
                float endSpeed = skillInfo.paramFloat2;
                // The pulse effect receives param1 as speed, param2 as a fraction (150 becomes
                // 1.5), and the effect flag from level 3.
                NetUtil.addEffect(stage, entity, EffectFactory.createStatusPulse(speed, loopTime, endSpeed, useFx, ratio));

                // An AnimationConfig is created and attached when missing, then the entity is
                // refreshed, so the writes below always have a component to land on.
                AnimationConfig ac = com.kusoman.game.core.Components.gMapper.getSafe(entity);
                if (ac == null) {
                    ac = stage.createComponent(AnimationConfig.class);
                    entity.addComponent(ac);
                    entity.refresh();
                }

                // The component's time is reset and it is paused at scale 0.6 with a red tint, and
                // maxSpeed takes the same param1 as the pulse.
                ac.time = 0;
                ac.paused = true;
                ac.scale = 0.6f;
                ac.tint.set(Color.valueOf("991515"));
                ac.stackCount = 1001;
                ac.maxSpeed = speed;
                break;
            }

            case 2107: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);

                // The pooled IntArray is cleared because a reused instance can still hold earlier
                // values. It is returned to the pool at the end of this case on every path.
                IntArray groupList = Pools.obtain(IntArray.class);
                groupList.clear();
                // The candidate clone groups are 1, 3 and 2.
                groupList.addAll(new int[]{1, 3, 2});

                // groups that already have a clone are not available
                EntityArray clones = GameBindings.swCloneLayer;
                int cloneCount = clones.size();
                for (int i = 0; i < cloneCount; i++) {
                    CloneHeroAction clone = (CloneHeroAction) NetUtil.findAction((Entity) clones.get(i), CloneHeroAction.TYPE_ID);
                    if (clone != null) {
                        groupList.removeValue(clone.targetGroup);
                    }
                }

                // If any group is free, the caster's own group is removed and a random remaining
                // one is chosen. With none left, the clone keeps the caster's group. When every
                // group already has a clone, nothing spawns.
                if (groupList.size > 0) {
                    int group = fxDef.group;
                    groupList.removeValue(group);
                    int newGroup = group;
                    if (groupList.size > 0) {
                        newGroup = groupList.get(RandomUtil.randomInt(groupList.size - 1));
                    }

                    long damage = (long) (fxDef.rollDamage() * (skillInfo.damage / 100f) * (BattleState.levelConfig.totalBonus + 1));
                    float ySpeed = skillInfo.paramFloat1;
                    float endTime = skillInfo.param2;
                    float repeatTime = skillInfo.paramFloat2;

                    EntityFactory.createSwordmanClone(stage, newGroup, dp.offsetX, damage, ySpeed, endTime, repeatTime);

                    // From level 3, a second clone takes the first group still free. Example: no
                    // clones and caster group 1 leaves [3, 2]; if 3 is picked first, the second
                    // clone gets 2.
                    if (level >= 3) {
                        groupList.removeValue(newGroup);
                        if (groupList.size > 0) {
                            EntityFactory.createSwordmanClone(stage, groupList.get(0), dp.offsetX, damage, ySpeed, endTime, repeatTime);
                        }
                    }
                }

                Pools.free(groupList);
                break;
            }

            case 2110: {
                ds = GameBindings.shipDefs.get(entity);
                float speed = skillInfo.param1;
                float lifespan = skillInfo.param2;
                float maxSpeed = skillInfo.paramFloat1;
                // The seal spell is anchored at -0.4 of the caster's height, with a fixed 6 as its
                // second argument.
                NetUtil.addEffect(stage, entity, EffectFactory.createSealSpell(speed, 6f, -0.4f * ds.height, lifespan, maxSpeed, level));
                break;
            }

            case 2111: {
                dp = com.kusoman.game.core.Components.rMapper.get(entity);
                ds = GameBindings.shipDefs.get(entity);
                String sound = "sfx_sword_attack4.mp3";
                float damage0 = fxDef.rollAttack() * (skillInfo.damage / 100f);
                long damage = (long) ((BattleState.levelConfig.totalBonus + 1) * damage0);
                EntityArray<Entity> targetLayer = NetUtil.getTargets(fxDef.group);
                EventDispatchSystem msgSys = stage.getSystem(EventDispatchSystem.class);
                // Same forward zone as the ground strike but param1 wide. Hits send no knockback,
                // and the drop rolls happen before the damage message.
                float startX = dp.offsetX;
                float endX = dp.offsetX + skillInfo.param1;

                if (ds.flipX) {
                    startX -= skillInfo.param1;
                    endX -= skillInfo.param1;
                }

                int count = targetLayer.size();
                for (int i = 0; i < count; i++) {
                    Entity other = targetLayer.get(i);

                    OffsetComponent vp = com.kusoman.game.core.Components.rMapper.get(other);
                    RenderState vs = GameBindings.shipDefs.get(other);

                    boolean flag = false;
                    float start = vp.offsetX - vs.width / 2f;
                    float end = vp.offsetX + vs.width / 2f;
                    if (start >= startX && start <= endX || end >= startX && end <= endX) {
                        flag = true;
                    }

                    if (flag) {
                        if (BattleState.multiplayer) {
                            float value = BattleState.dropRate;
                            if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                                PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                                EntityFactory.createPickupEntity(stage, vp.offsetX, vp.offsetY, playerProfile.items.getById(1011), true);
                                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                            }
                        }

                        float value = BattleState.levelConfig.boostC;
                        if (value > 0 && RandomUtil.randomBooleanChance(value)) {
                            NetUtil.spawnRewardText(stage, vp.offsetX, vp.offsetY, damage / 2);
                        }

                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(entity, other, damage, 2);
                        msgSys.send(msg);
                    }
                }

                float width = (ds.flipX ? -50 : 50);
                // The ground-hit sprite sits at the zone centre plus 50 toward the facing, half a
                // height below the caster. Caster x 400 with param1 200 facing right gives 550.
                float x = (startX + endX) / 2f + width;
                float y = dp.offsetY - ds.height * 0.5f;
                String ani = "groud_hit1";


                Entity fire = EntityFactory.createFadingSprite(stage, x, y, ani, -1, -1, 34, 0.1f, 0.3f, null);

                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(sound);

                ServiceLocator.get().getInstance(EventBus.class).post(1021, null);

                // The tint is applied after the sprite exists, and only from level 3.
                if (level >= 3) {
                    com.kusoman.game.core.Components.sMapper.get(fire).setTint(Color.YELLOW);
                }
                break;
            }
        }
    }

    /**
     * Fallback for casts that cannot go ahead: it takes attack skill 1 from the profile, records
     * its id as the caster's selected skill, and lets SkillEffects2.applySkill run it.
     */
    private static void startSkill(Stage2 stage, Entity entity) {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);

        int attackSelected = 1;
        AttackSkillInfo attackSkill = playerProfile.attackSkills.getInfo(attackSelected);

        HeroState oFx = GameBindings.fxDefs.get(entity);
        oFx.selectedSkill = attackSkill.id;

        SkillEffects2.applySkill(stage, entity, attackSkill);
    }
}
