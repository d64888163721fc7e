/*
 * Applies level-up effects to battle entities. Each entry is recorded once on the entity's
 * BuffList, and a per-id Action2 from EffectFactory is attached through GameUtil.attachSkill.
 * Orbiting effects are then renumbered, and a one-off area effect fires around the entity. The
 * area effects read positions through Components.rMapper and spawn step actions, fading sprites
 * and sounds on the "gp_spell" layer. findEffect returns a recorded entry by id.
 */
package game.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.components.EffectList;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.scene.action.Action2;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.battle.skill.ActionPools;
import game.skill.effect.EffectFactory;
import game.skill.effect.OrbitSkill;
import game.state.BuffList;
import game.state.HeroState;
import game.state.NoOpState;

import java.util.Iterator;

public class SpellEffects2 {

    /**
     * Runs activate on playerCard for each id in BattleState.activeIds that has an entry in
     * playerService.orbs; other ids are skipped.
     */
    public static void applySkills(ecs.Stage2 s, ecs.Entity playerCard, PlayerProfile playerService) {
        BattleState battle = ServiceLocator.injector().getInstance(BattleState.class);
        IntArray skillActives = battle.activeIds;
        for (int i = 0; i < skillActives.size; i++) {
            int id = skillActives.get(i);
            LevelUpEntry con = playerService.orbs.findById(id);
            if (con != null) {
                activate(s, playerCard, con);
            }
        }
    }

    /**
     * Each applyTypeN helper builds one Action2 from the entry with its own factory method,
     * attaches it to the entity and returns true.
     */
    private static boolean applyType3(ecs.Stage2 s, ecs.Entity playerCard, LevelUpEntry config) {
        Action2 skillEntity = EffectFactory.createPercentHeal(config);
        GameUtil.attachSkill(s, playerCard, skillEntity);
        return true;
    }

    private static boolean applyType6(ecs.Stage2 s, ecs.Entity playerCard, LevelUpEntry config) {
        Action2 skillEntity = EffectFactory.createStaticOrbit(config);
        GameUtil.attachSkill(s, playerCard, skillEntity);
        return true;
    }

    private static boolean applyType5(ecs.Stage2 s, ecs.Entity playerCard, LevelUpEntry config) {
        Action2 skillEntity = EffectFactory.createRegenBoost(config);
        GameUtil.attachSkill(s, playerCard, skillEntity);
        return true;
    }

    private static boolean applyType2(ecs.Stage2 s, ecs.Entity e, LevelUpEntry config) {
        Action2 skillEntity = EffectFactory.createEnergyOrbit(config);
        GameUtil.attachSkill(s, e, skillEntity);
        return true;
    }

    private static boolean applyType1(ecs.Stage2 s, ecs.Entity e, LevelUpEntry config) {
        Action2 skillEntity = EffectFactory.createPeriodicHeal(config);
        GameUtil.attachSkill(s, e, skillEntity);
        return true;
    }

    /**
     * Returns false when the entity has no BuffList, or when this same entry object is already
     * recorded (contains compares by identity). Otherwise it records the entry before dispatching,
     * so an entry with an unhandled id is still recorded and refused on later calls, even though
     * this call returns false.
     */
    public static boolean activate(ecs.Stage2 s, ecs.Entity towerEntity, LevelUpEntry config) {
        BuffList stats = GameBindings.gearDefs.b(towerEntity);
        if (stats == null) {
            return false;
        }

        // Check if already applied
        if (stats.effects.contains(config, true)) {
            return false;
        }
        stats.effects.add(config);

        boolean isApplied = false;

        // 技能类型处理器映射
        switch (config.id) {
            case 1:
                isApplied = applyType1(s, towerEntity, config);
                break;
            case 2:
                isApplied = applyType2(s, towerEntity, config);
                break;
            case 3:
                isApplied = applyType3(s, towerEntity, config);
                break;
            // Before the stat effect is attached, the card is prepared: the primary slot through
            // preparePrimaryCard, any other entity through prepareCard.
            case 4:
                if(towerEntity == GameState.cardSlot1){
                    GameUtil.preparePrimaryCard();
                }else{
                    GameUtil.prepareCard(towerEntity);
                }
                isApplied = applyType4(s, towerEntity, config);
                break;
            case 5:
                isApplied = applyType5(s, towerEntity, config);
                break;
            case 6:
                isApplied = applyType6(s, towerEntity, config);
                break;
            default:
                break;
        }

        // This runs for every newly recorded entry, unknown ids included. Orbit indices are
        // refreshed after the new attachment, and then the area effect fires.
        renumberChildren(towerEntity);
        applyEffects(s, towerEntity, config);

        return isApplied;
    }

