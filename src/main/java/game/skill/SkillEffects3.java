/*
 * Resolves skill casts and basic attacks in the battle stage. applySkill reads the caster's
 * selected AttackSkillInfo and first lets castSkillEffect handle a few knock-up, poison,
 * bullet-storm and summon types. If that declines, it switches on the skill type to an inline
 * branch or a private helper. Attacks that match no type go through resolveTargetHit, which sends
 * a hit on the card in GameState.cardSlot1 to applyDirectHit and any other target to
 * applyMeleeHit. Damage mostly travels as type-4 MessageEvents, either enqueued on or dispatched
 * through the EventDispatchSystem, with targets found by scanning the shared
 * GameBindings.defenderLayer and alienLayer arrays. Every method is static and keeps no state of
 * its own.
 */
package game.skill;

import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import app.components.ArmorComponent;
import app.components.FloatTriple;
import app.components.AnimationConfig;
import app.components.HealthComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.Wander;
import app.game.system.EventDispatchSystem;
import app.util.RandomUtil;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.battle.skill.AbstractAction;
import game.battle.skill.ActionPools;
import game.battle.skill.ArcLeap;
import game.action.BuffAction;
import game.action.StunAction;
import app.artifact.BattleState;
import app.artifact.BonusResolver;
import app.artifact.HeroStateResolver;
import app.assets.EntityFactory;
import app.assets.EventRouter;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SkillEffects;
import app.assets.SoundPlayer2;
import app.data.table.AttackSkillTable;
import app.data.table.BulletTable;
import app.data.table.LevelUpTable;
import app.data.table.MonsterTable;
import game.skill.effect.EffectFactory;
import app.battle.MessageEvent;
import app.game.state.GameSession;
import game.state.ActorFlags;
import game.state.HeroState;
import game.state.MoveState;
import game.state.RenderState;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Holds no fields. All state it reads or changes lives in components reached through Components
 * mappers, GameBindings definitions, GameState slots and ServiceLocator services.
 */
public class SkillEffects3 {

