/*
 * Rolls and applies hero attack skills. upgradeSkill builds, per key, a WeightedItemPool whose
 * item weights are skill levels, topped up by item 0 so that the weights total at least 100.
 * castSkill later rolls the pool for the hero's state and passes the chosen skill's table entry to
 * applyEffect. applyEffect switches on the skill's type code and, for each handled code, spawns
 * sprites, attaches effects, heals, or sends damage events to the event dispatch system; any other
 * code does nothing. Skill data comes from the PlayerProfile that the service locator supplies
 * when the object is built.
 */
package app.assets;

import app.battle.MessageEvent;
import app.components.FloatTriple;
import app.components.HealthComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.game.system.EventDispatchSystem;
import app.util.UiUtils;
import app.util.WeightedItemPool;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.HealthMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.battle.skill.ActionPools;
import game.battle.skill.PulseAreaAction;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import game.state.MoveState;
import game.state.HeroState;
import game.state.NoOpState;

// 技能
public class SkillEffects {

    /**
     * Pools keyed by the int passed to upgradeSkill and read back by castSkill; each pool maps
     * skill ids, plus filler item 0, to weights.
     */
    IntMap<WeightedItemPool> dataTable;
    /**
     * Holds the attack skill table that turns a rolled id into its AttackSkillInfo.
     */
    PlayerProfile dataTable2;

    public SkillEffects() {
        dataTable = new IntMap<WeightedItemPool>();
        // The profile is resolved once, here, so it must already be registered with the service
        // locator before this class is constructed.
        dataTable2 = ServiceLocator.get().getInstance(PlayerProfile.class);
    }

    public void castSkill(Stage2 stage, Entity caster, Entity target, HeroState state) {
        // Nothing happens when no pool exists for this key or the pool is empty, so a hero that
        // was never upgraded casts nothing.
        WeightedItemPool pool = dataTable.get(state.skillId);
        if (pool == null || pool.getItemCount() <= 0) {
            return;
        }
        // The roll may land on item 0, the filler that rebalanceLevels adds; whenever the table
        // returns null for the rolled id, no effect is applied.
        int type = pool.roll();
        AttackSkillInfo info = dataTable2.attackSkills.getInfo(type);
        if (info != null) {
            applyEffect(stage, caster, target, info);
        }
    }

    // -------------------------------------------------------------------------
    // 升级
    // -------------------------------------------------------------------------

    public void upgradeSkill(int heroId, AttackSkillInfo info, int lv) {
        // Only category 3 skills with a level from 1 to 100 take part; anything else is ignored
        // without an error.
        if (info.category != 3 || lv <= 0 || lv > 100) {
            return;
        }
        WeightedItemPool pool = dataTable.get(heroId);
        if (pool == null) {
            pool = new WeightedItemPool();
            dataTable.put(heroId, pool);
        }

        int id = info.id;
        // The item's current range length serves as its level, and 0 is taken to mean that the
        // skill is not in the pool yet.
        int oldLv = pool.getRangeLength(id);
        // 如果没有这个技能则添加
        if (oldLv == 0) {
            pool.addItem(id, lv);
            rebalanceLevels(pool);
            return;
        }

        // A level equal to or below the current one leaves the pool untouched, so levels only ever
        // rise.
        if (lv > oldLv) {
            pool.setWeight(id, lv);
            rebalanceLevels(pool);
            return;
        }
    }

    // 0号项补足剩余权重，使总和至少为100
    private void rebalanceLevels(WeightedItemPool pool) {
        // Worked case: item 0 with weight 40 and item 7 with weight 60 total 100. After item 7
        // rises to 80 the total is 120, rest is 80, fill is 20, and item 0 drops to 20, which
        // restores a total of 100. Once the other skills total 100 or more, fill is 0, so item 0
        // is set to 0 if present and is not added if absent.
        int oldLv0 = pool.getRangeLength(0);
        int rest = pool.getTotalWeight() - oldLv0;
        int fill = Math.max(0, 100 - rest);
        if (oldLv0 > 0) {
            pool.setWeight(0, fill);
        } else if (fill > 0) {
            pool.addItem(0, fill);
        }
    }

