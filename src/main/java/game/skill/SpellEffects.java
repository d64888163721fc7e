/*
 * Carries out hero badge skills during battle. castSpell looks the spell id up in the player's
 * hero skills and routes on the badge type to one handler, and each handler reads its tuning from
 * the badge's param1, rate1 and rate2 fields. Handlers work through shared state: the unit layers
 * in GameBindings decide who is affected, HeroState supplies rolled damage and attack or is
 * changed in place, and spawned spell actions are registered under the gp_spell group. Most
 * handlers also play a sound or show a sprite where the skill lands.
 */
package game.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.data.table.BadgeTable;
import app.data.table.BossFormationTable;
import app.util.RandomUtil;
import app.util.SecureLong;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.mappers.OffsetMapper;
import game.battle.skill.ActionPools;
import game.battle.skill.TimedBeam;
import game.skill.effect.EffectFactory;
import game.state.HeroState;
import game.state.NoOpState;

public class SpellEffects {

    public static void castSpell(Stage2 stage, Entity caster, Entity target, HeroState es, int spellid,
            BossFormationTable.BossFormationInfo stage3) {
        // An id with no badge ends the cast silently, and badge types without a case below also do
        // nothing.
        BadgeTable.Badge badge = ServiceLocator.instance().getInstance(PlayerProfile.class).heroSkills.getById(spellid);
        if (badge == null) {
            return;
        }
        switch (badge.type) {
            case 4:
                cureNearby(stage, caster, target, es, badge);
                break;
            case 6:
                slowdownField(stage, caster, target, es, badge);
                break;
            case 7:
                shieldAllies(stage, caster, target, es, badge);
                break;
            case 8:
                magicReduceDamage(stage, caster, target, es, badge);
                break;
            case 9:
                cloneHero(stage, caster, target, es, badge, stage3);
                break;
            case 14:
                dealDeepDamage(stage, caster, target, es, badge, stage3);
                break;
            case 17:/* 弹幕 */
                bulletStorm(stage, caster, target, es, badge, stage3);
                break;
            case 18:
                healNearby(stage, caster, target, es, badge, stage3);
                break;
            case 19:
                castSpellAt(stage, caster, target, es, badge, stage3);
                break;
            case 20:
                castPortal(stage, caster, target, es, badge, stage3);
                break;
            default:
                break;
        }

    }

    private static void dealDeepDamage(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        // es.damage is changed in place, so repeated casts compound: 1000 becomes 1040, then 1081,
        // since 1040 × 0.04 = 41.6 truncates to 41.
        SecureLong damage = es.damage;
        // Raises the caster's damage by 4% of its current value, truncated toward zero. For
        // example 1000 becomes 1040, while a value below 25 gains nothing.
        damage.add((long) (damage.getValue() * 0.04F));
        GameUtil.addEffect(stage, caster, EffectFactory.createFollow("fx_damage_deep", 181, 229, 10.0f, 20.0f, 0.4f, 0.4f));
        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("sfx_launch_deep_dmg.mp3");
    }

    private static void healNearby(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        // The seal and the area are centred on a unit picked from alienLayer; if that pick is the
        // caster itself, the skill does nothing.
        Entity boss = GameUtil.pickTarget(GameBindings.alienLayer);
        if (boss == caster) {
            return;
        }
        OffsetComponent offsetComponent = OffsetMapper.get(boss);

        EntityFactory.createFadingSprite(stage, offsetComponent.offsetX, offsetComponent.offsetY, "sprite_seal_red", 200, 200, 34,
                0.1f, 0.4f, 0.4f, Interpolation.pow2Out).addComponent(stage.createComponent(NoOpState.class));

        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("sfx_healing.mp3");

        EntityArray<Entity> theChosen = GameBindings.defenderLayer;
        Rectangle range = new Rectangle();
        // The box is 188 by 244.4 units, so a unit counts when it is within 94 horizontally and
        // 122.2 vertically of the centre, edges included.
        range.setSize(47 * 4, 61.1f * 4);
        range.setCenter(offsetComponent.offsetX, offsetComponent.offsetY);
        float duration = badge.param1;
        float stunTime = badge.rate1;

        // Although the area is centred on an alienLayer unit, it tests defenderLayer units, and
        // each buff's last argument scales that defender's own rolled damage by rate2, e.g. 400 ×
        // 0.5 gives 200.
        for (int i1 = 0, n1 = theChosen.size(); i1 < n1; i1++) {
            Entity defender = theChosen.get(i1);
            OffsetComponent bOffset = OffsetMapper.get(defender);
            if (range.contains(bOffset.offsetX, bOffset.offsetY)) {
                GameUtil.addEffect(stage, defender, EffectFactory.createReviveBuffEffect(duration, stunTime, 50f,
                        GameBindings.fxDefs.get(defender).rollDamage() * badge.rate2));
            }
        }
    }