    /**
     * Only level-1 calls do anything, and nothing runs while GameState.skillsDisabled is set. The
     * skill comes from the caster's HeroState.selectedSkill looked up in the player profile's
     * attack-skill table, not from skillName, which only steers the default attack branch.
     */
    public static void applySkill(Stage2 world, Entity caster, String skillName, int skillLevel) {
        if (GameState.skillsDisabled) return;
        if (skillLevel != 1) return;
        HeroState stats = GameBindings.fxDefs.get(caster);
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        AttackSkillTable.AttackSkillInfo skill = profile.attackSkills.getInfo(stats.selectedSkill);
        // The scale is reset before the null check, so the reset happens even when the selected
        // skill id has no table entry.
        stats.setScale(0.0f);

        // A missing skill returns without clearing the selection, unlike every path through the
        // switch below.
        if (skill == null) {
            return;
        }

        // castSkillEffect returns true only for the types it handles itself. In that case the
        // selection is cleared and the switch is skipped entirely. skillLevel is passed through as
        // its hitType argument.
        if (castSkillEffect(world, caster, skill, skillName, skillLevel)) {
            stats.clearSelectedSkill();
            return;
        }

        switch (skill.type) {
            case 3:
                applyAttackHit(world, caster, stats, skill, skillName, skillLevel);
                break;
            case 29:
                summonMinions(world, caster, stats, skill, skillName);
                break;
            case 59: {
                // Builds a drop-rain behaviour from param1 and the two float parameters over the
                // alienLayer, then registers the carrier entity in the "gp_miss" layer.
                Entity entity = UiUtils.spawnEntity(world,
                        ActionPools.createDropRain(skill.param1, skill.paramFloat1, skill.paramFloat2,
                                GameBindings.alienLayer));
                GameBindings.layerSet.addToLayer(entity, "gp_miss");
                break;
            }
            case 21:
                castSealArea(world, caster, stats, skill, skillName, skillLevel);
                break;
            case 44: {
                // Buffs the caster from a random member of its group. The buff is pushed only when
                // the caster's action stack holds no BuffAction yet, so repeat casts do not stack.
                // The cast to long happens before the multiplication, so maxHp times param1 is
                // done in long arithmetic. For example, maxHp 2000 and param1 25 give a bonus of
                // 2000 * 25 / 100 = 500.
                Entity groupMember = GameUtil.pickEntityInGroup(stats.group);
                if (groupMember != null && groupMember.id != -1) {
                    HeroState memberState = GameBindings.fxDefs.get(groupMember);
                    NodeStack casterActions = Components.actionMapper.get(caster);
                    if (!casterActions.containsId(BuffAction.TYPE_ID)) {
                        HealthComponent memberHealth = Components.healthMapper.get(groupMember);
                        casterActions.push(ActionPools.buffAction(memberState.stateType,
                                (long) memberHealth.maxHp * skill.param1 / 100L,
                                memberState.damage.getValue() * skill.param2 / 100L));
                    }
                }
                break;
            }
            case 5:
                fireRangedAttack(world, caster, stats, skill, skillName, skillLevel);
                break;
            case 52: {
                // Damage is rollDamage scaled by skill.damage as a percentage in float, then
                // truncated. For example, a roll of 80 with damage 150 gives 120.
                Entity area = UiUtils.spawnEntity(world,
                        ActionPools.createBatSwarmBehavior(skill.param2, skill.param1,
                                skill.paramFloat1, (long) (stats.rollDamage() * skill.damage / 100.0f)));
                GameBindings.layerSet.addToLayer(area, "gp_spell");
                break;
            }
            case 57: {
                // The crush is centred 50 units above the caster's offset point. Every defender
                // whose offset point lies inside a 600 by 400 box there is knocked back by -600
                // over 0.3 and gets a type-4 message of kind 2, enqueued rather than dispatched.
                OffsetComponent cd = Components.offsetMapper.get(caster);
                float cx = cd.offsetX;
                float cy = cd.offsetY - 50.0f;
                long cdmg = (long) (stats.rollDamage() * skill.damage / 100.0f);
                Entity crushAnim = EntityFactory.createFadingSprite(world, cx, cy, "sprite_hit_blue", 265, 158, 34,
                        0.3f, 0.1f, null);
                MoveState crushMove = world.create(MoveState.class);
                crushMove.phase = 6;
                crushMove.distance = 5.0f;
                crushAnim.add(crushMove);
                ArmorComponent crushArmor = world.create(ArmorComponent.class);
                crushArmor.armor = 0.6f;
                crushAnim.add(crushArmor);
                EntityArray<Entity> defClose = GameBindings.defenderLayer;
                // In libGDX, setCenter positions the rectangle using its current width and height,
                // so setSize has to come first or the box would be anchored at the centre point.
                Rectangle crushArea = new Rectangle();
                crushArea.setSize(600.0f, 400.0f);
                crushArea.setCenter(cx, cy);
                int c0 = defClose.size();
                for (int i = 0; i < c0; i++) {
                    Entity e = defClose.get(i);
                    OffsetComponent od = Components.offsetMapper.get(e);
                    if (crushArea.contains(od.offsetX, od.offsetY)) {
                        GameUtil.knockBack(world, e, -600.0f, 0.3f);
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(caster, e, cdmg, 2);
                        world.system(EventDispatchSystem.class).enqueue(msg);
                    }
                }
                break;
            }
            case 46: {
                // Fires the bullet defined by param1 from 15 units beyond the caster's left edge
                // (offsetX - width/2 - 15), with raw damage, in the caster's group and with the
                // pierce flag set.
                OffsetComponent od = Components.offsetMapper.get(caster);
                long mdmg = (long) stats.getRawDamage();
                RenderState rm = GameBindings.shipDefs.get(caster);
                float mx = od.offsetX - rm.width / 2.0f - 15.0f;
                EntityFactory.createBulletEntity(world, mx, od.offsetY, profile.bullets.getInfo(skill.param1), mdmg,
                        stats.group, true);
                break;
            }
            case 18:
                placeholderEffect(world, caster, stats, skill, skillName);
                break;
            case 51: {
                EntityArray<Entity> defClose6 = GameBindings.defenderLayer;
                // Puts a damage-over-time effect on every defender. param1 goes in as the first
                // argument and paramFloat1 as the last, and the effect icon sits at half the
                // target's height plus 10.
                float burnDmg = skill.param1;
                float burnTicks = skill.paramFloat1;
                int brc = defClose6.size();
                for (int i = 0; i < brc; i++) {
                    Entity e = defClose6.get(i);
                    GameUtil.addEffect(world, e, EffectFactory.createDamageOverTime(burnDmg, "buff_poison", 0.0f,
                            GameBindings.shipDefs.get(e).height / 2.0f + 10.0f, burnTicks));
                }
                break;
            }
            case 58: {
                float heal = skill.paramFloat1;
                // A AnimationConfig is created and committed only when the caster has none. An
                // existing one is reused and reset instead.
                AnimationConfig glow = Components.glowMapper.find(caster);
                if (glow == null) {
                    glow = world.create(AnimationConfig.class);
                    caster.add(glow);
                    caster.commit();
                }
                // All glow fields are overwritten on every cast, so casting again while a glow is
                // running restarts it from time zero with paramFloat1 as its new maxSpeed.
                glow.time = 0.0f;
                glow.paused = true;
                glow.scale = 0.8f;
                glow.stackCount = 5;
                glow.maxSpeed = heal;
                // The glow time from paramFloat1 is also the caster's guardRatio: freeze, slow and burn miss it meanwhile.
                stats.guardRatio = glow.maxSpeed;
                break;
            }
            case 601: {
                float bleed = skill.param1;
                // Damage is raw damage times skill.damage percent, truncated. param1, paramFloat1
                // and param2 feed the rain action, which targets the defenderLayer for the
                // caster's group. The sound plays before the rain entity is spawned.
                long bdmg = (long) (stats.getRawDamage() * skill.damage / 100.0f);
                float bpx1 = skill.paramFloat1;
                int bteam = stats.group;
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_rain_drop.mp3");
                Entity rain = UiUtils.spawnEntity(world,
                        ActionPools.createRainSkill(bleed, bdmg, 1.0f, bpx1, skill.param2,
                                GameBindings.defenderLayer, bteam, true, 0));
                GameBindings.layerSet.addToLayer(rain, "gp_spell");
                break;
            }
            case 603: {
                // The timed music entity is created only when FontAssets currently holds music.
                // The shots are spawned regardless.
                int shotCount = skill.param1;
                long shotDamage = (long) (stats.getRawDamage() * skill.damage / 100.0f);
                FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                if (fontAssets.getMusic() != null) {
                    Entity effectEntity = UiUtils.spawnEntity(world, ActionPools.createTimedMusicSystem(3.0f,
                            fontAssets.getMusic()));
                    GameBindings.layerSet.addToLayer(effectEntity, "gp_spell");
                }
                // one shot per lane, each wave starting a bit further right off screen
                for (int xx = ScreenSize.width + 30, idx = 0; idx < shotCount; idx++, xx += 60) {
                    float tmpX = xx;
                    EntityFactory.createRunningClone(world, tmpX, 1, shotDamage,
                            -500, GameBindings.defenderLayer, true);
                    EntityFactory.createRunningClone(world, tmpX, 2, shotDamage,
                            -500, GameBindings.defenderLayer, true);
                    EntityFactory.createRunningClone(world, tmpX, 3, shotDamage,
                            -500, GameBindings.defenderLayer, true);
                }
                break;
            }
            case 50: {
                // Hit detection compares squared distance to param1 squared, avoiding a square
                // root. With param1 200 the limit is 40000, so an enemy 150 units away (22500) is
                // hit. Each hit enqueues a kind-4 message, pushes the enemy by -param2 over 0.1
                // and knocks it up by paramFloat1.
                OffsetComponent sd = Components.offsetMapper.get(caster);
                float sx = sd.offsetX;
                float sy = sd.offsetY;
                float srng = skill.param1 * skill.param1;
                long sdmg = (long) (stats.rollDamage() * skill.damage / 100.0f);
                float slim = skill.paramFloat1;
                float sly = -skill.param2;
                EventDispatchSystem eds = world.system(EventDispatchSystem.class);
                EntityArray<Entity> all = GameBindings.defenderLayer;
                int ac = all.size();
                for (int i = 0; i < ac; i++) {
                    Entity e = all.get(i);
                    OffsetComponent od2 = Components.offsetMapper.get(e);
                    float d2 = Vector2.dst2(od2.offsetX, od2.offsetY, sx, sy);
                    System.out.println("dst2=" + d2);
                    if (d2 < srng) {
                        RenderState rs = GameBindings.shipDefs.get(e);
                        MessageEvent impact = MessageEvent.create(4);
                        impact.set(caster, e, sdmg, 4);
                        eds.enqueue(impact);
                        GameUtil.knockBack(world, e, sly, 0.1f);
                        GameUtil.knockUp(world, e, slim, 0.0f, rs.height / 2.0f);
                    }
                }
                break;
            }
            case 6:
                launchProjectile(world, caster, stats, skill, skillName);
                break;
            case 32: {
                // Damages every entity in the alienLayer directly through GameUtil.damageEntity
                // with raw damage times skill.damage percent, then plays the healing sound once
                // after the loop.
                EntityArray<Entity> ea = GameBindings.alienLayer;
                long hdmg = (long) (stats.getRawDamage() * skill.damage / 100.0f);
                int ec = ea.size();
                for (int i = 0; i < ec; i++) {
                    Entity e = ea.get(i);
                    GameUtil.damageEntity(world, e, hdmg);
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_healing.mp3");
                break;
            }
            case 28:
                // Runs only when there is at least one defender. The slow zone is centred on a
                // random enemy's x. Its y is the value GameUtil.collectFarmingRewards(2) returns
                // plus 66, and 273.6 is truncated to 273 for both size arguments.
                if (GameBindings.defenderLayer.size() > 0) {
                    Entity randomEnemy = GameUtil.pickRandomInArray(GameBindings.defenderLayer);
                    float bmx = GameUtil.collectFarmingRewards(2) + 66.0f;
                    OffsetComponent rmo = Components.offsetMapper.get(randomEnemy);
                    float bkg = 273.6f;
                    Entity eff = UiUtils.spawnEntity(world,
                            ActionPools.createSlowZone("sprite_blackhole", skill.paramFloat1, skill.param1,
                                    skill.paramFloat2, rmo.offsetX, bmx, (int) bkg, (int) bkg, GameBindings.defenderLayer));
                    GameBindings.layerSet.addToLayer(eff, "gp_spell");
                }
                break;
            case 26:
                fireMultiShot(world, caster, stats, skill, skillName, skillLevel);
                break;
            case 27:
                castChainLightning(world, caster, stats, skill, skillName, skillLevel);
                break;
            case 45: {
                // Launches a purple homing ball from the caster toward a random enemy, with param1
                // passed into the homing action. Nothing is spawned when no valid enemy is found.
                Entity chaseTarget = GameUtil.pickRandomEnemy();
                if (chaseTarget != null && chaseTarget.id != -1) {
                    OffsetComponent aim = Components.offsetMapper.get(caster);
                    Entity alien = EntityFactory.createSizedSprite(world, aim.offsetX, aim.offsetY, "sprite_ball_purple",
                            90, 90, 34);
                    NodeStack vector = world.create(NodeStack.class);
                    vector.push(ActionPools.createHomingAction(0.5f, skill.param1, chaseTarget));
                    alien.add(vector);
                    GameBindings.layerSet.addToLayer(alien, "gp_spell");
                }
                break;
            }
            case 54: {
                // Needs a valid card in slot 1 with a non-empty effects list. One LevelUpEntry is
                // picked at random, shown as a 58 by 58 sprite at the card's position and sent
                // back to the caster by an orb-recycle action. Case 56 repeats this with 0.5
                // instead of 1.5 and false instead of true.
                Entity mc = GameState.cardSlot1;
                if (mc != null && mc.id != -1) {
                    Array ec = GameBindings.gearDefs.get(GameState.cardSlot1).effects;
                    if (ec.size > 0) {
                        LevelUpTable.LevelUpEntry nextLevel = (LevelUpTable.LevelUpEntry) ec.random();
                        OffsetComponent roc = Components.offsetMapper.get(GameState.cardSlot1);
                        Entity moveNext = EntityFactory.createSizedSprite(world, roc.offsetX, roc.offsetY, nextLevel.spriteName, 58,
                                58, 34);
                        NodeStack cdp = world.create(NodeStack.class);
                        cdp.push(ActionPools.createOrbRecycleAction(1.5f, nextLevel, caster, true));
                        moveNext.add(cdp);
                        GameBindings.layerSet.addToLayer(moveNext, "gp_spell");
                    }
                }
                break;
            }
            case 55: {
                // The caster's offset is read before the card check, but souls spawn only when
                // slot 1 holds a valid card. Each of the two souls follows the card through a
                // Wander component and gets an arc motion with a random duration in 0.4 to 0.8,
                // random offsets of ±100 and ±200, and the scaled damage.
                OffsetComponent soulOrigin = Components.offsetMapper.get(caster);
                long soulDamage = (long) (stats.getRawDamage() * skill.damage / 100.0f);
                Entity soulTarget = GameState.cardSlot1;
                if (soulTarget != null && soulTarget.id != -1) {
                    for (int i = 0; i < 2; i++) {
                        Entity soul = EntityFactory.createSizedSprite(world, soulOrigin.offsetX, soulOrigin.offsetY,
                                "sprite_fly_soul1", 204, 134, 34);
                        Wander follow = world.create(Wander.class);
                        follow.target = GameState.cardSlot1;
                        soul.add(follow);
                        NodeStack soulActions = world.create(NodeStack.class);
                        soulActions.push(ActionPools.createArcMotion(RandomUtil.randomFloatRange(0.4f, 0.8f),
                                RandomUtil.randomIntRange(-100, 100),
                                RandomUtil.randomIntRange(-200, 200), 0.0f, 10, soulDamage,
                                Interpolation.pow2Out));
                        soul.add(soulActions);
                        GameBindings.layerSet.addToLayer(soul, "gp_spell");
                    }
                }
                break;
            }
            case 56: {
                Entity m4 = GameState.cardSlot1;
                // Same flow as case 54, but the orb action gets a 0.5 duration and false as its
                // last argument.
                if (m4 != null && m4.id != -1) {
                    Array ec = GameBindings.gearDefs.get(GameState.cardSlot1).effects;
                    if (ec.size > 0) {
                        LevelUpTable.LevelUpEntry nextLevel = (LevelUpTable.LevelUpEntry) ec.random();
                        OffsetComponent roc = Components.offsetMapper.get(GameState.cardSlot1);
                        Entity moveNext = EntityFactory.createSizedSprite(world, roc.offsetX, roc.offsetY, nextLevel.spriteName, 58,
                                58, 34);
                        NodeStack cdp = world.create(NodeStack.class);
                        cdp.push(ActionPools.createOrbRecycleAction(0.5f, nextLevel, caster, false));
                        moveNext.add(cdp);
                        GameBindings.layerSet.addToLayer(moveNext, "gp_spell");
                    }
                }
                break;
            }
            case 49: {
                // The kick window starts 30 units left of the caster's left edge and spans the
                // caster's width. For example, a caster at x 400 with width 100 covers 320 to 420.
                // Only defenders in the caster's own group are considered.
                OffsetComponent kickerOffset = Components.offsetMapper.get(caster);
                RenderState kickerRender = GameBindings.shipDefs.get(caster);
                float kickStart = kickerOffset.offsetX - kickerRender.width / 2.0f - 30.0f;
                float kickEnd = kickStart + kickerRender.width;
                EntityArray<Entity> targets = GameBindings.defenderLayer;
                int targetCount = targets.size();
                for (int i = 0; i < targetCount; i++) {
                    Entity target = targets.get(i);
                    HeroState targetState = GameBindings.fxDefs.get(target);
                    OffsetComponent targetOffset = Components.offsetMapper.get(target);
                    if (targetState.group != stats.group) continue;
                    RenderState targetRender = GameBindings.shipDefs.get(target);
                    float leftX = targetOffset.offsetX - targetRender.width / 2.0f;
                    // the overlap test spans the target's own width
                    float rightX = leftX + targetRender.width;
                    if (!UiUtils.isInRange(kickStart, kickEnd, leftX, rightX)) continue;
                    NodeStack targetActions = Components.actionMapper.get(target);
                    // The first overlapping target ends the scan either way. If it is already mid
                    // ArcLeap nothing happens, otherwise it gets a new ArcLeap with the caster's
                    // raw damage. Later targets are never kicked on the same cast.
                    if (targetActions.containsId(ArcLeap.typeId)) break;
                    long dmgKick = (long) stats.getRawDamage();
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_kick.mp3");
                    targetActions.push(ActionPools.createArcLeap(dmgKick, 1.0f, 400.0f, -2000.0f));
                    break;
                }
                break;
            }
            case 15:
                applyDelayedHit(world, caster, stats, skill, skillName);
                break;
            case 25:
                castSoulDrain(world, caster, stats, skill, skillName);
                break;
            case 602: {
                // Every defender and the slot-1 card are stunned and struck. An existing
                // StunAction is restarted instead of a second one being pushed, so the stun never
                // stacks.
                EntityArray<Entity> boltTargets = GameBindings.defenderLayer;
                EventDispatchSystem dispatcher = world.system(EventDispatchSystem.class);
                long boltDamage = (long) (stats.getRawDamage() * skill.damage / 100.0f);
                int boltCount = boltTargets.size();
                for (int i = 0; i < boltCount; i++) {
                    Entity e = boltTargets.get(i);
                    OffsetComponent boltOffset = Components.offsetMapper.get(e);
                    RenderState boltRender = GameBindings.shipDefs.get(e);
                    NodeStack boltActions = Components.actionMapper.get(e);
                    StunAction stun = (StunAction) boltActions.find(StunAction.TYPE_ID);
                    if (stun != null) {
                        stun.restart();
                    } else {
                        boltActions.push(ActionPools.stunAction(1.0f));
                    }
                    EntityFactory.createFadingSprite(world, boltOffset.offsetX,
                            boltOffset.offsetY - boltRender.height / 2.0f + 50.0f,
                            "fx_lightning1", 432, 520, 18, 0.1f, 0.4f, null);
                    // Defender hits are enqueued with kind 1, while the card's hit below is
                    // dispatched at once through dispatch rather than enqueue.
                    MessageEvent bolt = MessageEvent.create(4);
                    bolt.set(caster, e, boltDamage, 1);
                    dispatcher.enqueue(bolt);
                }
                // The card branch checks only for null, not for an id of -1, before reading its
                // components.
                Entity card = GameState.cardSlot1;
                if (card != null) {
                    OffsetComponent cardOffset = Components.offsetMapper.get(card);
                    RenderState cardRender = GameBindings.shipDefs.get(card);
                    NodeStack cardActions = Components.actionMapper.get(card);
                    StunAction cardStun = (StunAction) cardActions.find(StunAction.TYPE_ID);
                    if (cardStun != null) {
                        cardStun.restart();
                    } else {
                        cardActions.push(ActionPools.stunAction(1.0f));
                    }
                    EntityFactory.createEffectByName(world, cardOffset.offsetX,
                            cardOffset.offsetY - cardRender.height / 2.0f + 50.0f,
                            "fx_lightning1", 2.0f);
                    MessageEvent cardBolt = MessageEvent.create(4);
                    cardBolt.set(caster, card, boltDamage, 1);
                    dispatcher.dispatch(cardBolt);
                }
                break;
            }
            case 604: {
                // Buffs every entity in the alienLayer with param1 as amount, paramFloat1 as
                // duration, paramFloat2 as range and param2 as level. The loop re-reads size() on
                // each pass.
                float buffAmount = skill.param1;
                int buffLevel = skill.param2;
                float buffDuration = skill.paramFloat1;
                float buffRange = skill.paramFloat2;
                EntityArray<Entity> allies = GameBindings.alienLayer;
                for (int i = 0; i < allies.size(); i++) {
                    GameUtil.applyBuff(world, allies.get(i), buffAmount, buffDuration, buffRange, buffLevel, 0.5f);
                }
                break;
            }
            // All thirteen type ids in this range are handled by SwordsmanSkills with the same
            // arguments.
            case 2101:
            case 2102:
            case 2103:
            case 2104:
            case 2105:
            case 2106:
            case 2107:
            case 2108:
            case 2109:
            case 2110:
            case 2111:
            case 2112:
            case 2113:
                SwordsmanSkills.applySkillEffect(world, caster, stats, skill);
                break;
            default:
                // Types with no branch count as a basic attack only when skillName starts with
                // "attack" and the caster is not invincible. Only the name "attack_cri" turns on
                // the crit flag.
                if (skillName.startsWith("attack") && !stats.invincible) {
                    resolveTargetHit(world, caster, stats, skill, "attack_cri".equals(skillName), skillName);
                }
                break;
        }

        // Reached after every switch branch, including ones that did nothing because their target
        // or card was missing.
        stats.clearSelectedSkill();
    }

    /**
     * Uses the horizontal gap between the two sprites' edges, not between their centres. For
     * example, a caster at x 500 with width 100 and a target at x 300 with width 80 give 200 - 50
     * - 40 = 110, which is in range for an attackRange of 120. Returns false when there is no
     * valid target.
     */
    public static boolean isInRange(Entity entity) {
        HeroState heroState = GameBindings.fxDefs.get(entity);
        Entity target = heroState.target;
        if (target == null || target.id == -1) return false;
        OffsetComponent offset = Components.offsetMapper.get(entity);
        OffsetComponent targetOffset = Components.offsetMapper.get(heroState.target);
        RenderState renderModel = GameBindings.shipDefs.get(entity);
        RenderState targetRender = GameBindings.shipDefs.get(heroState.target);
        float rangeX = Math.abs(offset.offsetX - targetOffset.offsetX);
        float requiredDistance = rangeX - renderModel.width / 2.0f - targetRender.width / 2.0f;
        return requiredDistance < heroState.attackRange;
    }

    /**
     * Applies a basic attack to the hero's current target. A card target goes through
     * applyDirectHit. Any other target goes through applyMeleeHit, and a hero with behaviour (animationId) 5
     * also hits it directly first. The selection is cleared afterwards, except on the early
     * returns.
     */
    public static void resolveTargetHit(Stage2 world, Entity caster, HeroState heroState,
                                        AttackSkillTable.AttackSkillInfo skillInfo,
                                        boolean isPierce, String attackTag) {
        if (heroState.target == null || heroState.target.id == -1) return;
        // Status 8 spawns a pair of strike sprites 85 units left of and 59 below the attacker.
        // Against a non-card target it also pushes the target back by -180 before the melee hit.
        if (heroState.hasStatus(8)) {
            OffsetComponent mo = Components.offsetMapper.get(caster);
            float px = mo.offsetX - 85.0f;
            float py = mo.offsetY - 59.0f;
            EntityFactory.createSpriteEntity(world, px, py, "fx_strike1");
            EntityFactory.createSpriteEntity(world, px, py, "fx_strike2");
        }

        if (GameState.cardSlot1 == heroState.target) {
            applyDirectHit(world, caster, isPierce);
        } else {
            HeroState ai = GameBindings.fxDefs.get(heroState.target);
            if (ai == null) return;
            // True when the target lacks status 1. It reaches applyMeleeHit as wasRetreating and
            // decides whether any knockback is applied there.
            boolean rangeBonus = !ai.hasStatus(1);
            if (heroState.animationId == 5) {
                applyDirectHit(world, caster, isPierce);
            }
            if (heroState.hasStatus(8)) {
                GameUtil.knockBack(world, heroState.target, -180.0f, 0.3f);
            }
            applyMeleeHit(world, caster, isPierce, rangeBonus);
        }

        heroState.clearSelectedSkill();
    }

    /**
     * Rechecks range itself, so it also works when called for a hero whose target is not the card.
     * Block chance and splash ratio are read from cardSlot1's ActorFlags whatever the hero's
     * target is.
     */
    private static void applyDirectHit(Stage2 world, Entity caster, boolean isCrit) {
        HeroState hero = GameBindings.fxDefs.get(caster);
        OffsetComponent offset = Components.offsetMapper.get(caster);
        OffsetComponent targetOffset = Components.offsetMapper.get(hero.target);
        RenderState renderState = GameBindings.shipDefs.get(caster);
        RenderState targetRender = GameBindings.shipDefs.get(hero.target);

        float gap = Math.abs(offset.offsetX - targetOffset.offsetX)
                - renderState.width / 2.0f - targetRender.width / 2.0f;
        if (gap >= hero.attackRange) return;
        if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) return;

        ActorFlags props = GameBindings.cardDefs.get(GameState.cardSlot1);
        HeroStateResolver resolver = ServiceLocator.get().getInstance(HeroStateResolver.class);

        // The block roll uses the card's blockChance plus the resolver's hpRatioAdded. On a block
        // only the blocked marker is shown: no damage, no skill proc and no splash.
        if (RandomUtil.randomBooleanChance(props.blockChance + resolver.hpRatioAdded)) {
            GameUtil.showBlocked(world, targetOffset.offsetX, targetOffset.offsetY + 50.0f);
            return;
        }

        // A crit deals rollDamage times the crit bonus (getBonusAttack). Otherwise it deals the base damage.
        float rawDamage = isCrit ?
                hero.rollDamage() * hero.getBonusAttack() : hero.getDamage();
        long damage = (long) rawDamage;
        // The target's render state is paused before the hit is dispatched, and clearHit runs
        // before the event is created.
        targetRender.paused = true;

        GameUtil.clearHit();
        MessageEvent event = MessageEvent.create(4);
        // Kind 4 marks a crit and 6 a normal hit. The event is dispatched immediately, and
        // castSkill runs afterwards with the same target.
        event.set(caster, hero.target, damage, isCrit ? 4 : 6);
        world.system(EventDispatchSystem.class).dispatch(event);
        ServiceLocator.get().getInstance(SkillEffects.class).castSkill(world, caster, hero.target, hero);

        // Splash sends part of the damage from the target back to the caster and adds it to skill
        // points. For example, damage 200 with splashRatio 0.25 gives 50.
        float splash = props.splashRatio;
        if (splash > 0.0f) {
            long splashDmg = (long) (damage * splash);
            GameUtil.addEffect(world, caster,
                    EffectFactory.createSpriteEffect(0.5f, "fire_point", 57, 56, 0.0f, 0.0f, false));
            GameUtil.addSkillPoints(splashDmg);
            MessageEvent splashEvent = MessageEvent.create(4);
            splashEvent.set(hero.target, caster, splashDmg, 1);
            world.system(EventDispatchSystem.class).dispatch(splashEvent);
        }
    }

