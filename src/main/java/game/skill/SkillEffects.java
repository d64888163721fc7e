/*
 * Static helpers that turn buff table entries into battle effects. applyEffect runs once per buff:
 * types 3 and 4 drop pickup entities. Types 5 to 9 register a delayed action with BattleState,
 * keyed by the buff type, and attach a decoration sprite to the defenders or to the hero in
 * cardSlot1. tickEffects runs each frame over those registered keys and applies the continuous
 * part: healing, stat boosts, energy gain or progress counter advance. removeEffect deletes the
 * decorations that applyEffect attached, looking them up by the same sprite key.
 */
package game.skill;

import app.artifact.BattleState;
import app.artifact.ProgressCounter;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.components.HealthComponent;
import app.components.KeyedComponentMap;
import app.components.OffsetComponent;
import app.data.sprite.SpriteAtlas;
import app.data.table.BuffTable;
import app.data.table.SpriteTable;
import app.util.RandomUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.kusoman.game.core.Components;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.state.ActorFlags;
import game.state.HeroState;
import game.state.RenderState;

public class SkillEffects {
    public static void applyEffect(Stage2 stage, BuffTable.Buff b) {
        BattleState battle = ServiceLocator.injector().getInstance(BattleState.class);
        // Pickups spawn at the point held in battle.bonusSpeed and battle.delay, read once before
        // the switch.
        float _x = battle.bonusSpeed;
        float _y = battle.delay;
        switch (b.type) {
            case 3: {
                // The drop count is a random number in the range from param1 to param2.
                int c = RandomUtil.randomIntRange(b.param1, b.param2);
                SpriteTable.SpriteInfo t;
                PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
                // foreignLand picks which item entries the drops use: 1007 instead of 1001 here,
                // and 1009 instead of 1002 for type 4.
                if (profile.playerData.foreignLand) {
                    t = profile.items.getById(1007);
                } else {
                    t = profile.items.getById(1001);
                }
                for (int i = 0; i < c; i++) {
                    EntityFactory.createPickupEntity(stage, _x, _y, t, true);
                }
            }
            break;
            case 4: {
                SpriteTable.SpriteInfo t;
                PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
                if (profile.playerData.foreignLand) {
                    t = profile.items.getById(1009);
                } else {
                    t = profile.items.getById(1002);
                }
                // Type 4 drops exactly param1 pickups; zero or a negative value drops none.
                for (int i = 0; i < b.param1; i++) {
                    // Apart from count and item, passing false here instead of true is the only
                    // difference from type 3 pickups.
                    EntityFactory.createPickupEntity(stage, _x, _y, t, false);
                }
            }
            break;
            case 5: {
                PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
                // Type 5 registers its delayed action with param1, while types 6 to 9 use param2.
                battle.scheduleDelay(5, b.param1);
                SpriteAtlas.Sprite2 sprite = profile.decorators.findFrame(b.spriteId);
                EntityArray defenders = GameBindings.defenderLayer;
                for (int i = 0, s = defenders.size(); i < s; i++) {
                    Entity entity = (Entity) defenders.get(i);
                    KeyedComponentMap mpc = Components.decoratorMapper.get(entity);
                    // The decorator map is keyed by sprite, so reapplying the buff does not stack
                    // a second decoration on an entity that already has one.
                    if (!mpc.containsKey(sprite)) {
                        RenderState gmc = GameBindings.shipDefs.get(entity);
                        // The decoration sits 10 units above half the entity's height.
                        Entity eff = EntityFactory.createDecoration(stage, sprite, entity, 0, (gmc.height / 2) + 10, -1, -1);
                        mpc.put(sprite, eff);
                    }
                }
            }
            break;
            case 6: {
                PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
                battle.scheduleDelay(6, b.param2);
                EntityArray defenders = GameBindings.defenderLayer;
                SpriteAtlas.Sprite2 sprite = profile.decorators.findFrame(b.spriteId);
                for (int i = 0, s = defenders.size(); i < s; i++) {
                    Entity entity = (Entity) defenders.get(i);
                    OffsetComponent pc = Components.offsetMapper.get(entity);
                    // The heal flash is created on every defender each time the buff is applied,
                    // unlike the decoration.
                    EntityFactory.createSpriteEntity(stage, pc.offsetX, pc.offsetY, "fx_heal");
                    KeyedComponentMap mpc = Components.decoratorMapper.get(entity);
                    if (!mpc.containsKey(sprite)) {
                        RenderState gmc = GameBindings.shipDefs.get(entity);
                        Entity eff = EntityFactory.createDecoration(stage, sprite, entity, 0, (gmc.height / 2) + 10, -1, -1);
                        mpc.put(sprite, eff);
                    }
                }
                SoundPlayer2 soundPlayer2 = di.ServiceLocator.injector().getInstance(SoundPlayer2.class);
                soundPlayer2.playSfx("sfx_healing.mp3");
            }
            break;
            case 7: {
                Entity hero = GameState.cardSlot1;
                // This break leaves the switch, so without a live hero nothing is scheduled and no
                // decoration appears.
                if (hero == null || hero.id == -1) {
                    break;
                }
                battle.scheduleDelay(7, b.param2);
                SpriteAtlas.Sprite2 sprite = di.ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame(b.spriteId);
                KeyedComponentMap mpc = Components.decoratorMapper.get(GameState.cardSlot1);
                {
                    if (!mpc.containsKey(sprite)) {
                        RenderState gmc = GameBindings.shipDefs.get(GameState.cardSlot1);
                        // Hero decorations sit 50 above half height, higher than the 10 used for
                        // defenders.
                        float yOffset = (gmc.height / 2) + 50;
                        Entity eff = EntityFactory.createDecoration(stage, sprite, GameState.cardSlot1, 0, yOffset, -1, -1);
                        mpc.put(sprite, eff);
                    }
                }
            }
            break;
            case 8: {
                Entity hero = GameState.cardSlot1;
                if (hero == null || hero.id == -1) {
                    break;
                }
                battle.scheduleDelay(8, b.param2);
                OffsetComponent pc = Components.offsetMapper.get(GameState.cardSlot1);
                EntityFactory.createSpriteEntity(stage, pc.offsetX, pc.offsetY, "fx_heal");
                SpriteAtlas.Sprite2 sprite = di.ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame(b.spriteId);
                KeyedComponentMap mpc = Components.decoratorMapper.get(GameState.cardSlot1);
                if (!mpc.containsKey(sprite)) {
                    RenderState gmc = GameBindings.shipDefs.get(GameState.cardSlot1);
                    float yOffset = (gmc.height / 2) + 50;
                    Entity eff = EntityFactory.createDecoration(stage, sprite, GameState.cardSlot1, 0, yOffset, -1, -1);
                    mpc.put(sprite, eff);
                }
                SoundPlayer2 soundPlayer2 = di.ServiceLocator.injector().getInstance(SoundPlayer2.class);
                soundPlayer2.playSfx("sfx_healing.mp3");
            }
            break;
            case 9: {
                battle.scheduleDelay(9, b.param2);
                EntityArray defenders = GameBindings.defenderLayer;
                SpriteAtlas.Sprite2 sprite = di.ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame(b.spriteId);
                for (int i = 0, s = defenders.size(); i < s; i++) {
                    Entity entity = (Entity) defenders.get(i);
                    KeyedComponentMap mpc = Components.decoratorMapper.get(entity);
                    if (!mpc.containsKey(sprite)) {
                        RenderState gmc = GameBindings.shipDefs.get(entity);
                        Entity eff = EntityFactory.createDecoration(stage, sprite, entity, 0, (gmc.height / 2) + 10, -1, -1);
                        mpc.put(sprite, eff);
                    }
                }
            }
            break;
        }
    }