    /**
     * Does nothing for the primary card slot, while GameState.flagV is set, or when the card has
     * no HeroState or is a monster. Each case reads its range and strength from the entry's
     * currentAttachParam and currentAttachParamf.
     */
    public static void applyEffects(ecs.Stage2 s, ecs.Entity card, LevelUpEntry entry) {
        if (GameState.cardSlot1 == card || GameState.flagV) return;
        HeroState ownerComp = GameBindings.fxDefs.b(card);
        if (ownerComp == null || ownerComp.isMonster()) return;
        int playerSide = ownerComp.group;
        
        switch (entry.id) {
	        case 1: {
	            // 对范围内的防守单位施加效果
	            OffsetComponent from = Components.rMapper.a(card);
	            ecs.utils.EntityArray<ecs.Entity> balls = GameBindings.defenderLayer;
	            float accelerationRange = entry.currentAttachParam();
	            // Squared distances are compared, so no square root is needed. With a range of
	            // 300, the threshold is 90000: a defender 299 away is affected, one exactly 300
	            // away is not.
	            float rangeSq = accelerationRange * accelerationRange;
	            float accelerationBonus = entry.currentAttachParamf();
	
	            for (int i = 0, n = balls.size(); i < n; i++) {
	                ecs.Entity ball = balls.get(i);
	
	                OffsetComponent to = Components.rMapper.a(ball);
	
	                float distSq = Vector2.dst2(from.offsetX, from.offsetY, to.offsetX, to.offsetY);
	                if (distSq < rangeSq) {
	                    Action2 spellEffect = EffectFactory.createCure(8.2f, accelerationBonus, 1);
	                    GameUtil.attachSkill(s, ball, spellEffect);
	                }
	            }
	
	            // charge102
	            ecs.Entity animationEntity = EntityFactory.createFadingSprite(s, from.offsetX, from.offsetY, "charge102", 233, 221, 34, 0.2f, 0.4f, 0.3f, null);
	            animationEntity.a(s.a(NoOpState.class));
	            GameBindings.layerSet.a(animationEntity, "gp_spell");
	            
	            SoundPlayer2 sound = ServiceLocator.injector().getInstance(SoundPlayer2.class);
				sound.playSfx("sfx_healing.mp3");
				
	            break;
	        }
	        case 2: {
	            // 对矩形范围内的防守单位施加效果
	            Rectangle bounds = Pools.obtain(Rectangle.class);
	            float spawnSkillRange = entry.currentAttachParamf();
	            float removeRange = entry.currentAttachParam();
	            OffsetComponent from = Components.rMapper.a(card);
	            ecs.utils.EntityArray<ecs.Entity> defenderLayer = GameBindings.defenderLayer;
	            // 检查碰撞距离
	            float dd = 150 * 2;
	            // Width and height must be set before setCenter, which places the corner using
	            // them. The result is a 300-unit square centred on the card, and each defender
	            // position is tested against it.
	            bounds.width = dd;
	            bounds.height = dd;
	            bounds.setCenter(from.offsetX, from.offsetY);
	
	            for (int i = 0, n = defenderLayer.size(); i < n; i++) {
	                ecs.Entity ball = defenderLayer.get(i);
	                OffsetComponent to = Components.rMapper.a(ball);
	                if (bounds.contains(to.offsetX, to.offsetY)) {
	                    // The float param is passed first and the int param second.
	                    Action2 action = EffectFactory.createSpeedBuff(spawnSkillRange, removeRange);
	                    GameUtil.attachSkill(s, ball, action);
	                }
	            }
	
	            Pools.free(bounds);
	            break;
	        }
	        case 3: {
	            float half = entry.currentAttachParam() / 2;
	            float modifier = entry.currentAttachParamf();
	
	            OffsetComponent offset = Components.rMapper.a(card);
	            // The wall is param units wide, centred 50 to the right of the card. Example:
	            // param 400 at x 100 gives -50 to 350.
	            float leftBound = offset.offsetX - half + 50;
	            float rightBound = offset.offsetX + half + 50;
	
	            BattleState battle = ServiceLocator.injector().getInstance(BattleState.class);
	            long baseCost = battle.getBaseCost();
	            // The wall's value is the battle's base cost times the modifier, truncated to
	            // long.
	            long priceOffset = (long)(baseCost * modifier);
	            app.scene.action.StepAction wall = ActionPools.createFireWall(leftBound, rightBound, 8, priceOffset, GameBindings.alienLayer, false);
	            ecs.Entity fx = UiUtils.spawn(s, wall);
	            GameBindings.layerSet.a(fx, "gp_spell");
	            
	            SoundPlayer2 sound = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                sound.playSfx("sfx_bounce_monster.mp3");
                
	            break;
	        }
	        case 4: {
	            OffsetComponent target = Components.rMapper.a(card);
	            ecs.utils.EntityArray<ecs.Entity> targetLayer = GameUtil.getTargetLayer(playerSide);
	            // Rocks fall from 400 above the card down to its y, 50 to the right, repeat times.
	            // Damage is rollAttack times the modifier, truncated. This is the only case that
	            // targets by the owner's side, through GameUtil.getTargetLayer.
	            int repeat = entry.currentAttachParam();
	            float modifier = entry.currentAttachParamf();
	            float explodeX = target.offsetX + 50;
	            float explodeY = target.offsetY;

	            long explodeDmg = (long)(ownerComp.rollAttack() * modifier);
	            app.scene.action.StepAction rain = ActionPools.createStoneRainSpawner(explodeX, explodeY + 400, explodeY, 200, 0.2f, repeat, explodeDmg, targetLayer);
	            ecs.Entity spellEffect = UiUtils.spawn(s, rain);
	            GameBindings.layerSet.a(spellEffect, "gp_spell");
	            break;
	        }
	        case 5: {
	            float bossSkillRange = entry.currentAttachParam();
	            float bossSkillImpulse = entry.currentAttachParamf();
	
	            OffsetComponent from = Components.rMapper.a(card);
	            float explodeX = from.offsetX;
	            float explodeY = from.offsetY;
	            // The seal is centred on the card and acts on defenderLayer, with impulse and
	            // range taken from the entry.
	            app.scene.action.StepAction seal = ActionPools.createShieldSeal(explodeX, explodeY, 586.5f, 800 * 0.33f, bossSkillImpulse, bossSkillRange, GameBindings.defenderLayer);
	            ecs.Entity explodeEntity = UiUtils.spawn(s, seal);
	            GameBindings.layerSet.a(explodeEntity, "gp_spell");
	            
	            SoundPlayer2 sound = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                sound.playSfx("strange_wave.mp3");
                
	            break;
	        }
	        case 6: {
	            OffsetComponent offset = Components.rMapper.a(card);
	            // The integer param is read as hundredths, so 150 becomes 1.5.
	            float spellSkillRange = entry.currentAttachParam() / 100.0f;
	            float spellSkillImpulse = entry.currentAttachParamf();
	            ecs.utils.EntityArray<ecs.Entity> balls = GameBindings.defenderLayer;
	            // 固定搜索半径 200 的平方
	            float searchRange2 = 40000.0f;
	            // The search radius is a fixed 200 whatever the entry says; only the buff strength
	            // comes from the entry.
	            for (int i = 0, n = balls.size(); i < n; i++) {
	                ecs.Entity ball = balls.get(i);
	                OffsetComponent entityOffset = Components.rMapper.a(ball);
	                float distSq = Vector2.dst2(offset.offsetX, offset.offsetY, entityOffset.offsetX, entityOffset.offsetY);
	
	                if (distSq < searchRange2) {
	                    Action2 evolveSpell = EffectFactory.createAddDamageBuffSkill(spellSkillRange, spellSkillImpulse, 10.0f);
	                    GameUtil.attachSkill(s, ball, evolveSpell);
	                }
	            }
	
	            ecs.Entity animationEntity = EntityFactory.createFadingSprite(s, offset.offsetX, offset.offsetY, "sprite_circle2", 246, 246, 34, 0.2f, 0.4f, 0.3f, null);
	            RenderConfigComponent s2d = Components.sMapper.a(animationEntity);
	            s2d.setTint(Color.RED);
	            animationEntity.a(s.a(NoOpState.class));
	            GameBindings.layerSet.a(animationEntity, "gp_spell");
	            
	            SoundPlayer2 sound = ServiceLocator.injector().getInstance(SoundPlayer2.class);
                sound.playSfx("strange_wave.mp3");
	            break;
	        }
        }
    }