    /**
     * After a range check and a block roll, the hit goes one of two ways. A non-monster attacker
     * that is not blocking can make the target flee or get backstab, crit-knockback and lifesteal
     * handling. A monster or blocking attacker instead gets angle-adjusted damage and a backward
     * push. Both paths then share splash, skill proc, energy, backstab extras and the final
     * dispatch.
     */
    private static void applyMeleeHit(Stage2 world, Entity caster, boolean isCrit, boolean wasRetreating) {
        HeroState attacker = GameBindings.fxDefs.get(caster);
        Entity target = attacker.target;
        if (target == null || target.id == -1) return;

        OffsetComponent offsetA = Components.offsetMapper.get(caster);
        OffsetComponent offsetB = Components.offsetMapper.get(attacker.target);
        RenderState renderA = GameBindings.shipDefs.get(caster);
        RenderState renderB = GameBindings.shipDefs.get(attacker.target);
        // A positive shieldRatio marks the attacker for backstab handling. The damage bonus and
        // the crit knockback exception also need its sprite to be flipped on x.
        boolean attackerBackstab = attacker.shieldRatio > 0;

        float gap = Math.abs(offsetA.offsetX - offsetB.offsetX)
                - renderA.width / 2.0f - renderB.width / 2.0f;
        if (gap >= attacker.attackRange) return;

        HeroState defender = GameBindings.fxDefs.get(target);
        boolean defenderBackstab = defender.shieldRatio > 0;

        // The defender's getDefense() is the block chance. A block plays the defender's skillSound
        // when one is set and returns before any damage, energy or splash.
        if (RandomUtil.randomBooleanChance(defender.getDefense())) {
            GameUtil.showBlocked(world, offsetB.offsetX, offsetB.offsetY + renderB.height * 0.5f);
            if (defender.skillSound != null) {
                GameUtil.playEffect(caster, defender.skillSound, false, false, 1.0f);
            }
            return;
        }

        long damage = (long) (isCrit ? attacker.getCritDamage() : attacker.rollDamage());
        int hitType = 5;

        if (!attacker.isMonster() && !attacker.blocking) {
            // The flee roll needs a nonzero attacker group, a chance of bonusSpeed plus tempHeal,
            // and a target other than the card in slot 2. A flee deals no damage. The target
            // becomes invincible, leaves its layer, gets a type-5 event and returns early.
            if (attacker.group != 0
                    && RandomUtil.randomBooleanChance(attacker.bonusSpeed + attacker.tempHeal)
                    && GameState.cardSlot2 != target) {

                defender.invincible = true;
                GameBindings.layerSet.removeFromLayer(target);

                MessageEvent fleeEvent = MessageEvent.create(5);
                fleeEvent.obj1 = target;
                world.system(EventDispatchSystem.class).dispatch(fleeEvent);

                // For monsters the router event id depends on the player's foreignLand flag first
                // and elite status second. A type-47 event with the flee position and bonus is
                // also enqueued.
                if (defender.isMonster()) {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    MonsterTable.MonsterInfo info = profile.monsters.getMonster(defender.monsterStats.monsterId);
                    if (profile.playerData.foreignLand) {
                        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(21, 1L);
                    } else if (info.elite) {
                        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(17, 1L);
                    } else {
                        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(1, 1L);
                    }
                    OffsetComponent fleeTarget = Components.offsetMapper.get(target);
                    MessageEvent expiredEvent = MessageEvent.create(47);
                    expiredEvent.arg1 = (int) fleeTarget.offsetX;
                    expiredEvent.arg2 = (int) fleeTarget.offsetY;
                    expiredEvent.arg3 = defender.monsterStats.bonus;
                    world.system(EventDispatchSystem.class).enqueue(expiredEvent);
                }

                // The bezier fly action is pushed first, then any AbstractAction on the stack is
                // marked for removal, so the flee motion replaces it.
                NodeStack actionQueue = Components.actionMapper.get(target);
                actionQueue.push(ActionPools.createBezierFlyAction(2.0f));
                if (actionQueue.containsId(AbstractAction.TYPE_ID)) {
                    actionQueue.markForRemoval(AbstractAction.TYPE_ID);
                }

                GameUtil.spawnDamageFlash(world, offsetB.offsetX, offsetB.offsetY + 50.0f);
                if (defender.skillEffect != null) {
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(defender.skillEffect);
                }
                MonsterTable.MonsterSpawnInfo monsterInfo = defender.monsterStats;
                // Drops spawn only when the defender has monsterStats. Otherwise the flee sound
                // plays instead.
                if (monsterInfo != null) {
                    EntityFactory.spawnDrops(world, offsetB.offsetX, offsetB.offsetY, monsterInfo.bonus);
                } else {
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_dragon_flee.mp3");
                }
                return;
            }

            BonusResolver bonusInfo = ServiceLocator.get().getInstance(BonusResolver.class);

            // The backstab bonus multiplies damage by one plus the session's speedBonus. For
            // example, 100 damage with a bonus of 0.5 becomes 150. A hit-backstab sprite is shown
            // only when the bonus is positive.
            if (attackerBackstab && renderA.flipX) {
                float backstabBonus = ServiceLocator.get().getInstance(GameSession.class).speedBonus;
                if (backstabBonus > 0.0f) {
                    float baseDamage = damage;
                    EntityFactory.createFadingSprite(world, offsetB.offsetX, offsetB.offsetY,
                            "hit_backstab", 127, 124, 34, 0.05f, 0.16f, Interpolation.pow2Out);
                    damage = (long) (baseDamage + backstabBonus * baseDamage);
                }
            }

            // A crit uses hit type 3 and a normal hit keeps 5. Knockback applies only when
            // wasRetreating holds and the hit is not a flipped backstab, pushing forward by 100
            // over 0.5 on a crit or by 15 over 0.1 otherwise.
            if (isCrit) {
                hitType = 3;
                if (wasRetreating && (!attackerBackstab || !renderA.flipX)) {
                    GameUtil.knockBack(world, target, 100.0f, 0.5f);
                }
            } else if (wasRetreating && (!attackerBackstab || !renderA.flipX)) {
                GameUtil.knockBack(world, target, 15.0f, 0.1f);
            }

            GameUtil.addDamageStat(attacker.group, damage);

            // Lifesteal heals the attacker by the smaller of the damage and the target's current
            // HP, times monsterDmgDecrease. For example, 500 damage against 300 HP at 0.1 heals
            // 30. The red marker and text show only when isSkEffect() is false, but the heal
            // applies whenever the caster has health.
            if (bonusInfo.monsterDmgDecrease > 0.0f) {
                long healAmount = (long) (Math.min(damage,
                        Components.healthMapper.get(target).currentHp) * bonusInfo.monsterDmgDecrease);
                if (!ServiceLocator.get().getInstance(PlayerProfile.class).playerData.isSkEffect()) {
                    EntityFactory.createSpriteEntity(world, offsetA.offsetX, offsetA.offsetY, "fx_redup");
                    FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
                    GameUtil.spawnFloatingText(world, offsetA.offsetX, offsetB.offsetY + 30.0f,
                            fa.getMainFont(), "+" + GameUtil.formatNumberShort(healAmount), Color.RED);
                }
                HealthComponent healthA = Components.healthMapper.find(caster);
                if (healthA != null) {
                    healthA.heal(healAmount);
                }
            }
        } else {
            // The damage is first passed through applyAngleDamage with a random angle from
            // RandomUtil.randomInt(360). Knockbacks here are negative, 70 over 0.5 for a crit or
            // 15 over 0.1 otherwise, and only when wasRetreating holds.
            damage = (long) GameUtil.applyAngleDamage(world, target,
                    RandomUtil.randomInt(360), damage);
            if (isCrit) {
                if (wasRetreating) {
                    float push = 70.0f;
                    // When the defender has a positive shieldRatio, the push is capped at its
                    // distance to the nearest ally. For example, an ally 40 units away limits a
                    // crit push of 70 to 40.
                    if (defenderBackstab) {
                        float allyDistance = GameUtil.distanceToNearestAlly(target);
                        if (allyDistance < 70.0f) push = allyDistance;
                    }
                    GameUtil.knockBack(world, target, -push, 0.5f);
                }
                hitType = 7;
            } else {
                if (wasRetreating) {
                    float push = 15.0f;
                    if (defenderBackstab) {
                        float allyDistance = GameUtil.distanceToNearestAlly(target);
                        if (allyDistance < 15.0f) push = allyDistance;
                    }
                    GameUtil.knockBack(world, target, -push, 0.1f);
                }
                hitType = 6;
            }
        }

        // The defender's tempShield reflects a share of the final damage back at the attacker and
        // is counted in the defender's group damage stat.
        float splashRatio = defender.tempShield;
        if (splashRatio > 0.0f) {
            long splashDmg = (long) (damage * splashRatio);
            GameUtil.addEffect(world, caster,
                    EffectFactory.createSpriteEffect(0.5f, "fire_point", 57, 56, 0.0f, 0.0f, false));
            GameUtil.addDamageStat(defender.group, splashDmg);
            MessageEvent splashEvent = MessageEvent.create(4);
            splashEvent.set(attacker.target, caster, splashDmg, 1);
            world.system(EventDispatchSystem.class).dispatch(splashEvent);
        }

        // The skill proc and energy gain use the damage after the backstab, angle and crit
        // adjustments above.
        ServiceLocator.get().getInstance(SkillEffects.class).castSkill(world, caster, attacker.target, attacker);
        GameUtil.addEnergy(caster, damage);

        // Each backstab extra rolls independently on a chance from GameSession: a knock-up of
        // height targetY, a coin pickup of item 1011 only in multiplayer battles, and splash
        // damage of half the hit. A zero chance skips its roll.
        if (attackerBackstab) {
            GameSession session = ServiceLocator.get().getInstance(GameSession.class);
            float firstChance = session.targetX;
            if (firstChance > 0.0f && RandomUtil.randomBooleanChance(firstChance)) {
                GameUtil.knockUp(world, target, session.targetY, 0.0f, renderB.height / 2.0f);
            }
            if (ServiceLocator.get().getInstance(BattleState.class).multiplayer) {
                float secondChance = session.critChance;
                if (secondChance > 0.0f && RandomUtil.randomBooleanChance(secondChance)) {
                    PlayerProfile itemProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    EntityFactory.createPickupEntity(world, offsetB.offsetX, offsetB.offsetY,
                            itemProfile.items.getById(1011), true);
                    ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_beat_coin.mp3");
                }
            }
            float thirdChance = session.critDamage;
            if (thirdChance > 0.0f && RandomUtil.randomBooleanChance(thirdChance)) {
                GameUtil.spawnSplashDamage(world, offsetB.offsetX, offsetB.offsetY, damage / 2L);
            }
        }

        // The final hit event is dispatched immediately with the hit type chosen above, and endHit
        // runs after it.
        MessageEvent hitEvent = MessageEvent.create(4);
        hitEvent.set(caster, target, damage, hitType);
        world.system(EventDispatchSystem.class).dispatch(hitEvent);
        GameUtil.endHit(world, target);
    }