    private static void castPortal(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        // param1 is stored in hundredths, so 250 gives a 2.5 duration; rate2 is negated before it
        // is passed as the speed.
        float duration = badge.param1 / 100.0f;
        float x = badge.rate1;
        float speed = -badge.rate2;
        Entity action = UiUtils.spawn(stage,
                ActionPools.createLightningStrikeAction2(GameConfig2.spawnX + 30f, 560f, duration, x, speed, GameBindings.defenderLayer));
        GameBindings.layerSet.register(action, "gp_spell");

    }

    private static void bulletStorm(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        OffsetComponent offsetComponent = OffsetMapper.get(caster);
        // param1 is a percentage of one damage roll, truncated: a roll of 800 with param1 150
        // gives 1200.
        long damage = (long) (es.rollDamage() * (badge.param1 / 100f));
        // The storm starts 30 units right of the caster and receives defenderLayer as its unit
        // list.
        EntityFactory.createBulletStorm(stage, 0f, offsetComponent.offsetX + 30f, offsetComponent.offsetY, damage,
                -1500f, Color.WHITE, GameBindings.defenderLayer);
        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("launch_bullet_storm.mp3");
    }

    private static void castSpellAt(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        OffsetComponent offsetComponent = OffsetMapper.get(caster);
        // Uses the same percentage rule as bulletStorm, but the sword rain is placed on the
        // caster's own position.
        long damage = (long) (es.rollDamage() * (badge.param1 / 100f));
        float x = offsetComponent.offsetX;
        float y = offsetComponent.offsetY;
        Entity action = UiUtils.spawn(stage, ActionPools.createSwordRain(x, y, GameBindings.defenderLayer, damage));
        GameBindings.layerSet.register(action, "gp_spell");
    }

    private static void magicReduceDamage(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge) {
        EntityArray<Entity> theChosen = GameBindings.defenderLayer;

        // Both guards return before any sprite or sound, so an empty layer or no chosen unit
        // leaves no trace.
        if (theChosen.size() == 0)
            return;

        Entity bt = GameUtil.chooseTarget(theChosen);
        if (bt == null)
            return;
        OffsetComponent offsetComponent = OffsetMapper.get(bt);

        float bvx = offsetComponent.offsetX;
        float bvy = offsetComponent.offsetY;

        EntityFactory.createFadingSprite(stage, bvx, bvy, "magic_reduce_dmg", 227, 273, 34, 0.1f, 0.4f, 0.3f, Interpolation.pow2Out)
                .addComponent(stage.createComponent(NoOpState.class));

        Rectangle range = new Rectangle();
        // The box is 1.2 times the 227 by 273 size given to the sprite above, centred on the
        // chosen unit.
        range.setSize(272.40002f, 327.6f);
        range.setCenter(bvx, bvy);
        float duration = badge.param1;
        float transition = badge.rate1;

        for (int i1 = 0, n1 = theChosen.size(); i1 < n1; i1++) {
            Entity item = theChosen.get(i1);
            OffsetComponent bOffset = OffsetMapper.get(item);
            if (range.contains(bOffset.offsetX, bOffset.offsetY)) {
                // Every defender inside the box gets buff_reduce_dmg, including the chosen unit
                // itself, since the box is centred on it.
                GameUtil.addEffect(stage, item, EffectFactory.createNamed(transition, duration, "buff_reduce_dmg"));
            }
        }
        // The sound plays once per cast, after all buffs are applied.
        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("sfx_magic_reduce_dmg.mp3");
    }

    /**
     * 在目标附近放置减速法阵
     */
    private static void slowdownField(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge) {
        // With more than three entries in holeLayer the cast is dropped, so it only goes ahead at
        // counts 0 to 3.
        int size = GameBindings.holeLayer.size();
        if (size > 3)
            return;
        // An id of -1 is treated the same as a missing target.
        if (target == null || target.id == -1)
            return;
        OffsetComponent offsetComponent = OffsetMapper.get(target);
        OffsetComponent casterOffset = OffsetMapper.get(caster);

        String name = "magic_slowdown";

        // The zone sits 50 units right of the target but uses the caster's y; the size casts
        // truncate 295.25 to 295 and 289.5 to 289.
        final Entity uiEntity = UiUtils.spawn(stage, ActionPools.createSlowZone(name, badge.param1,
                badge.rate1, badge.rate2, offsetComponent.offsetX + 50, casterOffset.offsetY, (int) (18.77f * 15.73f),
                (int) (19.3f * 15), GameBindings.defenderLayer));
        GameBindings.layerSet.register(uiEntity, "gp_spell");
        GameBindings.layerSet.register(uiEntity, "gp_hole");
    }