    public static void removeEffect(Stage2 stage, BuffTable.Buff b) {
        // Types 3 and 4 attach no decoration, so they have nothing to remove here.
        switch (b.type) {
            case 9:
            case 6:
            case 5: {

                SpriteAtlas.Sprite2 sprite = di.ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame(b.spriteId);
                EntityArray defenders = GameBindings.defenderLayer;
                for (int i = 0, s = defenders.size(); i < s; i++) {
                    Entity entity = (Entity) defenders.get(i);
                    KeyedComponentMap mpc = Components.decoratorMapper.get(entity);
                    // Removes the decoration under the same sprite key that applyEffect stored.
                    mpc.removeKey(sprite);
                }
            }
            break;
            case 7:
            case 8: {
                SpriteAtlas.Sprite2 sprite = di.ServiceLocator.injector().getInstance(PlayerProfile.class).decorators.findFrame(b.spriteId);
                // With no hero there is no map to look in, so removal is skipped.
                if (GameState.cardSlot1 != null) {
                    KeyedComponentMap mpc = Components.decoratorMapper.get(GameState.cardSlot1);
                    mpc.removeKey(sprite);
                }
                break;
            }
        }
    }

    public static void tickEffects(Stage2 stage) {
        BattleState battle = di.ServiceLocator.injector().getInstance(BattleState.class);
        PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
        // The keys are the buff types passed to scheduleDelay in applyEffect; each key is used
        // both as the switch value and as the buff id looked up in magicBubbles.
        IntFloatMap.Keys keys = battle.delayedActions.keys();
        EventBus bus = di.ServiceLocator.injector().getInstance(EventBus.class);
        while (keys.hasNext) {
            int id = keys.next();
            BuffTable.Buff buff2 = profile.magicBubbles.getById(id);
            switch (id) {
                case 6: {
                    EntityArray defenders = GameBindings.defenderLayer;
                    // Fraction of max HP healed per second is param1 / (param2 × 100). Example:
                    // param1 30 and param2 10 give 0.03, so a 1000 HP defender gains 30 HP per
                    // second, about 0.5 per frame at 60 fps.
                    float rate1 = buff2.param1 / (float) (buff2.param2 * 100f);
                    for (int i = 0, s = defenders.size(); i < s; i++) {
                        Entity entity = (Entity) defenders.get(i);
                        HealthComponent pc = Components.healthMapper.get(entity);
                        pc.heal(pc.maxHp * rate1 * stage.delta);
                    }
                    // Event 1027 is posted once per frame, after the healing loop.
                    bus.post(1027, null);
                }
                break;
                case 5: {
                    EntityArray defenders = GameBindings.defenderLayer;
                    float rate1 = buff2.rate1;
                    float rate2 = buff2.rate2;
                    int range = buff2.param2;
                    for (int i = 0, s = defenders.size(); i < s; i++) {
                        Entity entity = (Entity) defenders.get(i);
                        HeroState gmc = GameBindings.fxDefs.get(entity);
                        // Damage and range are added every tick without frame time, while speed
                        // grows by rate2 per second.
                        gmc.tempDamage += gmc.damage.getValue() * rate1;
                        gmc.tempSpeed += stage.delta * rate2;
                        gmc.tempRange += range;
                    }
                }
                break;
                case 8: {
                    if (GameState.cardSlot1 != null) {
                        HealthComponent pc = Components.healthMapper.get(GameState.cardSlot1);
                        // The same per second fraction as type 6, applied to the hero only.
                        // Example: param1 20 and param2 5 give 0.04 of max HP per second.
                        pc.heal(pc.maxHp * buff2.param1 / (buff2.param2 * 100f) * stage.delta);
                        bus.post(1027, null);
                    }
                }
                break;
                case 7: {
                    if (GameState.cardSlot1 != null) {
                        ActorFlags mmc = GameBindings.cardDefs.get(GameState.cardSlot1);
                        // Energy grows by param1 percent of maxEnergy every tick, not scaled by
                        // frame time. Example: param1 5 and maxEnergy 200 add 10 per tick.
                        mmc.energy += (mmc.maxEnergy * buff2.param1 / 100f);
                    }
                }
                break;
                case 9: {
                    // Each counter advances by target / param2 per second, so from 0 it reaches
                    // its target after param2 seconds. Example: param2 4 and delta 0.016 advance
                    // 0.4% of target per frame.
                    float mul = 1.0f / buff2.param2 * stage.delta;
                    Array<ProgressCounter> progressCounters = battle.progressList;
                    for (int i = 0; i < progressCounters.size; i++) {
                        ProgressCounter prog = progressCounters.get(i);
                        // counters with id 3000 are not advanced
                        if (prog.id == 3000) continue;
                        prog.progress += prog.target * mul;
                    }
                    bus.post(1027, null);
                }
                break;
                default:
                    break;
            }
        }
    }
}