    private void applyEffect(Stage2 stage, Entity caster, Entity target, AttackSkillInfo skill) {
        // side is the caster's companion flag and picks which layer each case treats as its
        // targets.
        HeroState HeroState1 = GameBindings.StatsMapper.get(caster);
        boolean side = HeroState1.isCompanion();
        // A null target ends the cast before any effect is applied, even for the cases that act
        // only on the caster.
        if (target == null) {
            return;
        }

        switch (skill.type) {
        case 401: {
            OffsetComponent pos2 = OffsetMapper.getOffset(target);
            float x = pos2.offsetX;
            float y = pos2.offsetY + 300.0f;
            // Damage is a percentage of the roll: a roll of 250 with skill.damage 160 gives 250 *
            // 160 / 100 = 400, truncated toward zero by the long cast. This case uses rollDamage,
            // while the other cases use rollAttack.
            long dmg = (long) (HeroState1.rollDamage() * skill.damage / 100.0f);
            // The rock sprite starts 300 units above the target, and its NodeStack moves it down
            // to the target's position carrying the damage, explosion effect and sound, with the
            // hit layer chosen by side.
            Entity rockEffect = EntityFactory.createSizedSprite(stage, x, y, "rock_stone", 128, 128, 34);
            NodeStack script = stage.createComponent(NodeStack.class);
            script.push(ActionPools.createMoveToTarget(x, y, pos2.offsetX, pos2.offsetY, dmg, 100.0f, 0.5f,
                    "fx_explode1", "sfx_explosion.mp3", side ? GameBindings.defenderLayer : GameBindings.alienLayer));
            rockEffect.addComponent(script);
            break;
        }
        case 402: {
            GameUtil.attachEffect(stage, caster, EffectFactory.createStatusToggle(skill.param1));
            break;
        }
        case 403: {
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            GameUtil.attachEffect(stage, target, EffectFactory.createFire(skill.param1, skill.paramFloat1, dmg));
            break;
        }
        case 404: {
            // The slow lasts a percentage of the caster's delay: a delay of 2.0 with param1 150
            // gives 2.0 * 1.5 = 3.0.
            float duration = HeroState1.delay * (skill.param1 / 100.0f);
            GameUtil.attachEffect(stage, target, EffectFactory.createTimeSlow(skill.param2, duration, "buff_slowdown"));
            break;
        }
        case 405: {
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);

            OffsetComponent pos = OffsetMapper.getOffset(target);
            EntityFactory.createFadingSprite(stage, pos.offsetX, pos.offsetY, "fx_lightning1", 216,
                    260, 18, 0.1f, 0.4f, null);
            // Unlike the area cases, this one adds to the group total on either side and
            // dispatches its single event at once instead of queuing it.
            GameUtil.addDamageToGroup(HeroState1.group, dmg);
            final EventDispatchSystem messageSystem = stage.getSystem(EventDispatchSystem.class);
            MessageEvent event = MessageEvent.create(4);
            event.set(caster, target, dmg, 2);
            messageSystem.dispatch(event);

            GameUtil.attachEffect(stage, target, EffectFactory.createHeroHide(0.4f));
            break;
        }
        case 406: {
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            // The heal goes to the first entity of the alien layer when side is true and of the
            // defender layer otherwise, the opposite layer from the one the damage cases pick for
            // the same side; nothing is healed when that layer is empty.
            Entity ally = side ? GameUtil.findFirstInLayer(GameBindings.alienLayer)
                    : GameUtil.findFirstInLayer(GameBindings.defenderLayer);
            if (ally != null) {
                GameUtil.healEntity(stage, ally, dmg);
            }
            GameUtil.playAnimation(caster, "skill", false, true, 2.0f);
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_healing.mp3");
            break;
        }
        case 407: {
            GameUtil.attachEffect(stage, target, EffectFactory.createPulseColor(skill.param1, 0L));
            break;
        }
        case 408: {
            final OffsetComponent pos1 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);

            float effectY = pos1.offsetY + 30;
            EntityFactory.createEffectByName(stage, pos1.offsetX, effectY, "tigrex_claw", 2.0f);
            // The second claw sprite is flipped horizontally, so the two copies form a mirrored
            // pair at the same spot.
            Entity effect2 = EntityFactory.createEffectByName(stage, pos1.offsetX, effectY, "tigrex_claw", 2.0f);
            RenderConfigComponent sprite = RenderConfigMapper.getSprite(effect2);
            sprite.flipX = true;

            final EntityArray<Entity> array;
            // A companion caster scans the whole defender layer, while any other caster scans only
            // the defender targets returned for its group's line.
            if (side) {
                array = GameBindings.defenderLayer;
            } else {
                array = GameUtil.getDenfederTargetsByLine(HeroState1.group);
            }
            final Entity invoker = caster;
            final int length = array.size();
            final EventDispatchSystem messageSystem2 = stage.getSystem(EventDispatchSystem.class);
            for (int i = 0; i < length; ++i) {
                Entity etarget = array.get(i);
                OffsetComponent pos2 = OffsetMapper.getOffset(etarget);
                float delatAngle = Math.abs(pos2.offsetX - pos1.offsetX);
                // Only horizontal distance counts: a target 250 units to the side is hit at any
                // height, while one 300 units away is not.
                if (delatAngle < 300.0f) {
                    if (!side) {
                        GameUtil.addDamageToGroup(HeroState1.group, dmg);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(invoker, etarget, dmg, 1);
                    // One event is queued for each target hit, rather than dispatched at once as
                    // in the single-target case.
                    messageSystem2.enqueue(event);
                }
            }
            break;
        }
        case 409: {
            final OffsetComponent pos1 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            EntityFactory.createFadingSprite(stage, pos1.offsetX, pos1.offsetY + 50, "holy_light", 302, 300,
                    34, 0.2f, 0.3f, Interpolation.pow2Out);
            final EntityArray<Entity> array = side ? GameBindings.defenderLayer : GameBindings.alienLayer;
            final int length = array.size();
            final Entity invoker = caster;
            final EventDispatchSystem messageSystem = stage.getSystem(EventDispatchSystem.class);
            // The rectangle is borrowed from the libGDX pool, so it must be freed after the loop
            // and not used afterwards, because the pool hands it out again.
            final Rectangle rect = Pools.obtain(Rectangle.class);
            rect.setSize(300, 540);
            // setCenter after setSize places a 300 by 540 box centred 50 units above the target,
            // spanning x from offsetX - 150 to offsetX + 150.
            rect.setCenter(pos1.offsetX, pos1.offsetY + 50);
            for (int i = 0; i < length; ++i) {
                Entity etarget = array.get(i);
                OffsetComponent pos2 = OffsetMapper.getOffset(etarget);
                if (rect.contains(pos2.offsetX, pos2.offsetY)) {
                    if (!side) {
                        GameUtil.addDamageToGroup(HeroState1.group, dmg);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(invoker, etarget, dmg, 1);
                    messageSystem.enqueue(event);
                }
            }
            Pools.free(rect);
            break;
        }
        case 410: {
            final OffsetComponent pos1 = OffsetMapper.getOffset(caster);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            // The caster heals itself by the rolled amount and shows it as red floating text such
            // as "+400"; if the caster has no health component the heal is skipped but the visuals
            // still play.
            HealthComponent stats = HealthMapper.resolveHealth(caster);
            if (stats != null) {
                stats.heal(dmg);
            }
            EntityFactory.createSpriteEntity(stage, pos1.offsetX, pos1.offsetY, "fx_redup");
            EntityFactory.createFadingSprite(stage, pos1.offsetX, pos1.offsetY, "sprite_extract", 160, 160,
                    34, 0.2f, 0.3f, 0.3f, null);
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            GameUtil.spawnFloatingText(stage, pos1.offsetX, pos1.offsetY + 30, fonts.getMainFont(), "+" + GameUtil.formatNumberShort(dmg), Color.RED);
            break;
        }
        case 411: {
            OffsetComponent pos2 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            float x = pos2.offsetX;
            float y = pos2.offsetY + 400.0f;
            // The falling sprite starts 400 units above the target, and its area action ends at
            // the target's y. The stone, ice and lava cases differ only in sprite, size, the float
            // and explosion arguments and the final int passed to createAreaSkill.
            Entity rockEffect = EntityFactory.createSizedSprite(stage, x, y, "sprite_stone", 112, 142, 34);
            NodeStack script = stage.createComponent(NodeStack.class);
            script.push(ActionPools.createAreaSkill(x, y, x, pos2.offsetY, skill.param1, 0.3f, dmg, "fx_explode1",
                    "sfx_explosion.mp3", GameBindings.defenderLayer, 1));
            rockEffect.addComponent(script);
            GameBindings.Layers.addToGroup(rockEffect, "gp_spell");
            break;
        }
        case 412: {
            OffsetComponent pos2 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            float x = pos2.offsetX;
            float y = pos2.offsetY + 400.0f;
            Entity rockEffect = EntityFactory.createSizedSprite(stage, x, y, "sprite_ice", 174, 232, 34);
            NodeStack script = stage.createComponent(NodeStack.class);
            script.push(ActionPools.createAreaSkill(x, y, x, pos2.offsetY, skill.param1, 0.3f, dmg, null,
                    "sfx_explosion.mp3", GameBindings.defenderLayer, 2));
            rockEffect.addComponent(script);
            GameBindings.Layers.addToGroup(rockEffect, "gp_spell");
            break;
        }
        case 413: {
            OffsetComponent pos2 = OffsetMapper.getOffset(target);
            float x2 = pos2.offsetX;
            float y2 = pos2.offsetY + 60.0f;
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);

            EntityFactory.createFadingSprite(stage, x2, y2, "fx_blackdragon",
                    160, 249,
                    34, 0.1f, 0.2f, 0.2f, null);

            EntityFactory.createSpriteEntity(stage, pos2.offsetX, pos2.offsetY, "barlong_explode");

            // The pulse action targets the defender layer inside a 130 by 130 box centred on (x2,
            // y2), which is 60 units above the target.
            PulseAreaAction layerAction = ActionPools.createPulseAreaAction(6, dmg, "barlong_explode",
                    "sfx_explode_short.mp3", 0.2f, 200, GameBindings.defenderLayer, true,
                    new Rectangle(x2 - 65, y2 - 65, 130, 130));

            // The action is wrapped into an actor and added to "gp_spell", the same group that the
            // falling spell sprites join.
            GameBindings.Layers.addToGroup(UiUtils.toActor(stage, layerAction), "gp_spell");

            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_cast_drop_evil.mp3");
            break;
        }
        case 414: {
            OffsetComponent pos2 = OffsetMapper.getOffset(target);
            float x = pos2.offsetX;
            float y = pos2.offsetY + 400.0f;
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            Entity rockEffect = EntityFactory.createSizedSprite(stage, x, y, "sprite_lava_fire", 200, 200, 34);
            FloatTriple pos = stage.createComponent(FloatTriple.class);
            pos.z = -180.0f;
            rockEffect.addComponent(pos);

            NodeStack script = stage.createComponent(NodeStack.class);
            script.push(ActionPools.createAreaSkill(x, y, x, pos2.offsetY, skill.param1, 0.5f, dmg, null,
                    "sfx_explosion.mp3", GameBindings.defenderLayer, 3));
            rockEffect.addComponent(script);
            GameBindings.Layers.addToGroup(rockEffect, "gp_spell");
            break;
        }
        case 415: {
            OffsetComponent pos1 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);
            float effectY = pos1.offsetY - 30;
            float dist = skill.param1;
            float slowRate = skill.param2;
            Entity effect = EntityFactory.createFadingSprite(stage, pos1.offsetX, effectY, "park_area", 150, 63,
                    34, 0.2f, 0.2f, null);
            RenderConfigComponent sprite = RenderConfigMapper.getSprite(effect);
            sprite.setTint(Color.PINK);
            NoOpState script = stage.createComponent(NoOpState.class);
            MoveState fsm = stage.createComponent(MoveState.class);
            fsm.phase = 6;
            fsm.distance = 3.0f;
            effect.addComponent(script);
            effect.addComponent(fsm);
            GameBindings.Layers.addToGroup(effect, "gp_spell");

            final EntityArray<Entity> array;
            if (side) {
                array = GameBindings.defenderLayer;
            } else {
                array = GameUtil.getDenfederTargetsByLine(HeroState1.group);
            }
            final Entity invoker = caster;
            final int length = array.size();
            final EventDispatchSystem messageSystem2 = stage.getSystem(EventDispatchSystem.class);
            for (int i = 0; i < length; ++i) {
                Entity etarget = array.get(i);
                OffsetComponent pos2 = OffsetMapper.getOffset(etarget);
                float deltaDist = Math.abs(pos2.offsetX - pos1.offsetX);
                // Here param1 sets the horizontal reach instead of a fixed 300, and each target
                // hit is also slowed using param2.
                if (deltaDist < dist) {
                    if (!side) {
                        GameUtil.addDamageToGroup(HeroState1.group, dmg);
                    }
                    GameUtil.applySlow(stage, etarget, slowRate, 0.05f);
                    MessageEvent event = MessageEvent.create(4);
                    event.set(invoker, etarget, dmg, 1);
                    messageSystem2.enqueue(event);
                }
            }
            break;
        }
        case 416: {
            final OffsetComponent pos1 = OffsetMapper.getOffset(target);
            long dmg = (long) (HeroState1.rollAttack() * skill.damage / 100.0f);

            float effectY = pos1.offsetY - 20;
            float duration = skill.paramFloat1;
            EntityFactory.createFadingSprite(stage, pos1.offsetX, effectY, "silver_claw", 243, 262,
                    34, 0.0f, 0.15f, 0.05f, null);
            Entity effect2 = EntityFactory.createFadingSprite(stage, pos1.offsetX, effectY, "silver_claw", 243, 262,
                    34, 0.0f, 0.15f, 0.05f, null);
            RenderConfigComponent sprite2 = RenderConfigMapper.getSprite(effect2);
            sprite2.loop = true;

            final EntityArray<Entity> array;
            if (side) {
                array = GameBindings.defenderLayer;
            } else {
                array = GameUtil.getDenfederTargetsByLine(HeroState1.group);
            }
            final Entity invoker = caster;
            final int length = array.size();
            final EventDispatchSystem messageSystem2 = stage.getSystem(EventDispatchSystem.class);
            for (int i = 0; i < length; ++i) {
                Entity etarget = array.get(i);
                OffsetComponent pos2 = OffsetMapper.getOffset(etarget);
                float delatAngle = Math.abs(pos2.offsetX - pos1.offsetX);
                if (delatAngle < 300.0f) {
                    if (!side) {
                        GameUtil.addDamageToGroup(HeroState1.group, dmg);
                    }
                    MessageEvent event = MessageEvent.create(4);
                    event.set(invoker, etarget, dmg, 1);
                    messageSystem2.enqueue(event);
                    // When paramFloat1 is above zero, each target hit is also knocked back for
                    // that duration with a force of half its height, for example 60 for a height
                    // of 120.
                    if (duration > 0.0f) {
                        float force = GameBindings.SizeMapper.get(etarget).height / 2.0f;
                        GameUtil.applyKnockback(stage, etarget, duration, 0.0f, force);
                    }
                }
            }
            break;
        }
        case 417: {
            // Draws another skill id from a shared reward table and applies it with the same
            // caster and target; if that draw lands on type 417 again, the method recurses once
            // more.
            int newSkill = GameConfig2.rewardTableD.roll();
            AttackSkillInfo newSkill2 = dataTable2.attackSkills.getInfo(newSkill);
            applyEffect(stage, caster, target, newSkill2);
            break;
        }
        default:
            break;
        }
    }
}