    private static void cloneHero(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge,
            BossFormationTable.BossFormationInfo stage3) {
        // With three or more clones already present nothing is spawned, and this return comes
        // before the pool borrow, so nothing needs freeing.
        if (GameBindings.mirrorCloneLayer.size() > 2)
            return;
        IntArray intArray = Pools.get(IntArray.class).obtain();
        // A pooled array can still hold values from an earlier user, so it is cleared before the
        // slot numbers 1, 2 and 3 are added.
        intArray.clear();
        intArray.add(1);
        intArray.add(2);
        intArray.add(3);
        for (int i = 0, size = GameBindings.mirrorCloneLayer.size(); i < size; i++) {
            final Entity mirror = GameBindings.mirrorCloneLayer.get(i);
            TimedBeam beam = (TimedBeam) GameUtil.getComponent(mirror, TimedBeam.typeId);
            // Removes each slot already taken by a clone; e.g. clones in slots 1 and 3 leave only
            // [2].
            intArray.removeValue(beam.slot);
        }
        int n = intArray.size;
        if (n > 0) {
            IntArray random = intArray;
            // index holds a free slot number from 1 to 3, read from a random position in the list.
            int index = random.get(RandomUtil.randomInt(n - 1));
            SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
            soundPlayer2.playSfx("sfx_clone_hero.mp3");
            final Entity bullet = EntityFactory.createMirrorClone(stage, index, es.companionStats.level, stage3.heroBullet,
                    badge.param1, badge.rate2, (long) es.rollDamage());
            OffsetComponent pos = OffsetMapper.get(bullet);
            EntityFactory.createEffectByName(stage, pos.offsetX + 10, pos.offsetY, "fx_clone");
        }
        // The array goes back to the pool on both paths, whether or not a clone was made.
        Pools.get(IntArray.class).free(intArray);
    }

    /**
     * 为 alienLayer 中的全部单位施加护盾
     */
    private static void shieldAllies(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge) {

        EntityArray<Entity> theChosen = GameBindings.alienLayer;
        GameUtil.findTarget(theChosen, null);

        /* 直接施行给予护甲之法，无需确定条件 */
        float attack = es.rollAttack();
        // Attack is rolled once and shared by all alien units; rate1 1.5 with a roll of 200 gives
        // each unit a 300 shield.
        for (int i1 = 0, n1 = theChosen.size(); i1 < n1; i1++) {
            shield(stage, theChosen.get(i1), (long) (badge.rate1 * attack * 1.0f), badge.rate2, badge.param1);
        }
    }

    /** Shields one unit with the given amount and rate, its buff_shield shown for duration seconds. */
    public static void shield(Stage2 stage, Entity chosen, long shield, float rate, float duration) {
        OffsetComponent pos = OffsetMapper.get(chosen);
        EntityFactory.createFadingSprite(stage, pos.offsetX, pos.offsetY, "magic_cure", 211, 266, 34, 0.1f, 0.4f, 0.4f,
                Interpolation.pow2Out).addComponent(stage.createComponent(NoOpState.class));
        HeroState state = GameBindings.fxDefs.get(chosen);
        // The shield (shieldAmount) never lowers an existing larger one. Its rate (absorbRatio), however, is always
        // overwritten.
        state.shieldAmount = Math.max(state.shieldAmount, shield);
        state.absorbRatio = rate;
        // The label floats at half the unit's ship height plus 10, e.g. 50 for height 80.
        GameUtil.addEffect(stage, chosen, EffectFactory.createText(duration, "buff_shield", 0.0f,
                GameBindings.shipDefs.get(chosen).height / 2.0f + 10.0f));
        GameUtil.highlight(chosen, 0.3f);
    }

    /**
     * 治疗目标附近的单位
     */
    private static void cureNearby(Stage2 stage, Entity caster, Entity target, HeroState es, BadgeTable.Badge badge) {
        // Candidates come from the caster's group line first and fall back to the whole alienLayer
        // when that line is empty.
        EntityArray<Entity> theChosen = GameUtil.getDenfederTargetsByLine(es.group);
        if (theChosen.size() == 0)
            theChosen = GameBindings.alienLayer;
        Entity item = GameUtil.findTarget(theChosen, null);
        if (item == null)
            return;
        OffsetComponent offsetComponent = OffsetMapper.get(item);
        float bvx = offsetComponent.offsetX;
        float bvy = offsetComponent.offsetY;
        EntityFactory.createFadingSprite(stage, bvx, bvy, "magic_cure2", 200, 200, 34, 0.1f, 0.4f, 0.4f, Interpolation.pow2Out)
                .addComponent(stage.createComponent(NoOpState.class));
        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("sfx_healing.mp3");

        // The area around the chosen unit always heals alienLayer units, even when the chosen unit
        // came from the line list.
        EntityArray<Entity> defenders = GameBindings.alienLayer;
        Rectangle range = new Rectangle();
        range.setSize(47 * 4, 61.1f * 4);
        range.setCenter(offsetComponent.offsetX, offsetComponent.offsetY);
        // The heal is a percentage of one attack roll shared by all: attack 300 with param1 40
        // heals each unit 120.
        final long v = (long) (es.rollAttack() * (badge.param1 / 100f));

        for (int i1 = 0, n1 = defenders.size(); i1 < n1; i1++) {
            Entity defender = defenders.get(i1);
            OffsetComponent bOffset = OffsetMapper.get(defender);
            if (range.contains(bOffset.offsetX, bOffset.offsetY)) {
                GameUtil.heal(stage, defender, v);
            }
        }
    }

}
