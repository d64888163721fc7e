/*
 * Turns one cast of a skill into its effect in battle, choosing the effect by the numeric type
 * field of an AttackSkillInfo row. The public applySkill is the only entry point. It spawns an
 * optional cast animation, lets SkillEffects3.updateTimer take the cast first, sets the caster's
 * HeroState scale to 3.0, and then sends the type through a chain of nested switch statements to
 * inline code or to the private helpers below. Branches read global bindings (the GameBindings
 * layers, the GameState card slots) and services from ServiceLocator. They act by playing
 * animations, pushing actions onto NodeStack components, adding effect components, or creating
 * entities through EntityFactory. Many branches first check the caster's NodeStack for an action's
 * type id, so repeated casts don't stack a second copy of a running action.
 */
package game.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.FloatTriple;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.TrackingComponent;
import app.components.Wander;
import app.data.sprite.SpriteAtlas;
import app.data.table.AttackSkillTable;
import app.data.table.BulletTable;
import app.data.table.EffectConfigs;
import app.data.table.MonsterTable;
import app.data.table.UnitTable;
import app.game.state.GameSession;
import app.game.system.EventDispatchSystem;
import app.util.RandomUtil;
import app.util.UiUtils;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mapper.TrackingMapper;
import com.kusoman.game.core.mapper.WanderMapper;
import com.kusoman.game.core.mappers.HealthMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.battle.skill.ActionPools;
import game.battle.skill.BulletStormCannon;
import game.battle.skill.CannonSkill;
import game.battle.skill.CasterBuffSkill;
import game.battle.skill.DelayedCallbackAction;
import game.battle.skill.DiveStrike;
import game.battle.skill.CastQueueAction;
import game.battle.skill.SkillCastAction;
import game.battle.skill.WaterSurface;
import game.battle.skill.DigAction;
import game.battle.skill.MultiCutAction;
import game.battle.skill.SwordWhirl;
import game.skill.effect.EffectFactory;
import game.skill.effect.TextEffect;
import game.state.BuffList;
import game.state.HeroState;
import game.state.NoOpState;
import game.state.RenderState;
import game.state.ValueState;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Skill effect system for monster/companion skills.
 *
 * Dispatches the correct effect for each skill type (blast, heal, buff,
 * shield, summon, etc.).
 */
public class SkillEffects2 {
    /**
     * A single scratch vector held in a static field, so every caller of this class shares it.
     */
    private static final Vector2 tempVector2 = new Vector2();