    /**
     * Gives each OrbitSkill in the entity's EffectList a 1-based index in list order, and other
     * effects do not use up an index. Example: [orbit, heal, orbit] gets 1 and 2. Returns at once
     * when the entity or its list is null.
     */
    public static void renumberChildren(ecs.Entity e) {
        if (e == null) return;

        EffectList effectList = Components.eMapper.b(e);
        if (effectList == null) return;

        int count = 1;
        Iterator<Action2> it = effectList.getEffects().iterator();
        while (it.hasNext()) {
            Action2 skill = it.next();
            if (skill instanceof OrbitSkill) {
                OrbitSkill child = (OrbitSkill) skill;
                child.setOrbitMode(count);
                count++;
            }
        }
    }

    /**
     * Returns the first recorded entry whose id equals kind, or null when the entity has no
     * BuffList or nothing matches.
     */
    public static LevelUpEntry findEffect(ecs.Entity towerEntity, int kind) {
        BuffList stats = GameBindings.gearDefs.b(towerEntity);
        if (stats != null) {
            for (int i = 0, n = stats.effects.size; i < n; i++) {
                LevelUpEntry config = stats.effects.get(i);
                if (config.id == kind) {
                    return config;
                }
            }
        }

        return null;
    }

    private static boolean applyType4(ecs.Stage2 s, ecs.Entity playerCard, LevelUpEntry config) {
        Action2 guideAppear = EffectFactory.createExtraStat(config);
        GameUtil.attachSkill(s, playerCard, guideAppear);
        return true;
    }

}