    /**
     * Measures the time since the last call from the profile's gameTime and stores the current
     * time as recoverTimer. Only for skillId 3000 it raises the speed scale: 0.5 / delta must
     * exceed 2 and is capped at 4. For example, delta 0.1 gives 5, capped to 4, delta 0.2 gives
     * 2.5, and delta 0.3 gives about 1.67 and leaves it unchanged.
     */
    public static boolean updateTimer(Stage2 world, Entity entity, AttackSkillTable.AttackSkillInfo skillInfo,
                                      HeroState heroState) {
        if (heroState == null) return false;

        PlayerProfile profileData = ServiceLocator.get().getInstance(PlayerProfile.class);
        double currentTime = profileData.playerData.gameTime;
        float delta = (float) (currentTime - heroState.recoverTimer);
        heroState.recoverTimer = (float) currentTime;

        if (heroState.skillId == 3000) {
            // A zero delta makes this float division give positive infinity, which the cap turns
            // into a scale of 4.
            float ratio = 0.5f / delta;
            if (ratio > 2.0f) {
                ServiceLocator.get().getInstance(GameSession.class).setSpeedScale(Math.min(4.0f, ratio));
            }
        }
        return false;
    }

    /**
     * Returns true when it handled the skill type, which makes applySkill skip its own switch.
     */
    public static boolean castSkillEffect(Stage2 world, Entity caster, AttackSkillTable.AttackSkillInfo skillInfo,
                                          String attackTag, int hitType) {
        switch (skillInfo.type) {
            // Types 33 and 34 hit defenders whose edge-to-edge gap to the caster is below 200.
            // Each one is knocked up by paramFloat1, pushed by -param1 over 0.2 and gets an
            // enqueued kind-4 hit. Event 1021 with 0.3 is posted once after the loop.
            case 33:
            case 34: {
                OffsetComponent offset = Components.offsetMapper.get(caster);
                EntityArray<Entity> defenders = GameBindings.defenderLayer;
                RenderState props = GameBindings.shipDefs.get(caster);
                EventDispatchSystem messageSys = world.system(EventDispatchSystem.class);
                long skillDamage = (long) (GameBindings.fxDefs.get(caster).getRawDamage() * skillInfo.damage / 100.0f);
                int dn = defenders.size();
                for (int i = 0; i < dn; i++) {
                    Entity other = defenders.get(i);
                    OffsetComponent offsetTarget = Components.offsetMapper.get(other);
                    RenderState targetModel = GameBindings.shipDefs.get(other);
                    float dist = Math.abs(offsetTarget.offsetX - offset.offsetX);
                    float radiusSum = dist - props.width / 2.0f - targetModel.width / 2.0f;
                    if (radiusSum < 200.0f) {
                        RenderState renderState = GameBindings.shipDefs.get(other);
                        GameUtil.knockUp(world, other, skillInfo.paramFloat1, 0.0f, renderState.height / 2.0f);
                        GameUtil.knockBack(world, other, -skillInfo.param1, 0.2f);
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(caster, other, skillDamage, 4);
                        messageSys.enqueue(msg);
                    }
                }
                ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.3f);
                return true;
            }
            case 10: {
                // Two pairs of strike sprites are placed 116 units apart, starting 125 left of and
                // 150 below the caster. Defenders whose centre lies within 300 on x are knocked up
                // by 2 and pushed by -120. No damage event is sent.
                OffsetComponent lo = Components.offsetMapper.get(caster);
                float lx = lo.offsetX - 125.0f;
                float ly = lo.offsetY - 150.0f;
                ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.5f);
                EntityFactory.createSpriteEntity(world, lx, ly, "fx_strike1");
                EntityFactory.createSpriteEntity(world, lx, ly, "fx_strike2");
                lx += 116.0f;
                EntityFactory.createSpriteEntity(world, lx, ly, "fx_strike1");
                EntityFactory.createSpriteEntity(world, lx, ly, "fx_strike2");
                EntityArray<Entity> sc = GameBindings.defenderLayer;
                int sc2 = sc.size();
                for (int i = 0; i < sc2; i++) {
                    Entity si = sc.get(i);
                    OffsetComponent soi = Components.offsetMapper.get(si);
                    if (Math.abs(soi.offsetX - lo.offsetX) < 300.0f) {
                        RenderState rsi = GameBindings.shipDefs.get(si);
                        GameUtil.knockUp(world, si, 2.0f, 0.0f, rsi.height / 2.0f);
                        GameUtil.knockBack(world, si, -120.0f, 0.4f);
                    }
                }
                return true;
            }
            case 9: {
                // Like case 10 but using the skill's paramFloat1 for knock-up height and -param1
                // for the push, again with no damage event.
                OffsetComponent ao = Components.offsetMapper.get(caster);
                EntityArray<Entity> da = GameBindings.defenderLayer;
                int dac = da.size();
                for (int i = 0; i < dac; i++) {
                    Entity ai = da.get(i);
                    OffsetComponent oai = Components.offsetMapper.get(ai);
                    float dis = Math.abs(oai.offsetX - ao.offsetX);
                    if (dis < 300.0f) {
                        RenderState rai = GameBindings.shipDefs.get(ai);
                        GameUtil.knockUp(world, ai, skillInfo.paramFloat1, 0.0f, rai.height / 2.0f);
                        GameUtil.knockBack(world, ai, -skillInfo.param1, 0.4f);
                    }
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_scorpion_cri.mp3");
                ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.3f);
                return true;
            }
            case 12: {
                // Fires a white bullet storm starting 30 units right of the caster at the caster's
                // rolled damage, aimed at the defenderLayer.
                HeroState caster_hero = GameBindings.fxDefs.get(caster);
                OffsetComponent co = Components.offsetMapper.get(caster);
                long cc = (long) caster_hero.rollDamage();
                EntityFactory.createBulletStorm(world, 0.0f, co.offsetX + 30.0f, co.offsetY, cc, -1000.0f,
                        Color.WHITE, GameBindings.defenderLayer);
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("launch_bullet_storm.mp3");
                return true;
            }
            case 13: {
                // Applies a fixed damage-over-time effect, 3.0 in and 0.5 as its last argument, to
                // every defender regardless of the skill's parameters, then posts event 1026 with
                // purple.
                GameUtil.playEffect(caster, "attack_poison", false, true, 1.0f);
                EntityArray<Entity> dc = GameBindings.defenderLayer;
                int dc2 = dc.size();
                for (int i = 0; i < dc2; i++) {
                    Entity di = dc.get(i);
                    GameUtil.addEffect(world, di, EffectFactory.createDamageOverTime(3.0f, "buff_poison", 0.0f,
                            GameBindings.shipDefs.get(di).height / 2.0f + 10.0f, 0.5f));
                }
                ServiceLocator.get().getInstance(EventBus.class).post(1026, Color.PURPLE);
                return true;
            }
            case 14: {
                // Spawns monsters 28, 29, 26 and 27 at spawnX. Each gets an independent random
                // level argument from 70 to 80 and a value from GameUtil.rollRandomOneToThree().
                GameUtil.playEffect(caster, "attack_call", false, true, 2.0f);
                PlayerProfile latest = ServiceLocator.get().getInstance(PlayerProfile.class);
                EntityFactory.createMonster(world, GameConfig2.spawnX,
                        latest.monsters.getMonster(28), RandomUtil.randomIntRange(70, 80),
                        GameUtil.rollRandomOneToThree());
                EntityFactory.createMonster(world, GameConfig2.spawnX,
                        latest.monsters.getMonster(29), RandomUtil.randomIntRange(70, 80),
                        GameUtil.rollRandomOneToThree());
                EntityFactory.createMonster(world, GameConfig2.spawnX,
                        latest.monsters.getMonster(26), RandomUtil.randomIntRange(70, 80),
                        GameUtil.rollRandomOneToThree());
                EntityFactory.createMonster(world, GameConfig2.spawnX,
                        latest.monsters.getMonster(27), RandomUtil.randomIntRange(70, 80),
                        GameUtil.rollRandomOneToThree());
                return true;
            }
        }
        // Any other type falls through so applySkill's switch can handle it.
        return false;
    }

    private static void placeholderEffect(Stage2 world, Entity caster, HeroState heroState,
                                          AttackSkillTable.AttackSkillInfo skillInfo, String attackTag) {}

    /**
     * Only works when the caster is within attack range and the target is not the card. A target
     * already mid ArcLeap is left alone.
     */
    private static void applyDelayedHit(Stage2 world, Entity caster, HeroState heroState,
                                        AttackSkillTable.AttackSkillInfo skillInfo, String attackTag) {
        if (!isInRange(caster)) return;
        Entity target = heroState.target;
        if (target == GameState.cardSlot1) return;
        NodeStack targetVector = Components.actionMapper.get(target);
        if (!targetVector.containsId(ArcLeap.typeId)) {
            // The roll is truncated to long before the multiplication. For example, a roll of 45.7
            // with param1 3 gives 45 * 3 = 135, not 137.
            long hitDamage = (long) heroState.rollDamage() * skillInfo.param1;
            targetVector.push(ActionPools.createArcLeap(hitDamage, 1.0f, 300.0f, GameConfig2.homeX));
        }
    }

    /**
     * Only for attack-named casts. The crit chance is getBaseAttack, and a crit adds
     * damage.getValue() times getBonusAttack to the base damage. The bullet from param1 starts 10
     * units left of the caster's left edge.
     */
    private static void applyAttackHit(Stage2 world, Entity caster, HeroState heroState,
                                       AttackSkillTable.AttackSkillInfo skillInfo, String attackTag, int hitType) {
        if (!attackTag.startsWith("attack")) return;

        OffsetComponent offsetC = Components.offsetMapper.get(caster);
        long damage = (long) heroState.getDamage();
        RenderState renderC = GameBindings.shipDefs.get(caster);
        boolean isPierce = false;

        if (RandomUtil.randomBooleanChance(heroState.getBaseAttack())) {
            damage += heroState.damage.getValue() * heroState.getBonusAttack();
            isPierce = true;
        }

        float startX = offsetC.offsetX - renderC.width / 2.0f - 10.0f;
        BulletTable.BulletInfo bulletInfo =
                ServiceLocator.get().getInstance(PlayerProfile.class).bullets.getInfo(skillInfo.param1);
        EntityFactory.createBulletEntity(world, startX, offsetC.offsetY,
                bulletInfo, damage, heroState.group, isPierce);
        ServiceLocator.get().getInstance(SkillEffects.class).castSkill(world, caster, heroState.target, heroState);
    }

    /**
     * The summon count is a random int between the two float parameters, truncated first. Spawn x
     * is jittered by ±40 around spawnX.
     */
    private static void summonMinions(Stage2 world, Entity caster, HeroState heroState,
                                      AttackSkillTable.AttackSkillInfo skillInfo, String attackTag) {
        PlayerProfile latest = ServiceLocator.get().getInstance(PlayerProfile.class);
        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_summon_monster.mp3");
        OffsetComponent co = Components.offsetMapper.get(caster);
        EntityFactory.createFadingSprite(world, co.offsetX, co.offsetY,
                "sprite_summon", 227, 223, 34, 0.15f, 0.3f, 0.15f, null);
        float minMatch = skillInfo.paramFloat1;
        float maxMatch = skillInfo.paramFloat2;
        int summonCount = RandomUtil.randomIntRange((int) minMatch, (int) maxMatch);
        MonsterTable.MonsterInfo mi = latest.monsters.getMonster(skillInfo.param1);
        int scLevel = skillInfo.param2;
        int existingCount = 0;
        EntityArray<Entity> alive = GameBindings.alienLayer;
        int ac = alive.size();
        // Counts living allies in the alienLayer that share the summoned monster's id. Entities
        // without monsterStats are ignored.
        for (int i = 0; i < ac; i++) {
            Entity check = alive.get(i);
            MonsterTable.MonsterSpawnInfo msi = GameBindings.fxDefs.get(check).monsterStats;
            if (msi != null && msi.monsterId == mi.id) {
                existingCount++;
            }
        }
        // at most ten minions of the same kind on the field
        summonCount = Math.min(summonCount, 10 - existingCount);
        // For example, a roll of 4 with 8 already present summons 2. With 10 or more present the
        // minimum is zero or negative and the loop does not run.
        for (int i = 0; i < summonCount; i++) {
            EntityFactory.createMonster(world, GameConfig2.spawnX + RandomUtil.randomIntRange(-40, 40), mi,
                    scLevel, GameUtil.rollRandomOneToThree());
        }
    }

    /**
     * Crits are rolled as in applyAttackHit. One bullet always fires with group argument 2, and
     * bullets with 1 and 3 each fire on an independent coin flip. Their y is
     * GameUtil.collectFarmingRewards for that value plus 66 minus 20.
     */
    private static void fireMultiShot(Stage2 world, Entity caster, HeroState heroState,
                                      AttackSkillTable.AttackSkillInfo skillInfo, String attackTag, int hitType) {
        OffsetComponent offsetM = Components.offsetMapper.get(caster);
        long baseDamage = (long) heroState.getDamage();
        RenderState renderM = GameBindings.shipDefs.get(caster);
        boolean isPierce = false;

        if (RandomUtil.randomBooleanChance(heroState.getBaseAttack())) {
            baseDamage += heroState.damage.getValue() * heroState.getBonusAttack();
            isPierce = true;
        }

        float origX = offsetM.offsetX - renderM.width / 2.0f + 20.0f;
        float origY = offsetM.offsetY;
        BulletTable.BulletInfo bMulti = ServiceLocator.get().getInstance(PlayerProfile.class).bullets.getInfo(skillInfo.param1);
        EntityFactory.createBulletEntity(world, origX, origY, bMulti, baseDamage, 2, isPierce);

        if (RandomUtil.randomBoolean()) {
            EntityFactory.createBulletEntity(world, origX,
                    GameUtil.collectFarmingRewards(1) + 66.0f - 20.0f, bMulti, baseDamage, 1, isPierce);
        }
        if (RandomUtil.randomBoolean()) {
            EntityFactory.createBulletEntity(world, origX,
                    GameUtil.collectFarmingRewards(3) + 66.0f - 20.0f, bMulti, baseDamage, 3, isPierce);
        }
    }

    /**
     * Needs a non-null target and an attack-named cast. A crit uses getCritDamage instead of
     * adding a bonus. The shot starts 20 units beyond the caster's right edge and is built from
     * param1 and the sprite for the hero's group.
     */
    private static void fireRangedAttack(Stage2 world, Entity caster, HeroState heroState,
                                         AttackSkillTable.AttackSkillInfo skillInfo, String attackTag, int hitType) {
        if (heroState.target == null) return;
        if (!attackTag.startsWith("attack")) return;

        OffsetComponent offsetM = Components.offsetMapper.get(caster);
        RenderState renderM = GameBindings.shipDefs.get(caster);
        long baseDamage;
        boolean isPierce;

        if (RandomUtil.randomBooleanChance(heroState.getBaseAttack())) {
            baseDamage = (long) heroState.getCritDamage();
            isPierce = true;
        } else {
            baseDamage = (long) heroState.rollDamage();
            isPierce = false;
        }

        float startX = offsetM.offsetX + renderM.width / 2.0f + 20.0f;
        float startY = offsetM.offsetY;
        EntityFactory.createAimedBullet(world, startX, startY, skillInfo.param1, baseDamage,
                GameUtil.getSpriteAt(heroState.group), heroState.group, isPierce, true);
        ServiceLocator.get().getInstance(SkillEffects.class).castSkill(world, caster, heroState.target, heroState);
    }

    /**
     * When the current target is not the card, a coin flip may retarget to a valid slot-1 card.
     * forceCard becomes false only when the target stays a non-card and defenders exist, or when
     * the card is the target and defenders also exist. With no defenders it stays true.
     */
    private static void launchProjectile(Stage2 world, Entity caster, HeroState heroState,
                                         AttackSkillTable.AttackSkillInfo skillInfo, String attackTag) {
        OffsetComponent offsetMis = Components.offsetMapper.get(caster);
        if (heroState == null || heroState.target == null || heroState.target.id == -1) return;

        HealthComponent health = Components.healthMapper.get(caster);
        if (health == null || !health.isAlive()) return;

        boolean forceCard = true;
        if (heroState.target != GameState.cardSlot1) {
            if (RandomUtil.randomBoolean()
                    && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
                heroState.target = GameState.cardSlot1;
                forceCard = true;
            } else if (GameBindings.defenderLayer.size() != 0) {
                forceCard = false;
            }
        } else if (GameBindings.defenderLayer.size() != 0) {
            forceCard = false;
        }
        if (!UiUtils.isValid(heroState.target)) return;
        OffsetComponent targetMis = Components.offsetMapper.find(heroState.target);
        if (targetMis == null) return;

        float velocity = -700.0f;
        float height;
        float dx;

        // dx is never below 10, so a target level with or ahead of the launcher still gives a
        // positive distance.
        if (forceCard) {
            height = GameUtil.collectFarmingRewards(GameBindings.cardDefs.get(heroState.target).group)
                    + GameBindings.shipDefs.get(heroState.target).height / 2.0f;
            dx = Math.max(offsetMis.offsetX - targetMis.offsetX, 10.0f);
        } else {
            HeroState target2 = GameBindings.fxDefs.find(heroState.target);
            if (target2 != null) {
                float targetX;
                height = GameUtil.collectFarmingRewards(target2.group)
                        + GameBindings.shipDefs.get(heroState.target).height / 2.0f;
                // Targets left of farX - 200 get a random ±20 offset on the aim point. Targets
                // nearer farX are aimed at exactly.
                if (targetMis.offsetX < GameConfig2.farX - 200.0f) {
                    targetX = targetMis.offsetX + RandomUtil.randomIntRange(-20, 20);
                    dx = Math.max(offsetMis.offsetX - targetX, 10.0f);
                } else {
                    targetX = targetMis.offsetX;
                    dx = Math.max(offsetMis.offsetX - targetX, 10.0f);
                }
            } else {
                height = GameUtil.collectFarmingRewards(GameBindings.cardDefs.get(heroState.target).group)
                        + GameBindings.shipDefs.get(heroState.target).height / 2.0f;
                dx = Math.max(offsetMis.offsetX - targetMis.offsetX, 10.0f);
            }
        }

        long missileDamage = (long) heroState.getDamage();
        float xx = offsetMis.offsetX;
        float yy = offsetMis.offsetY;
        // launch angle for the horizontal distance at the fixed launch speed
        float angle = (float) Math.asin(dx * velocity / 1000000.0f);
        if (angle < 0.0f) {
            angle = (3.1415927f - angle) / 2.0f;
        }
        EntityFactory.createSnowShot(world, xx, yy, missileDamage, velocity, height,
                angle, 1000.0f, GameBindings.defenderLayer, forceCard);
    }

    /**
     * The seal centre x is the smaller of the caster's x and the value findNearestInRange returns
     * for param1. Its y is the ground value for the hero's group plus 50.
     */
    private static void castSealArea(Stage2 world, Entity caster, HeroState heroState,
                                     AttackSkillTable.AttackSkillInfo skillInfo, String attackTag, int hitType) {
        OffsetComponent offset = Components.offsetMapper.get(caster);
        float minX = GameUtil.findNearestInRange(GameBindings.alienLayer, skillInfo.param1, offset.offsetX);
        minX = Math.min(minX, offset.offsetX);

        float groundY = GameUtil.collectFarmingRewards(heroState.group) + 50.0f;

        Entity animation = EntityFactory.createFadingSprite(world, minX, groundY,
                "seal_orange_bg", 280, 280, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out);

        // The FloatTriple with z -30 is attached to the seal sprite entity only. The damage pass
        // below works on distances, not on this component.
        FloatTriple posC = world.create(FloatTriple.class);
        posC.z = -30.0f;
        animation.add(posC);

        EntityArray<Entity> aliens = GameBindings.alienLayer;
        int radius = skillInfo.param1;
        // Allies in the alienLayer within param1 of the seal centre are damaged directly by
        // skill.damage percent of raw damage. For example, radius 150 gives a squared limit of
        // 22500.
        float radiusSqRemaining = radius * radius;
        long damage = (long) (skillInfo.damage * heroState.getRawDamage() / 100.0f);
        int count = aliens.size();
        for (int i = 0; i < count; i++) {
            Entity alien = aliens.get(i);
            OffsetComponent alienPos = Components.offsetMapper.get(alien);
            float distSq = Vector2.dst2(alienPos.offsetX, alienPos.offsetY, minX, groundY);
            if (distSq < radiusSqRemaining) {
                GameUtil.damageEntity(world, alien, damage);
            }
        }
    }

    /**
     * Expects a HeroState with monsterStats set. Both raw damage and dmgValue are divided by 5
     * with integer truncation, and the repeat count is random between param1 and param2. The
     * repeat action fires at a 0.8 interval from the caster's x.
     */
    private static void castSoulDrain(Stage2 world, Entity caster, HeroState heroState,
                                      AttackSkillTable.AttackSkillInfo skillInfo, String attackTag) {
        OffsetComponent offset = Components.offsetMapper.get(caster);
        long damage = (long) heroState.getRawDamage() / 5L;
        long cardCooldown = heroState.monsterStats.dmgValue / 5L;
        int trailCount = RandomUtil.randomIntRange(skillInfo.param1, skillInfo.param2);
        Entity trailEntity = UiUtils.spawnEntity(world, ActionPools.createRepeatAction(0.8f, trailCount,
                cardCooldown, damage, offset.offsetX));
        GameBindings.layerSet.addToLayer(trailEntity, "gp_spell");
    }

    /**
     * Crits are rolled as in applyAttackHit. The strike centres on a random defender and returns
     * early when none exists. Every defender within param1 of that point, the origin included,
     * gets an enqueued hit of kind 1 on a crit or 2 otherwise.
     */
    private static void castChainLightning(Stage2 world, Entity caster, HeroState heroState,
                                           AttackSkillTable.AttackSkillInfo skillInfo, String attackTag, int hitType) {
        OffsetComponent offset = Components.offsetMapper.get(caster);
        long damage = (long) heroState.getDamage();
        int critical = 0;
        if (RandomUtil.randomBooleanChance(heroState.getBaseAttack())) {
            damage += heroState.damage.getValue() * heroState.getBonusAttack();
            critical = 1;
        }

        Entity origin = GameUtil.pickRandomEntity(GameBindings.defenderLayer);
        if (origin == null) return;

        OffsetComponent originOffset = Components.offsetMapper.get(origin);
        float x = originOffset.offsetX;
        float y = originOffset.offsetY;

        EntityFactory.createFadingSprite(world, x, y, "lightning2",
                181, 292, 18, 0.2f, 0.3f, Interpolation.linear);

        EventDispatchSystem eventSystem = world.system(EventDispatchSystem.class);
        EntityArray<Entity> defenders = GameBindings.defenderLayer;
        float dist = skillInfo.param1 * skillInfo.param1;
        int count = defenders.size();
        for (int i = 0; i < count; i++) {
            Entity enemy = defenders.get(i);
            OffsetComponent enemyOffset = Components.offsetMapper.get(enemy);
            float d = Vector2.dst2(x, y, enemyOffset.offsetX, enemyOffset.offsetY);
            if (d < dist) {
                MessageEvent hitEvent = MessageEvent.create(4);
                hitEvent.set(caster, enemy, damage, critical != 0 ? 1 : 2);
                eventSystem.enqueue(hitEvent);
            }
        }
    }
}