    /**
     * Runs one cast of attackSkillInfo by entity and returns nothing; each branch returns as soon
     * as its work is done. Types that no case matches reach the innermost default and do nothing,
     * leaving the scale at 3.0. Most branches read the caster's OffsetComponent or HeroState, so
     * callers pass an entity that has both.
     */
    public static void applySkill(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // A global switch: while it is set, no cast animation, timer handling or effect runs at
        // all.
        if (GameState.skillsDisabled) {
            return;
        }
        // The cast animation is attached before SkillEffects3.updateTimer is asked, so it still
        // shows when that call consumes the cast. A name missing from
        // PlayerProfile.frameAnimations gives a null config, which only skips the spawn; the skill
        // itself goes on.
        if (attackSkillInfo.castAnim != null) {
            EffectConfigs.EffectConfig effectConfig = ServiceLocator.injector().getInstance(PlayerProfile.class).frameAnimations.get(attackSkillInfo.castAnim);
            if (effectConfig != null) {
                // The spawn takes its size, duration and alignment from the effect config and its
                // position offset from the skill row's offsetX and offsetY.
                GameUtil.addComponent(stage, entity, EffectFactory.createSpawn(effectConfig.resName, effectConfig.width, effectConfig.height, attackSkillInfo.offsetX, attackSkillInfo.offsetY, effectConfig.duration, effectConfig.align, true, 0.15f));
            }
        }
        // Dispatching stops when SkillEffects3.updateTimer handles the skill. heroState may be null when there
        // is no entity or no binding, yet many cases below read it directly.
        HeroState heroState = entity != null ? GameBindings.fxDefs.getSafe(entity) : null;
        if (SkillEffects3.updateTimer(stage, entity, attackSkillInfo, heroState)) {
            return;
        }
        // Every cast that reaches the switch starts from a scale of 3.0. Some branches then
        // overwrite it: 0.0 when the skill can't go off (types 50, 53, 54, 56, 61 and
        // applyDelayedTrap), 1.0 for type 46, and 0.1 for every path through performAttack.
        if (heroState != null) {
            heroState.setScale(3.0f);
        }
        // The dispatch is split over nested switches in the default branches. The outer one covers
        // 1 to 48 (without 2, 4, 7 and 28), 201, 301, 302, 701, 702 and 3001 to 3004. The next
        // ones cover 50 to 61, then 601 to 606, then 805 to 810, and finally 2101 to 2113.
        switch (attackSkillInfo.type) {
            case 1:
                // A null animation name lets performAttack choose between the critical animation
                // and a random normal one by itself.
                performAttack(stage, entity, attackSkillInfo, heroState, (String) null);
                return;
            case 3:
            case 5:
            case 6:
            case 26:
                // These four types behave the same way: they animate only when the caster has a
                // target, with a chance of the critical animation.
                applyRandomAnimation(stage, entity, attackSkillInfo);
                return;
            case 8:
                applyRandomAttack(stage, entity, attackSkillInfo);
                return;
            case 9:
                performAttack(stage, entity, attackSkillInfo, heroState, "attack_cri");
                return;
            case 10:
                applyKingkongAttack(stage, entity, attackSkillInfo);
                return;
            case 11:
                applyRangeAttack(stage, entity, attackSkillInfo);
                return;
            case 12:
                applyGriffinAttack(stage, entity, attackSkillInfo);
                return;
            case 13:
                // Types 13 and 14 only play a named animation once at speed 2.0; this method
                // triggers nothing else for them.
                GameUtil.playAnimation(entity, "attack_poison", false, true, 2.0f);
                return;
            case 14:
                GameUtil.playAnimation(entity, "attack_call", false, true, 2.0f);
                return;
            case 15:
                // Out of range, type 15 does nothing and the scale keeps its 3.0.
                if (SkillEffects3.isInRange(entity)) {
                    GameUtil.playAnimation(entity, "jack-up", false, true, 3.0f);
                }
                return;
            case 16: {
                // With no defenders on the field, the water surface gives way to a forced critical
                // melee through performAttack.
                if (GameBindings.defenderLayer.size() <= 0) {
                    performAttack(stage, entity, attackSkillInfo, heroState, "attack_cri");
                    return;
                }
                NodeStack nodeStack = NodeStackMapper.get(entity);
                // Only one WaterSurface may be on the stack. Its strength is crit damage times the
                // raw damage field, with no division by 100, truncated to long: crit damage 12.5
                // with damage 4 gives 50. param1 is handed through unchanged.
                if (!nodeStack.containsId(WaterSurface.typeId)) {
                    float f = GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.damage;
                    nodeStack.push(ActionPools.createWaterSurface(attackSkillInfo.param1, (long) f));
                    return;
                }
                return;
            }
            case 17: {
                NodeStack nodeStack2 = NodeStackMapper.get(entity);
                // At most one BulletStormCannon runs at a time. Each one gets the fixed value 0.6
                // whatever the row says.
                if (!nodeStack2.containsId(BulletStormCannon.typeId)) {
                    float f2 = GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.paramFloat2;
                    nodeStack2.push(ActionPools.createBulletStormCannon(0.6f));
                    return;
                }
                return;
            }
            case 18: {
                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                OffsetComponent offsetComponent = OffsetMapper.get(entity);
                // The effect's x is the smaller of findTargetInRange's result and the caster's own
                // x, so the circle is never placed right of the caster. Its y is the caster's lane
                // position plus 50. Types 19, 20, 30 and 31 place their effect the same way.
                float f4 = Math.min(GameUtil.findTargetInRange(GameBindings.monsterLayer, attackSkillInfo.param2, offsetComponent.offsetX), offsetComponent.offsetX);
                float lanePosition = GameUtil.getLanePosition(heroState.group) + 50.0f;
                EffectConfigs.EffectConfig effectConfig2 = ServiceLocator.injector().getInstance(PlayerProfile.class).frameAnimations.get("fx_cast_buff");
                // Unlike type 19, this buff sprite gets a NoOpState component. This type plays a
                // visual and nothing else: no entity receives a buff here.
                EntityFactory.createFadingSprite(stage, f4, lanePosition, effectConfig2.resName, effectConfig2.width, effectConfig2.height, effectConfig2.align, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out).add(stage.obtain(NoOpState.class));
                return;
            }
            case 19: {
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                OffsetComponent offsetComponent2 = OffsetMapper.get(entity);
                float f6 = Math.min(GameUtil.findTargetInRange(GameBindings.monsterLayer, attackSkillInfo.param2, offsetComponent2.offsetX), offsetComponent2.offsetX);
                float lanePosition2 = GameUtil.getLanePosition(heroState.group) + 50.0f;
                EffectConfigs.EffectConfig effectConfig3 = ServiceLocator.injector().getInstance(PlayerProfile.class).frameAnimations.get("fx_cast_buff2");
                EntityFactory.createFadingSprite(stage, f6, lanePosition2, effectConfig3.resName, effectConfig3.width, effectConfig3.height, effectConfig3.align, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_monster_buff_dmg.mp3");
                // Every monster whose position lies strictly inside a circle of radius param2
                // around the effect point gets a "buff_add_dmg" regen effect. Squared distances
                // are compared, so no square root is taken. Example: param2 200 gives 40000, and a
                // monster 150 away on the same y has 22500 < 40000, so it is buffed.
                EntityArray<Entity> entityArray = GameBindings.monsterLayer;
                int intValue = attackSkillInfo.param2;
                // The square is computed in int before it is widened to float, so param2 has to
                // stay at or below 46340 for the product to fit.
                float f7 = intValue * intValue;
                // damage is a percentage: 30 becomes a factor of 0.3. paramFloat1 is passed as the
                // effect's second value.
                float f8 = attackSkillInfo.damage / 100.0f;
                float f9 = attackSkillInfo.paramFloat1;
                int size = entityArray.size();
                for (int i = 0; i < size; i++) {
                    Entity entity2 = entityArray.get(i);
                    OffsetComponent offsetComponent3 = OffsetMapper.get(entity2);
                    if (Vector2.dst2(offsetComponent3.offsetX, offsetComponent3.offsetY, f6, lanePosition2) < f7) {
                        GameUtil.addComponent(stage, entity2, EffectFactory.createRegen(f8, f9, "buff_add_dmg"));
                    }
                }
                return;
            }
            case 20: {
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                OffsetComponent offsetComponent4 = OffsetMapper.get(entity);
                // Type 20 uses the float paramFloat2 as both the search range and the buff radius,
                // where types 19, 30 and 31 use an int param.
                float f11 = Math.min(GameUtil.findTargetInRange(GameBindings.monsterLayer, attackSkillInfo.paramFloat2, offsetComponent4.offsetX), offsetComponent4.offsetX);
                float lanePosition3 = GameUtil.getLanePosition(heroState.group) + 50.0f;
                Entity createSpriteEffect3 = EntityFactory.createFadingSprite(stage, f11, lanePosition3, "sprite_buff_spdcd", 244, 244, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out);
                FloatTriple floatTriple = stage.obtain(FloatTriple.class);
                // The sprite carries a FloatTriple whose z is set to -60 before the component is
                // added to the entity. Type 30 repeats this.
                floatTriple.z = -60.0f;
                createSpriteEffect3.add(floatTriple);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_monster_buff_dmg.mp3");
                EntityArray<Entity> entityArray2 = GameBindings.monsterLayer;
                float f12 = attackSkillInfo.paramFloat2;
                float f13 = f12 * f12;
                float f14 = attackSkillInfo.paramFloat1;
                // param1 is read as a percentage (25 becomes 0.25) and param2 as a plain float.
                // Each monster in the circle gets a rage effect built from paramFloat1, that
                // fraction and param2.
                float f15 = attackSkillInfo.param1 / 100.0f;
                float f16 = attackSkillInfo.param2;
                int size2 = entityArray2.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    Entity entity3 = entityArray2.get(i2);
                    OffsetComponent offsetComponent5 = OffsetMapper.get(entity3);
                    if (Vector2.dst2(offsetComponent5.offsetX, offsetComponent5.offsetY, f11, lanePosition3) < f13) {
                        GameUtil.addComponent(stage, entity3, EffectFactory.createRage(f14, f15, f16));
                    }
                }
                return;
            }
            case 21:
                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                // Type 21 plays only the animation and the cure sound; this method heals no one
                // for it.
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_monster_buff_cure.mp3");
                return;
            case 22:
                applyBombShot(stage, entity, attackSkillInfo);
                return;
            case 23:
                applyArrowShot(stage, entity, attackSkillInfo);
                return;
            case 24:
                applyArrowFire(stage, entity, attackSkillInfo);
                return;
            case 25:
            case 27:
                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                return;
            case 29: {
                // The render state is paused, and "call" is tried on track 1. Only when
                // playAnimation returns false does a random entry from the caster's animation list
                // play instead. Type 33 does the same with "bang".
                RenderState renderState = GameBindings.shipDefs.get(entity);
                renderState.paused = true;
                boolean playAnimation = renderState.playAnimation(1, "call", false, 2.0f);
                if (playAnimation) {
                    return;
                }
                Array array = heroState.animations;
                renderState.playAnimation(1, (String) array.get(RandomUtil.randomInt(array.size - 1)), false, 2.0f);
                return;
            }
            case 30: {
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                OffsetComponent offsetComponent6 = OffsetMapper.get(entity);
                // Unlike types 19, 20 and 31, this debuff is aimed at the defender layer. The
                // search range and the circle radius both come from param1.
                float f18 = Math.min(GameUtil.findTargetInRange(GameBindings.defenderLayer, attackSkillInfo.param1, offsetComponent6.offsetX), offsetComponent6.offsetX);
                float lanePosition4 = GameUtil.getLanePosition(heroState.group) + 50.0f;
                Entity createSpriteEffect4 = EntityFactory.createFadingSprite(stage, f18, lanePosition4, "sprite_buff_spdcd", 244, 244, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out);
                // The red tint is set on the sprite's render config, which sets it apart from the
                // untinted "sprite_buff_spdcd" of type 20.
                RenderConfigMapper.get(createSpriteEffect4).setTint(Color.RED);
                FloatTriple floatTriple2 = stage.obtain(FloatTriple.class);
                floatTriple2.z = -60.0f;
                createSpriteEffect4.add(floatTriple2);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_monster_buff_dmg.mp3");
                EntityArray<Entity> entityArray3 = GameBindings.defenderLayer;
                int intValue2 = attackSkillInfo.param1;
                float f19 = intValue2 * intValue2;
                float f20 = attackSkillInfo.paramFloat1;
                float f21 = attackSkillInfo.damage / 100.0f;
                int size3 = entityArray3.size();
                for (int i3 = 0; i3 < size3; i3++) {
                    Entity entity4 = entityArray3.get(i3);
                    OffsetComponent offsetComponent7 = OffsetMapper.get(entity4);
                    // Defenders strictly inside radius param1 get "buff_reduce_dmg", built from
                    // damage / 100 and paramFloat1.
                    if (Vector2.dst2(offsetComponent7.offsetX, offsetComponent7.offsetY, f18, lanePosition4) < f19) {
                        GameUtil.addComponent(stage, entity4, EffectFactory.createNamed(f21, f20, "buff_reduce_dmg"));
                    }
                }
                return;
            }
            case 31: {
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                OffsetComponent offsetComponent8 = OffsetMapper.get(entity);
                float f23 = Math.min(GameUtil.findTargetInRange(GameBindings.monsterLayer, attackSkillInfo.param1, offsetComponent8.offsetX), offsetComponent8.offsetX);
                float lanePosition5 = GameUtil.getLanePosition(heroState.group) + 50.0f;
                EntityFactory.createFadingSprite(stage, f23, lanePosition5, "sprite_shield_big", 244, 220, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_monster_buff_dmg.mp3");
                EntityArray<Entity> entityArray4 = GameBindings.monsterLayer;
                int range = attackSkillInfo.param1;
                float f24 = range * range;
                // The shield value is rolled once and shared by every monster in range: attack 400
                // with damage 50 gives 200.0.
                float rollAttack = heroState.rollAttack() * attackSkillInfo.damage / 100.0f;
                float f25 = attackSkillInfo.param2;
                float f26 = attackSkillInfo.paramFloat1;
                int size4 = entityArray4.size();
                for (int i4 = 0; i4 < size4; i4++) {
                    Entity entity5 = entityArray4.get(i4);
                    OffsetComponent offsetComponent9 = OffsetMapper.get(entity5);
                    if (Vector2.dst2(offsetComponent9.offsetX, offsetComponent9.offsetY, f23, lanePosition5) < f24) {
                        HeroState heroState2 = GameBindings.fxDefs.get(entity5);
                        // Math.max keeps whichever shield is larger, so an existing 300 stays at
                        // 300 against a new 200. absorbRatio is overwritten either way.
                        heroState2.shieldAmount = (long) Math.max(heroState2.shieldAmount, rollAttack);
                        heroState2.absorbRatio = f26;
                        // The shield text is shown with param2 as its first value and no offset.
                        GameUtil.addComponent(stage, entity5, EffectFactory.createText(f25, "buff_shield", 0.0f, 0.0f));
                    }
                }
                return;
            }
            case 32:
                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                return;
            case 33: {
                RenderState renderState2 = GameBindings.shipDefs.get(entity);
                renderState2.paused = true;
                boolean playAnimation2 = renderState2.playAnimation(1, "bang", false, 2.0f);
                if (playAnimation2) {
                    return;
                }
                Array array2 = heroState.animations;
                renderState2.playAnimation(1, (String) array2.get(RandomUtil.randomInt(array2.size - 1)), false, 2.0f);
                return;
            }
            case 34:
                applyBangCheck(stage, entity, attackSkillInfo);
                return;
            case 35:
                applyHpPercentHit(stage, entity, attackSkillInfo);
                return;
            case 36:
                applyHpShield(stage, entity, attackSkillInfo);
                return;
            case 37: {
                // Type 37 always spawns the entry with id 53 from the monster table at
                // GameConfig2.spawnX, in lane 0 with the last argument 0.
                MonsterTable.MonsterInfo monster = ServiceLocator.injector().getInstance(PlayerProfile.class).monsters.getMonster(53);
                DropSpawner dropSpawner = ServiceLocator.injector().getInstance(DropSpawner.class);
                // hp is clamped to at least 1, so a paramFloat1 of 0.4 still gives 1. damage is
                // paramFloat2 truncated toward zero.
                long hp = (long) Math.max(1.0f, attackSkillInfo.paramFloat1);
                long damage = (long) attackSkillInfo.paramFloat2;
                Entity createMonsterSpawn = EntityFactory.createMonster(stage, GameConfig2.spawnX, monster, dropSpawner.createItem(monster.id, hp, damage), 0, 0);
                GameUtil.addComponent(stage, createMonsterSpawn, EffectFactory.createStatusToggle(0.5f));
                NodeStack nodeStack8 = NodeStackMapper.get(entity);
                // Any DigAction already on the caster's stack is marked for removal before a fresh
                // one with 200.0 is pushed, so each cast starts the dig again.
                nodeStack8.markForRemoval(DigAction.typeId);
                nodeStack8.push(ActionPools.createDigAction(200.0f));
                return;
            }
            case 38: {
                // The freeze is centred on the caster's own x and y, not on a found target. It
                // reaches defenders strictly within param1, so the same int-square limit as type
                // 19 applies.
                EntityArray<Entity> entityArray5 = GameBindings.defenderLayer;
                OffsetComponent offsetComponent10 = OffsetMapper.get(entity);
                int intValue3 = attackSkillInfo.param1;
                float f28 = intValue3 * intValue3;
                // One attack roll times damage / 100, truncated to long, is shared by every frozen
                // defender: a roll of 500 with damage 40 gives 200. paramFloat1 goes in as the
                // freeze's other value.
                long attackDamage = (long) (GameBindings.fxDefs.get(entity).rollAttack() * (attackSkillInfo.damage / 100.0f));
                float f29 = attackSkillInfo.paramFloat1;
                int size5 = entityArray5.size();
                for (int i5 = 0; i5 < size5; i5++) {
                    Entity entity6 = entityArray5.get(i5);
                    OffsetComponent offsetComponent11 = OffsetMapper.get(entity6);
                    if (Vector2.dst2(offsetComponent10.offsetX, offsetComponent10.offsetY, offsetComponent11.offsetX, offsetComponent11.offsetY) < f28) {
                        GameUtil.addComponent(stage, entity6, EffectFactory.createFreeze(f29, attackDamage));
                    }
                }
                // The ice burst sprite is drawn at the caster's position whether or not any
                // defender was hit.
                EntityFactory.createFadingSprite(stage, offsetComponent10.offsetX, offsetComponent10.offsetY, "fx_ice_bomb", 280, 346, 34, 0.2f, 0.4f, null);
                return;
            }
            case 39: {
                float f30 = attackSkillInfo.param1;
                float f31 = attackSkillInfo.paramFloat1;
                float f32 = attackSkillInfo.paramFloat2;
                OffsetComponent offsetComponent12 = OffsetMapper.get(entity);
                // The demon buff action gets the fixed values 5.0, -20 and 0.25, the caster's x,
                // and param1. paramFloat2 is passed before paramFloat1. The action entity goes
                // into the "gp_spell" group with the defender layer as its targets.
                GameBindings.groups.add(UiUtils.createActionEntity(stage, ActionPools.createDemonBuffAction(5.0f, offsetComponent12.offsetX, -20.0f, 0.25f, f30, f32, f31, GameBindings.defenderLayer)), "gp_spell");
                return;
            }
            case 40: {
                float f33 = attackSkillInfo.param1;
                float f34 = attackSkillInfo.paramFloat1;
                float f35 = attackSkillInfo.paramFloat2;
                Entity entity7 = GameState.cardSlot2;
                // Card slot 2 counts as empty when it is null or its id is -1; types 40 to 43, 701
                // and 806 all need it filled.
                if (entity7 == null || entity7.id == -1) {
                    return;
                }
                OffsetComponent offsetComponent13 = OffsetMapper.get(GameState.cardSlot2);
                EntityFactory.createFadingSprite(stage, offsetComponent13.offsetX, offsetComponent13.offsetY, "magic_cure", 211, 266, 34, 0.1f, 0.4f, 0.4f, Interpolation.pow2Out).add(stage.obtain(NoOpState.class));
                // The shield comes from the caster's companion hp, not from the slot's own stats:
                // hp 1000 with paramFloat1 0.2 gives 200. As in type 31, it only replaces a
                // smaller shield, while absorbRatio is set to paramFloat2 each time.
                long j = (long) (heroState.companionStats.hp * f34);
                HeroState heroState3 = GameBindings.fxDefs.get(GameState.cardSlot2);
                heroState3.shieldAmount = Math.max(heroState3.shieldAmount, j);
                heroState3.absorbRatio = f35;
                // The shield text is raised to half the slot entity's render height plus 10, then
                // the slot's time scale is set to 0.3.
                GameUtil.addComponent(stage, GameState.cardSlot2, EffectFactory.createText(f33, "buff_shield", 0.0f, GameBindings.shipDefs.get(GameState.cardSlot2).height / 2.0f + 10.0f));
                GameUtil.setTimeScale(GameState.cardSlot2, 0.3f);
                return;
            }
            case 41: {
                Entity entity8 = GameState.cardSlot2;
                if (entity8 == null || entity8.id == -1) {
                    return;
                }
                BattleState battleState = ServiceLocator.injector().getInstance(BattleState.class);
                int i6 = attackSkillInfo.param1;
                // Nothing is summoned when battleState.timer holds no ids. Each of the param1
                // rounds pops one monster id from it, so the rounds use up those ids.
                if (battleState.timer.size() <= 0) {
                    return;
                }
                PlayerProfile playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
                DropSpawner dropSpawner = ServiceLocator.injector().getInstance(DropSpawner.class);
                for (int i7 = 0; i7 < i6; i7++) {
                    int monsterId = battleState.timer.pop();
                    MonsterTable.MonsterInfo monster2 = playerProfile.monsters.getMonster(monsterId);
                    float f36 = attackSkillInfo.paramFloat1;
                    UnitTable.UnitInfo unitInfo = heroState.companionStats;
                    // Both stats scale by the caster's companion stats and by the monster's own
                    // scales. hp is paramFloat1 × companion hp × hpScale, so 0.5 × 2000 × 1.5
                    // gives 1500. damage does the same with dmg and dmgScale.
                    MonsterTable.MonsterSpawnInfo createItem2 = dropSpawner.createItem(monsterId, (long) (f36 * unitInfo.hp * monster2.hpScale), (long) (attackSkillInfo.paramFloat2 * unitInfo.dmg * monster2.dmgScale));
                    // Spawns start past ScreenSize.width by a random 20 to 120 and are put in a
                    // random lane.
                    EntityFactory.createMonster(stage, ScreenSize.width + RandomUtil.randomIntRange(20, 120), playerProfile.monsters.getMonster(createItem2.monsterId), createItem2, GameUtil.randomLane());
                }
                return;
            }
            case 42: {
                Entity entity9 = GameState.cardSlot2;
                if (entity9 == null || entity9.id == -1) {
                    return;
                }
                float f38 = attackSkillInfo.paramFloat2;
                float f39 = attackSkillInfo.param1;
                // The crit multiplier is read from the slot entity itself, not from the caster.
                // paramFloat2 and param1 complete the add-damage buff.
                float f40 = attackSkillInfo.paramFloat1 * GameBindings.fxDefs.get(GameState.cardSlot2).getCritDamage();
                GameUtil.addComponent(stage, GameState.cardSlot2, EffectFactory.createAddDamageBuff(f38, f40, f39));
                return;
            }
            case 43: {
                Entity entity10 = GameState.cardSlot2;
                if (entity10 == null || entity10.id == -1) {
                    return;
                }
                int i8 = attackSkillInfo.param1;
                // Each heal bomb carries paramFloat1 × the caster's companion hp, truncated to
                // long when it is pushed. All param1 bombs carry the same amount.
                float f41 = attackSkillInfo.paramFloat1 * heroState.companionStats.hp;
                for (int i9 = 0; i9 < i8; i9++) {
                    // Every bomb starts at the caster and gets a Wander aimed at card slot 2. Its
                    // own NodeStack holds one arc motion that lasts a random 0.4 to 1.3 and uses
                    // random x and y offsets from the ranges shown.
                    OffsetComponent offsetComponent14 = OffsetMapper.get(entity);
                    Entity createSpriteSized = EntityFactory.createSprite(stage, offsetComponent14.offsetX, offsetComponent14.offsetY, "sprite_heal_bomb", 139, 88, 34);
                    Wander wander = stage.obtain(Wander.class);
                    wander.target = GameState.cardSlot2;
                    createSpriteSized.add(wander);
                    NodeStack nodeStack9 = stage.obtain(NodeStack.class);
                    nodeStack9.push(ActionPools.createArcMotion(RandomUtil.randomFloatRange(0.4f, 1.3f), (float) RandomUtil.randomIntRange(-100, 100), (float) RandomUtil.randomIntRange(-200, 200), 0.0f, 7, (long) f41, (Interpolation) null));
                    createSpriteSized.add(nodeStack9);
                }
                // The launch sound plays once per cast, after the loop, even when param1 is 0.
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("launch_missile_stanley2.mp3");
                return;
            }
            case 44:
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_copy_defender.mp3");
                return;
            case 45: {
                // The delayed "skill" action is pushed only when GameUtil.pickRandomTarget finds
                // someone and no DelayedCallbackAction is already queued. It has a 0.8 delay and
                // no callback, and it resets the caster's shotCount to 0.
                Entity pickRandomTarget = GameUtil.pickRandomTarget();
                if (pickRandomTarget != null) {
                    NodeStack nodeStack10 = NodeStackMapper.get(entity);
                    if (!nodeStack10.containsId(DelayedCallbackAction.TYPE_ID)) {
                        nodeStack10.push(ActionPools.createDelayedCallbackAction(0.8f, "skill", 1.0f, null));
                        heroState.shotCount = 0;
                        return;
                    }
                    return;
                }
                return;
            }
            case 46:
                // Type 46 replaces the usual 3.0 scale with 1.0 before it animates.
                heroState.setScale(1.0f);
                GameUtil.playAnimation(entity, "skill", false, true, 1.0f);
                return;
            case 47:
                applyDelayedTrap(stage, entity, attackSkillInfo);
                return;
            case 48: {
                // The caster's group's default target is used first. When it is missing, card slot
                // 1 is used instead. Whichever entity is chosen, a random effect from its BuffList
                // is cast through SkillCastAction, but only if that list is non-empty and no
                // SkillCastAction is already on the caster's stack.
                Entity defaultTarget = GameUtil.getDefaultTarget(heroState.group);
                if (defaultTarget == null || defaultTarget.id == -1) {
                    Entity entity11 = GameState.cardSlot1;
                    if (entity11 == null || entity11.id == -1) {
                        return;
                    }
                    BuffList buffList = GameBindings.gearDefs.getSafe(entity11);
                    if (buffList.effects.size > 0) {
                        NodeStack nodeStack11 = NodeStackMapper.get(entity);
                        if (!nodeStack11.containsId(SkillCastAction.TYPE)) {
                            nodeStack11.push(ActionPools.createSkillCastAction(entity11, buffList.effects.random(), 2.0f));
                            return;
                        }
                        return;
                    }
                    return;
                }
                BuffList buffList2 = GameBindings.gearDefs.getSafe(defaultTarget);
                if (buffList2.effects.size > 0) {
                    NodeStack nodeStack12 = NodeStackMapper.get(entity);
                    if (!nodeStack12.containsId(SkillCastAction.TYPE)) {
                        nodeStack12.push(ActionPools.createSkillCastAction(defaultTarget, buffList2.effects.random(), 2.0f));
                        return;
                    }
                    return;
                }
                return;
            }
            case 201:
                applyBombDrop(stage, entity, attackSkillInfo);
                return;
            case 301:
                // The monster layer is checked only now, at cast time. launchGoddessFirebomb looks
                // for its own target again when the 0.5 delay ends and gives up quietly if none is
                // in range.
                if (GameBindings.monsterLayer.size() > 0) {
                    NodeStackMapper.get(entity).push(ActionPools.createDelayedCallbackAction(0.5f, "attack", 1.0f, new Runnable() {
                        @Override
                        public void run() {
                            launchGoddessFirebomb(stage, entity, attackSkillInfo);
                        }
                    }));
                }
                return;
            case 302:
                applyLevelScaledBlast(stage, entity, attackSkillInfo);
                return;
            case 701: {
                Entity slotEntity = GameState.cardSlot2;
                if (slotEntity != null && slotEntity.id != -1) {
                    // The rage buff gets param2, damage as a fraction (damage / 100), param1 and
                    // paramFloat1, in that order.
                    GameUtil.addComponent(stage, slotEntity, EffectFactory.createRageBuff(attackSkillInfo.param2, attackSkillInfo.damage / 100.0f, attackSkillInfo.param1, attackSkillInfo.paramFloat1));
                }
                return;
            }
            case 702: {
                PlayerProfile playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
                OffsetComponent summonerPosition = OffsetMapper.get(entity);
                // param1 picks the monster and param2 the number of copies. paramFloat1 and
                // paramFloat2 are multiplied by the monster's hpScale and dmgScale and truncated
                // to long.
                int monsterId = attackSkillInfo.param1;
                MonsterTable.MonsterInfo monsterInfo = playerProfile.monsters.getMonster(monsterId);
                int count = attackSkillInfo.param2;
                long hp = (long) (attackSkillInfo.paramFloat1 * monsterInfo.hpScale);
                long damage = (long) (attackSkillInfo.paramFloat2 * monsterInfo.dmgScale);
                // The summon sprite appears at the summoner even when count is 0. 0 % 3 is 0, so
                // that case takes the grouped path with no rounds.
                EntityFactory.createFadingSprite(stage, summonerPosition.offsetX, summonerPosition.offsetY, "sprite_summon", 227, 223, 34, 0.15f, 0.3f, 0.15f, null);
                DropSpawner dropSpawner = ServiceLocator.injector().getInstance(DropSpawner.class);
                // Counts divisible by 3 spread evenly over lanes 1 to 3. For example, 6 gives two
                // rounds and two monsters per lane, and within a round the three monsters share
                // one spawnInfo. Any other count, such as 5, gets its own spawnInfo per monster
                // and a random lane. Every x is spawnX with a random offset of -40 to 40.
                if (count % 3 == 0) {
                    // one monster per lane for each group of three
                    int groups = count / 3;
                    for (int i = 0; i < groups; i++) {
                        MonsterTable.MonsterSpawnInfo spawnInfo = dropSpawner.createItem(monsterId, hp, damage);
                        EntityFactory.createMonster(stage, RandomUtil.randomIntRange(-40, 40) + GameConfig2.spawnX, playerProfile.monsters.getMonster(monsterId), spawnInfo, 0, 1);
                        EntityFactory.createMonster(stage, RandomUtil.randomIntRange(-40, 40) + GameConfig2.spawnX, playerProfile.monsters.getMonster(monsterId), spawnInfo, 0, 2);
                        EntityFactory.createMonster(stage, RandomUtil.randomIntRange(-40, 40) + GameConfig2.spawnX, playerProfile.monsters.getMonster(monsterId), spawnInfo, 0, 3);
                    }
                    return;
                }
                for (int i = 0; i < count; i++) {
                    MonsterTable.MonsterSpawnInfo spawnInfo = dropSpawner.createItem(monsterId, hp, damage);
                    EntityFactory.createMonster(stage, RandomUtil.randomIntRange(-40, 40) + GameConfig2.spawnX, playerProfile.monsters.getMonster(monsterId), spawnInfo, 0, GameUtil.randomLane());
                }
                return;
            }
            // The swordsman's two-punch skills, cast when their cut-scene ends (BattleScene, message
            // 70), with the values DescriptionFormatter.getTwoPunchSkillDesc shows.
            case 3001: {
                // The lightning hops to the nearest monster every paramFloat2 seconds,
                // paramFloat1 / paramFloat2 times: ProgressSystem steps the tracker (message 39) and
                // BattleScene hands each step to ChainLightning.attackNearest.
                OffsetComponent from = OffsetMapper.get(entity);
                // The tracker starts at the caster's position with the two-punch damage and aims
                // at the monster layer. paramFloat1 3.0 with paramFloat2 0.5 gives 6 hops. A
                // paramFloat2 of 0 makes the division infinite or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0.
                TrackingComponent chain = TrackingMapper.get(EntityFactory.createTracker(stage, from.offsetX, from.offsetY, twoPunchDamage(attackSkillInfo), 0, GameBindings.monsterLayer));
                chain.lifetime = attackSkillInfo.paramFloat2;
                chain.groupIndex = (int) (attackSkillInfo.paramFloat1 / attackSkillInfo.paramFloat2);
                return;
            }
            case 3002: {
                // The team's shield: paramFloat1 x the swordsman's attack at the rate paramFloat2,
                // shown for param1 seconds.
                float attack = heroState.rollAttack();
                for (int i = 0, n = GameBindings.defenderLayer.size(); i < n; i++) {
                    SpellEffects.shield(stage, GameBindings.defenderLayer.get(i), (long) (attackSkillInfo.paramFloat1 * attack), attackSkillInfo.paramFloat2, attackSkillInfo.param1);
                }
                return;
            }
            case 3003: {
                // The bullet storm runs rightward from the swordsman through the monsters.
                OffsetComponent from = OffsetMapper.get(entity);
                // The storm starts 30 to the right of the swordsman at his y. It uses the
                // two-punch damage and Color.WHITE, with the monster layer as targets.
                EntityFactory.createBulletStorm(stage, 0.0f, from.offsetX + 30.0f, from.offsetY, twoPunchDamage(attackSkillInfo), 1000.0f, Color.WHITE, GameBindings.monsterLayer);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("launch_bullet_storm.mp3");
                return;
            }
            case 3004: {
                // The multi cut: his blue shadow dashes through param1 waypoints (MultiCutAction, at
                // 2000 a second: the skill's values give no speed), hitting the monsters it passes,
                // while he waits off the field (DelayedReposition) until the shadow puts him back.
                OffsetComponent from = OffsetMapper.get(entity);
                // The RenderState is used only for its width and height, which size the shadow
                // sprite to match the caster.
                RenderState size = GameBindings.shipDefs.get(entity);
                MultiCutAction cut = ActionPools.createMultiCutAction(twoPunchDamage(attackSkillInfo), 2000.0f, attackSkillInfo.param1);
                Entity shadow = EntityFactory.createSprite(stage, from.offsetX, from.offsetY, "sprite_swordman_shadow_blue", (int) size.width, (int) size.height, 34);
                NodeStack dash = stage.createComponent(NodeStack.class);
                dash.push(cut);
                shadow.addComponent(dash);
                // The shadow is placed in the "gp_spell" layer so its own NodeStack can run the
                // dash.
                GameBindings.layerSet.addToLayer(shadow, "gp_spell");
                // invincible is switched on here; this method never clears it.
                heroState.invincible = true;
                // The cut must be built before this line, because the reposition's delay is the
                // cut's path length measured from the caster's current position. The caster then
                // returns to x = GameConfig2.swordmanLimitX at lane 1's y plus 66.
                NodeStackMapper.get(entity).push(ActionPools.createDelayedReposition(cut.pathLength(from.offsetX, from.offsetY), GameConfig2.swordmanLimitX, GameUtil.getLaneY(1) + 66));
                return;
            }
            default:
                switch (attackSkillInfo.type) {
                    case 50:
                        // In range, type 50 plays the critical animation with its sound. Out of
                        // range, it sets the scale to 0.0 and does nothing else.
                        if (SkillEffects3.isInRange(entity)) {
                            GameUtil.playAnimation(entity, "attack_cri", false, true, 2.0f);
                            ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_scorpion_cri.mp3");
                            return;
                        } else {
                            heroState.setScale(0.0f);
                            return;
                        }
                    case 51:
                        GameUtil.playAnimation(entity, "attack_poison", false, true, 2.0f);
                        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_gold_wicked_strike.mp3");
                        // Event 1026 is posted on the EventBus with Color.PURPLE as its payload,
                        // after the animation and sound.
                        ServiceLocator.injector().getInstance(EventBus.class).post(1026, Color.PURPLE);
                        return;
                    case 52:
                        GameUtil.playAnimation(entity, "attack_call", false, true, 2.0f);
                        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_gold_wick_shout.mp3");
                        return;
                    case 53: {
                        NodeStack nodeStack13 = NodeStackMapper.get(entity);
                        // Only one SwordWhirl runs at a time; a cast made while one is active sets
                        // the scale to 0.0. Damage is rollDamage × damage / 100, truncated: 300
                        // with damage 150 gives 450.
                        if (!nodeStack13.containsId(SwordWhirl.typeId)) {
                            nodeStack13.push(ActionPools.createSwordWhirl(attackSkillInfo.paramFloat1, attackSkillInfo.paramFloat2, attackSkillInfo.param1, (long) (heroState.rollDamage() * attackSkillInfo.damage / 100.0f)));
                            return;
                        } else {
                            heroState.setScale(0.0f);
                            return;
                        }
                    }
                    case 54: {
                        // Type 54 differs from type 56 in one case. When slot 1 is filled but its
                        // effect list is empty, 54 returns with the scale still 3.0 while 56 sets
                        // it to 0.0. When the slot has effects, only 54 plays the shout sound.
                        Entity entity12 = GameState.cardSlot1;
                        if (entity12 == null || entity12.id == -1) {
                            heroState.setScale(0.0f);
                            return;
                        } else if (GameBindings.gearDefs.get(GameState.cardSlot1).effects.size > 0) {
                            GameUtil.playAnimation(entity, "absorb", false, true, 2.0f);
                            ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_gold_wick_shout.mp3");
                            return;
                        } else {
                            return;
                        }
                    }
                    case 55:
                        GameUtil.playAnimation(entity, "attack1", false, true, 2.0f);
                        return;
                    case 56: {
                        Entity entity13 = GameState.cardSlot1;
                        if (entity13 == null || entity13.id == -1) {
                            heroState.setScale(0.0f);
                            return;
                        } else if (GameBindings.gearDefs.get(GameState.cardSlot1).effects.size > 0) {
                            GameUtil.playAnimation(entity, "absorb", false, true, 2.0f);
                            return;
                        } else {
                            heroState.setScale(0.0f);
                            return;
                        }
                    }
                    case 57: {
                        // This scan finds the smallest value of (caster x − defender x). It is
                        // signed, so a defender to the right of the caster counts as very near.
                        // With no defenders the value stays at Float.MAX_VALUE, which selects the
                        // fallback.
                        EntityArray<Entity> entityArray7 = GameBindings.defenderLayer;
                        OffsetComponent offsetComponent15 = OffsetMapper.get(entity);
                        int count = entityArray7.size();
                        float f42 = Float.MAX_VALUE;
                        int i10 = 0;
                        while (i10 < count) {
                            Entity entity14 = entityArray7.get(i10);
                            OffsetComponent offsetComponent16 = OffsetMapper.get(entity14);
                            float f43 = offsetComponent15.offsetX;
                            float f44 = offsetComponent16.offsetX;
                            float f45 = f43 - f44;
                            if (f45 >= f42) {
                                f45 = f42;
                            }
                            i10++;
                            f42 = f45;
                        }
                        // Caster x 800 with defenders at 600 and 300 gives 200 and 500, so the
                        // minimum is 200 < 350 and "skill" plays. Otherwise selectedSkill becomes
                        // 55 and "attack1" plays instead.
                        if (f42 < 350.0f) {
                            GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                            return;
                        }
                        heroState.selectedSkill = 55;
                        GameUtil.playAnimation(entity, "attack1", false, true, 2.0f);
                        return;
                    }
                    case 58:
                    case 59:
                        GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                        return;
                    case 60: {
                        NodeStack nodeStack14 = NodeStackMapper.get(entity);
                        // Only one CasterBuffSkill may be on the stack. It gets the fixed 1.0,
                        // paramFloat1, and crit damage × damage / 100 truncated to long.
                        if (!nodeStack14.containsId(CasterBuffSkill.ID)) {
                            nodeStack14.push(ActionPools.createCasterBuffSkill(1.0f, attackSkillInfo.paramFloat1, (long) (heroState.getCritDamage() * attackSkillInfo.damage / 100.0f)));
                            return;
                        }
                        return;
                    }
                    case 61:
                        // The skeleton mage is created only while no entity carries the "tg_slow"
                        // tag. It stands at the front line plus 50, in lane 1's y plus 50, and
                        // paramFloat1 is its third value. Otherwise the scale drops to 0.0.
                        if (GameBindings.tags.find("tg_slow") == null) {
                            float f46 = attackSkillInfo.paramFloat1;
                            float f47 = GameConfig2.frontLineX + 50.0f;
                            float lanePosition6 = GameUtil.getLanePosition(1) + 50.0f;
                            Entity createSpriteEntity = EntityFactory.createSkeletonMage(stage, f47, lanePosition6, f46);
                            GameBindings.groups.add(createSpriteEntity, "gp_spell");
                            return;
                        }
                        heroState.setScale(0.0f);
                        return;
                    default:
                        switch (attackSkillInfo.type) {
                            case 601:
                            case 602:
                            case 603:
                            case 604:
                                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                                return;
                            case 605: {
                                // The missile is launched from the caster's position with crit
                                // damage × damage / 100 as its strength and the defender layer as
                                // its targets. The animation and sound follow after it.
                                long critDamage = (long) (GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.damage / 100.0f);
                                OffsetComponent offsetComponent17 = OffsetMapper.get(entity);
                                GameBindings.groups.add(UiUtils.createActionEntity(stage, ActionPools.createMissileSkill(offsetComponent17.offsetX, offsetComponent17.offsetY, critDamage, GameBindings.defenderLayer)), "gp_spell");
                                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_park_skill.mp3");
                                return;
                            }
                            case 606: {
                                GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
                                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_park_skill.mp3");
                                long critDamage2 = (long) (GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.damage / 100.0f);
                                float f48 = attackSkillInfo.paramFloat1;
                                float f49 = attackSkillInfo.paramFloat2;
                                // The fire spawn action gets paramFloat1, paramFloat2 and the same
                                // crit-based damage as type 605, and is grouped as "gp_spell".
                                GameBindings.groups.add(UiUtils.createActionEntity(stage, ActionPools.createFireSpawnSkill(f48, f49, critDamage2)), "gp_spell");
                                return;
                            }
                            default:
                                switch (attackSkillInfo.type) {
                                    case 805:
                                        // Type 805 changes nothing itself; it only asks the team
                                        // and reserve layers to refresh.
                                        UiUtils.refresh(GameBindings.teamLayer);
                                        UiUtils.refresh(GameBindings.reserveLayer);
                                        return;
                                    case 806: {
                                        Entity entity15 = GameState.cardSlot2;
                                        if (entity15 == null || entity15.id == -1) {
                                            return;
                                        }
                                        GameUtil.addComponent(stage, entity15, EffectFactory.createConfigurable(attackSkillInfo.param1, "buff_reduce_cd"));
                                        return;
                                    }
                                    case 807: {
                                        EntityArray<Entity> entityArray8 = GameBindings.defenderLayer;
                                        // The "protective" frame is looked up once and shared by
                                        // every defender. Each defender's TextEffect timer, if it
                                        // has one, is reset before its sprite is replaced.
                                        SpriteAtlas.Sprite2 findFrame = ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame("protective");
                                        int size6 = entityArray8.size();
                                        for (int i11 = 0; i11 < size6; i11++) {
                                            Entity entity16 = entityArray8.get(i11);
                                            TextEffect textEffect = (TextEffect) GameUtil.getComponent(entity16, TextEffect.ACTION_ID);
                                            if (textEffect != null) {
                                                textEffect.resetTimer();
                                            }
                                            GameUtil.setSprite(entity16, findFrame);
                                        }
                                        return;
                                    }
                                    case 808: {
                                        EntityArray<Entity> entityArray9 = GameBindings.monsterLayer;
                                        float f51 = attackSkillInfo.paramFloat1;
                                        int size7 = entityArray9.size();
                                        for (int i12 = 0; i12 < size7; i12++) {
                                            Entity entity17 = entityArray9.get(i12);
                                            // Each monster heals by its own maxHp × paramFloat1,
                                            // truncated: maxHp 5000 with 0.1 gives 500. The team
                                            // layer is refreshed once, after the whole loop.
                                            GameUtil.heal(stage, entity17, (long) (HealthMapper.get(entity17).maxHp * f51));
                                        }
                                        UiUtils.refresh(GameBindings.teamLayer);
                                        return;
                                    }
                                    case 809: {
                                        EntityArray<Entity> entityArray10 = GameBindings.monsterLayer;
                                        float f52 = attackSkillInfo.param1;
                                        float f53 = attackSkillInfo.paramFloat1;
                                        int size8 = entityArray10.size();
                                        for (int i13 = 0; i13 < size8; i13++) {
                                            // Every monster, with no range check, gets a
                                            // rage-speed buff from param1 and paramFloat1. Type
                                            // 810 does the same with a plain speed buff.
                                            GameUtil.addComponent(stage, entityArray10.get(i13), EffectFactory.createRageSpeedBuff(f52, f53));
                                        }
                                        UiUtils.refresh(GameBindings.teamLayer);
                                        return;
                                    }
                                    case 810: {
                                        EntityArray<Entity> entityArray11 = GameBindings.monsterLayer;
                                        float f54 = attackSkillInfo.param1;
                                        float f55 = attackSkillInfo.paramFloat1;
                                        int size9 = entityArray11.size();
                                        for (int i14 = 0; i14 < size9; i14++) {
                                            GameUtil.addComponent(stage, entityArray11.get(i14), EffectFactory.createSpeedBuff(f54, f55));
                                        }
                                        UiUtils.refresh(GameBindings.teamLayer);
                                        return;
                                    }
                                    default:
                                        switch (attackSkillInfo.type) {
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
                                                // Types 2101–2113 are the swordsman's skills, handled
                                                // entirely by SwordsmanSkills. Unknown types do
                                                // nothing and keep the default scale.
                                                SwordsmanSkills.applySkillEffect(stage, entity, heroState, attackSkillInfo);
                                                return;
                                            default:
                                                return;
                                        }
                                }
                        }
                }
        }
    }

    /** A two-punch skill's damage: the stage reward x damage%. */
    private static long twoPunchDamage(AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        return ServiceLocator.injector().getInstance(GameSession.class).getReward() * attackSkillInfo.damage / 100L;
    }

    private static void applyRandomAttack(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // The cast queue holds three animation names with the fixed values 1, 0.8 and 250. It is
        // pushed only when none is queued, so a new cast while one runs does nothing.
        NodeStack nodeStack = NodeStackMapper.get(entity);
        if (!nodeStack.containsId(CastQueueAction.TYPE_ID)) {
            nodeStack.push(ActionPools.createCastQueueAction(1, 0.8f, 250.0f, new String[]{"attack1", "attack2", "attack_cri"}));
        }
    }

    private static void applyHpPercentHit(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // Only one DiveStrike may be queued. Its damage is crit damage × damage / 100, truncated
        // to long.
        NodeStack nodeStack = NodeStackMapper.get(entity);
        if (!nodeStack.containsId(DiveStrike.typeId)) {
            nodeStack.push(ActionPools.createDiveStrike((long) (GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.damage / 100.0f)));
        }
    }

    private static void applyHpShield(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // The damage is rollAttack × damage / 100, truncated to long. Together with paramFloat1
        // and paramFloat2 it goes to a CannonSkill, pushed only when no cannon is already on the
        // caster's stack.
        long rollAttack = (long) (GameBindings.fxDefs.get(entity).rollAttack() * attackSkillInfo.damage / 100.0f);
        float f = attackSkillInfo.paramFloat1;
        float f2 = attackSkillInfo.paramFloat2;
        NodeStack nodeStack = NodeStackMapper.get(entity);
        if (!nodeStack.containsId(CannonSkill.typeId)) {
            nodeStack.push(ActionPools.createCannonSkill(rollAttack, f, f2));
        }
    }

    private static void applyLevelScaledBlast(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        float f = attackSkillInfo.param1;
        float f2 = attackSkillInfo.paramFloat1;
        float f3 = attackSkillInfo.param2;
        // Damage is 1.5 times the hero's base damage (getBaseCost), using integer math: a base of 7
        // gives 10.
        long damage = ServiceLocator.injector().getInstance(BattleState.class).getBaseCost() * 3L / 2L;
        // Unlike most stack pushes in this class, this one has no duplicate check, so each cast
        // adds another missile action to the caster's stack. param1, paramFloat1 and param2 are
        // passed as floats.
        NodeStackMapper.get(entity).push(ActionPools.createGoddessMissileSkill(f, f2, f3, damage, GameBindings.monsterLayer));
    }

    private static void launchGoddessFirebomb(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // This runs when the 0.5 delay of type 301 ends. With no monster in range, or no bullet
        // row for id param1, nothing is fired.
        Entity findTargetInRange2 = GameUtil.findTargetInRange2(GameBindings.monsterLayer);
        if (findTargetInRange2 == null) {
            return;
        }
        BulletTable.BulletInfo info = ServiceLocator.injector().getInstance(PlayerProfile.class).bullets.getInfo(attackSkillInfo.param1);
        if (info == null) {
            return;
        }
        OffsetComponent offsetComponent = OffsetMapper.get(findTargetInRange2);
        OffsetComponent offsetComponent2 = OffsetMapper.get(entity);
        // Missile damage is the skill's damage times twice the hero's base damage, all in long
        // arithmetic: damage 3 with base damage 50 gives 300.
        long waveDamage = ServiceLocator.injector().getInstance(BattleState.class).getBaseCost() * 2L;
        long j = attackSkillInfo.damage * waveDamage;
        Entity createMissile = EntityFactory.createMissile(stage, info, offsetComponent2.offsetX, offsetComponent2.offsetY, j, findTargetInRange2, 3);
        // The missile starts at the caster and is sent toward the target's position at launch time
        // with a move value of 0.1. It is grouped as "gp_bullet".
        WanderMapper.get(createMissile).moveTo(offsetComponent.offsetX, offsetComponent.offsetY, 0.1f);
        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_launch_goddess_firebomb.mp3");
        GameBindings.groups.add(createMissile, "gp_bullet");
        // A second voice line plays on about half the launches, picked by MathUtils.randomBoolean.
        if (MathUtils.randomBoolean()) {
            ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_goddess_attack.mp3");
        }
    }

    private static void applyGriffinAttack(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // Type 12 plays the critical animation and the griffin sound with no range check.
        GameUtil.playAnimation(entity, "attack_cri", false, true, 2.0f);
        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_griffin_attack.mp3");
    }

    private static void applyKingkongAttack(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // Out of range, nothing runs and the scale stays at 3.0. In range, performAttack is forced
        // to the critical animation, checks the range again and sets the scale to 0.1.
        if (SkillEffects3.isInRange(entity)) {
            HeroState heroState = GameBindings.fxDefs.get(entity);
            ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_kingkong_a1.mp3");
            performAttack(stage, entity, attackSkillInfo, heroState, "attack_cri");
        }
    }

    private static void applyRandomAnimation(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        String str;
        HeroState heroState = GameBindings.fxDefs.get(entity);
        // With no target, no animation is chosen. The critical chance is getBaseAttack() +
        // tempCrit, passed to RandomUtil.randomBooleanChance.
        if (heroState.target != null) {
            if (RandomUtil.randomBooleanChance(heroState.getBaseAttack() + heroState.tempCrit)) {
                str = heroState.criAnimation;
            } else {
                Array array = heroState.animations;
                str = (String) array.get(RandomUtil.randomInt(array.size - 1));
            }
            GameUtil.playAnimation(entity, str, false, true, 2.0f);
        }
    }

    private static void applyDelayedTrap(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        HeroState heroState = GameBindings.fxDefs.get(entity);
        // The scale is set to 0.0 before the target check, so it drops even when no trap is
        // placed.
        heroState.setScale(0.0f);
        if (heroState.target != null) {
            Array array = heroState.animations;
            // The fourth playAnimation argument is false here, unlike the other calls in this
            // class.
            GameUtil.playAnimation(entity, (String) array.get(RandomUtil.randomInt(array.size - 1)), false, false, 2.0f);
            OffsetComponent offsetComponent = OffsetMapper.get(entity);
            long rawDamage = (long) heroState.getRawDamage();
            RenderState renderState = GameBindings.shipDefs.get(entity);
            boolean critical;
            // The critical roll here uses getBaseAttack alone, without tempCrit. On a critical hit
            // it adds damage value × bonusAttack to the raw damage: raw 100 with a value of 80 and
            // bonus 0.5 gives 140.
            if (RandomUtil.randomBooleanChance(heroState.getBaseAttack())) {
                rawDamage = (long) (rawDamage + heroState.damage.getValue() * heroState.bonusAttack);
                critical = true;
            } else {
                critical = false;
            }
            // The bullet starts half the caster's render width plus 10 to its left. It uses the
            // bullet row param1 and carries the caster's group and the critical flag.
            EntityFactory.createBulletEntity(stage, offsetComponent.offsetX - renderState.width / 2.0f - 10.0f, offsetComponent.offsetY, ServiceLocator.injector().getInstance(PlayerProfile.class).bullets.getInfo(attackSkillInfo.param1), rawDamage, heroState.group, critical);
        }
    }

    private static void applyBombDrop(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // Out of range, neither the fire rain nor the attack happens.
        if (SkillEffects3.isInRange(entity)) {
            OffsetComponent offsetComponent = OffsetMapper.get(entity);
            float f = offsetComponent.offsetX - 100.0f;
            float f2 = offsetComponent.offsetY - 100.0f;
            HeroState heroState = GameBindings.fxDefs.get(entity);
            float f3 = GameBindings.fxDefs.get(entity).getCritDamage() * attackSkillInfo.damage / 100.0f;
            // The fire rain starts 100 left of and 100 below the caster. It gets param1,
            // paramFloat1 and crit damage × damage / 100, left as a float, and falls on the
            // defender layer.
            Entity bomb = UiUtils.createActionEntity(stage, ActionPools.createFireRainSkill(f, f2, attackSkillInfo.param1, attackSkillInfo.paramFloat1, f3, GameBindings.defenderLayer));
            GameBindings.groups.add(bomb, "gp_spell");
            performAttack(stage, entity, attackSkillInfo, heroState, "attack_cri");
        }
    }

    private static void applyArrowShot(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        String str;
        HeroState heroState = GameBindings.fxDefs.get(entity);
        // One critical roll decides both the animation and whether the damage is multiplied.
        boolean critical = RandomUtil.randomBooleanChance(heroState.getBaseAttack() + heroState.tempCrit);
        if (critical) {
            str = heroState.criAnimation;
        } else {
            Array array = heroState.animations;
            str = (String) array.get(RandomUtil.randomInt(array.size - 1));
        }
        GameUtil.playAnimation(entity, str, false, true, 1.0f);
        OffsetComponent offsetComponent = OffsetMapper.get(entity);
        Entity entity2 = heroState.target;
        // A dead target (id -1) or a missing one means no arrow is fired, but the animation above
        // has already played.
        if (entity2 != null && entity2.id != -1) {
            Entity entity3 = GameState.cardSlot1;
            // When slot 1 holds a different entity, a coin flip can send the arrow there instead.
            if (entity2 != entity3 && entity3 != null && RandomUtil.randomBoolean()) {
                entity2 = GameState.cardSlot1;
            }
            OffsetComponent offsetComponent2 = OffsetMapper.get(entity2);
            // The horizontal gap is clamped to at least 10, so targets level with the caster or to
            // its right still get a usable angle.
            float max = Math.max(10.0f, offsetComponent.offsetX - offsetComponent2.offsetX);
            float f = offsetComponent2.offsetY;
            int damage = (int) (heroState.damage.getValue() + heroState.tempDamage);
            if (critical) {
                // The critical multiplier adds 1 plus tempBonus on top of bonusAttack. For
                // base 100 with multiplier 0.5 and bonus 0, this gives 150.
                damage = (int) (damage * (heroState.bonusAttack + 1.0f + heroState.tempBonus));
            }
            float f2 = offsetComponent.offsetX;
            float f3 = offsetComponent.offsetY;
            // The launch angle comes from asin(gap × -700 / 1000000). The same -700 is passed to
            // the explode behavior below. For gaps up to about 1428.6 the argument stays in [-1,
            // 0), so the angle is negative and gets remapped: a gap of 500 gives asin(-0.35) ≈
            // -0.3576, and (3.1416 + 0.3576) / 2 ≈ 1.7496.
            float f4 = (float) Math.asin(max * -700.0f / 1000000.0f);
            if (f4 < 0.0f) {
                f4 = (3.1415927f - f4) / 2.0f;
            }
            Entity createSpriteSized = EntityFactory.createSprite(stage, f2, f3, "normal_arrow", 68, 19, 34);
            // The arrow carries a default FloatTriple and a ValueState with threshold 180. Its
            // explode behavior takes the speed 1000, the angle, the damage, -700, the target's y,
            // and whether the target is card slot 1.
            createSpriteSized.add(stage.obtain(FloatTriple.class));
            ValueState valueState = stage.obtain(ValueState.class);
            valueState.threshold = 180.0f;
            createSpriteSized.add(valueState);
            NodeStack nodeStack = stage.obtain(NodeStack.class);
            nodeStack.push(ActionPools.createExplodeBehavior(1000.0f, f4, damage, -700.0f, f, GameBindings.defenderLayer, GameState.cardSlot1 == entity2, "fx_explode1", "sfx_hit_bomb.mp3"));
            createSpriteSized.add(nodeStack);
            GameBindings.groups.add(createSpriteSized, "gp_bullet");
        }
    }

    private static void applyArrowFire(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
        HeroState heroState = GameBindings.fxDefs.get(entity);
        OffsetComponent offsetComponent = OffsetMapper.get(entity);
        Entity createSpriteSized = EntityFactory.createSprite(stage, offsetComponent.offsetX, offsetComponent.offsetY, "arrow_fire", 126, 45, 34);
        NodeStack nodeStack = stage.obtain(NodeStack.class);
        float f3 = offsetComponent.offsetX;
        // The shooter aims from the caster toward a point 400 to its left and 100 above
        // ScreenSize.height. Its damage is the caster's crit damage truncated to long, and its
        // count comes from RandomUtil.randomIntRange(3, 5).
        nodeStack.push(ActionPools.createArrowShooter(f3, offsetComponent.offsetY, f3 - 400.0f, ScreenSize.height + 100, (long) heroState.getCritDamage(), RandomUtil.randomIntRange(3, 5)));
        createSpriteSized.add(nodeStack);
        GameBindings.groups.add(createSpriteSized, "gp_spell");
        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_shoot_sky.mp3");
    }

    private static void applyRangeAttack(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        HeroState heroState = GameBindings.fxDefs.get(entity);
        EntityArray<Entity> entityArray = GameBindings.defenderLayer;
        OffsetComponent offsetComponent = OffsetMapper.get(entity);
        int count = entityArray.size();
        float f = Float.MAX_VALUE;
        int i = 0;
        // This is the same signed nearest-defender scan as type 57. With no defenders, the
        // fallback branch is taken.
        while (i < count) {
            Entity entity2 = entityArray.get(i);
            OffsetComponent offsetComponent2 = OffsetMapper.get(entity2);
            float f2 = offsetComponent.offsetX;
            float f3 = offsetComponent2.offsetX;
            float f4 = f2 - f3;
            if (f4 >= f) {
                f4 = f;
            }
            i++;
            f = f4;
        }
        if (f < 350.0f) {
            // The snowball always uses the critical formula: (cooldown value + tempDamage),
            // truncated to int, times (crit multiplier + 1).
            int damage = (int) ((int) (heroState.damage.getValue() + heroState.tempDamage) * (heroState.bonusAttack + 1.0f));
            EntityFactory.createBigSnowball(stage, offsetComponent.offsetX, offsetComponent.offsetY + 100.0f, (long) damage);
            GameUtil.playAnimation(entity, "attack_cri", false, true, 2.0f);
            return;
        }
        // Beyond 350 the skill turns into a normal attack: selectedSkill is set to 6 and the
        // random-animation path runs.
        heroState.selectedSkill = 6;
        applyRandomAnimation(stage, entity, attackSkillInfo);
    }

    private static void applyBombShot(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        // The "skill" animation plays before the target check, so it shows even when no bomb is
        // thrown.
        GameUtil.playAnimation(entity, "skill", false, true, 2.0f);
        HeroState heroState = GameBindings.fxDefs.get(entity);
        OffsetComponent offsetComponent = OffsetMapper.get(entity);
        Entity entity2 = heroState.target;
        if (entity2 != null && entity2.id != -1) {
            Entity entity3 = GameState.cardSlot1;
            // The switch to slot 1 needs that slot to be filled, with an id other than -1, and
            // different from the current target, plus a coin flip.
            if (!(entity2 == entity3 || entity3 == null || entity3.id == -1 || !RandomUtil.randomBoolean())) {
                entity2 = GameState.cardSlot1;
            }
            OffsetComponent offsetComponent2 = OffsetMapper.get(entity2);
            float max = Math.max(10.0f, offsetComponent.offsetX - offsetComponent2.offsetX);
            float f = offsetComponent2.offsetY;
            // The bomb's damage is the damage value plus tempDamage, truncated to int, with no
            // critical roll.
            int damage = (int) (heroState.damage.getValue() + heroState.tempDamage);
            float f2 = offsetComponent.offsetX - 20.0f;
            float f3 = offsetComponent.offsetY - 30.0f;
            // The angle is worked out as in applyArrowShot, but from a start point 20 left of and
            // 30 below the caster. Its FloatTriple z is set to 270.
            float f4 = (float) Math.asin(max * -700.0f / 1000000.0f);
            if (f4 < 0.0f) {
                f4 = (3.1415927f - f4) / 2.0f;
            }
            Entity createSpriteSized = EntityFactory.createSprite(stage, f2, f3, "sprite_bomb", 100, 100, 34);
            FloatTriple floatTriple = stage.obtain(FloatTriple.class);
            floatTriple.z = 270.0f;
            createSpriteSized.add(floatTriple);
            NodeStack nodeStack = stage.obtain(NodeStack.class);
            nodeStack.push(ActionPools.createExplodeBehavior(1000.0f, f4, damage, -700.0f, f, GameBindings.defenderLayer, GameState.cardSlot1 == entity2, "fx_explode1", "sfx_hit_bomb.mp3"));
            createSpriteSized.add(nodeStack);
            GameBindings.groups.add(createSpriteSized, "gp_bullet");
        }
    }

    private static void applyBangCheck(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo) {
        EntityArray<Entity> entityArray = GameBindings.defenderLayer;
        OffsetComponent offsetComponent = OffsetMapper.get(entity);
        int count = entityArray.size();
        float f = Float.MAX_VALUE;
        int i = 0;
        while (i < count) {
            Entity entity2 = entityArray.get(i);
            OffsetComponent offsetComponent2 = OffsetMapper.get(entity2);
            float f2 = offsetComponent.offsetX;
            float f3 = offsetComponent2.offsetX;
            float f4 = f2 - f3;
            if (f4 >= f) {
                f4 = f;
            }
            i++;
            f = f4;
        }
        // The "bang" animation plays only when the nearest defender's signed horizontal gap is
        // under 300; otherwise nothing happens.
        if (f < 300.0f) {
            GameUtil.playAnimation(entity, "bang", false, true, 2.0f);
        }
    }

    /**
     * Plays the caster's melee animation and always ends by setting its scale to 0.1, even when
     * out of range or when the swing is skipped. A non-null animation name is used as given; null
     * lets the method choose. heroState has to be non-null.
     */
    private static void performAttack(Stage2 stage, Entity entity, AttackSkillTable.AttackSkillInfo attackSkillInfo, HeroState heroState, String str) {
        String str2;
        if (SkillEffects3.isInRange(entity)) {
            HeroState targetState = GameBindings.fxDefs.getSafe(heroState.target);
            // The attack is skipped when the target has a positive shieldRatio. A target without
            // HeroState counts as unshielded.
            if (targetState == null || targetState.shieldRatio <= 0.0f) {
                if (str != null) {
                    str2 = str;
                } else if (heroState.shieldRatio > 0.0f ? true : RandomUtil.randomBooleanChance(heroState.getBaseAttack() + heroState.tempCrit)) {
                    str2 = heroState.criAnimation;
                } else {
                    Array array = heroState.animations;
                    str2 = (String) array.get(RandomUtil.randomInt(array.size - 1));
                }
                float f = heroState.timer;
                // A short timer makes the animation faster: 0.25 gives 4, and 0.1 gives 10, capped
                // at 8. A timer of 0.5 or more uses 2.0.
                float f2 = f < 0.5f ? Math.min(8.0f, 1.0f / f) : 2.0f;
                // For skillId 3000, a MessageEvent with id 69, carrying the skill row and the
                // chosen animation name, is dispatched. The speed then comes from
                // GameSession.getSpeedScale instead.
                if (heroState.skillId == 3000) {
                    MessageEvent create = MessageEvent.create(69);
                    create.obj1 = attackSkillInfo;
                    create.obj2 = str2;
                    stage.getSystem(EventDispatchSystem.class).dispatch(create);
                    f2 = ServiceLocator.injector().getInstance(GameSession.class).getSpeedScale();
                }
                GameUtil.playAnimation(entity, str2, false, true, f2);
                // heroState.skillSound plays only when it is set, after the animation has started.
                if (heroState.skillSound != null) {
                    ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx(heroState.skillSound);
                }
            }
        }
        heroState.setScale(0.1f);
    }
}
