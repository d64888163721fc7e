/*
 * Acts as a proximity mine. Each tick looks for the first target within 40 units horizontally
 * whose group is team or 0. If one is found, the mine spawns an explosion sprite, destroys its own
 * entity, and queues damage for every target within 120 units whose group is team or that is a
 * companion. If nothing triggers and explodeOnMiss is set, it checks the hero in card slot 1
 * instead. It explodes only if that hero's team flag matches and it is within 40 units, and then
 * it damages that hero alone. Only horizontal distance is measured.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.ActorFlags;
import game.state.HeroState;
import game.state.RenderState;

/**
 Explodes when a target of the given group comes close and damages the targets nearby.
 Can also explode next to the hero in card slot 1.
 */
public class ProximityExplosion extends StepAction {

    public final static int typeId = IdGenerator.generate();
    /**
     * Searched for triggers and blast victims. The blast uses this same array.
     */
    public EntityArray<Entity> targets;
    public long damage;
    public int team; // group whose members trigger the explosion
    public boolean explodeOnMiss; // if true, also explode when near the hero in card slot 1

    public ProximityExplosion() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        RenderState anim = GameBindings.AnimationMapper.get(me);
        // The looping "move" animation plays while the mine waits for a trigger.
        anim.playAnimation(0, "move", true, 3);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem world, Entity me, float dt) {
        OffsetComponent myPosition = Components.EntityPositions.get(me);
        int activeSlots = targets.size();
        boolean exploded = false;

        for (int i = 0; i < activeSlots; i++) {
            Entity enemy = targets.get(i);
            OffsetComponent target = Components.EntityPositions.get(enemy);
            HeroState state = GameBindings.StatsMapper.get(enemy);
            float dx = Math.abs(myPosition.offsetX - target.offsetX);
            // A group-0 target can trigger the mine but is damaged only if it is a companion. For
            // example, with the mine at x=500, a target at 530 (dx 30) triggers it, while one at
            // 610 (dx 110) cannot trigger it but is caught in the blast.
            if (dx < 40f && (state.group == team || state.group == 0)) {
                EntityFactory.createSpriteEntity(stage, target.offsetX, target.offsetY, "barlong_explode"); // explosion sprite
                // myPosition was fetched before this destroy and is still used for the blast
                // distances below.
                me.destroy();
                exploded = true;
                break;
            }
        }

        if (exploded) {
            EventDispatchSystem msgBus = stage.getSystem(EventDispatchSystem.class);
            int caught = targets.size();
            for (int i = 0; i < caught; i++) {
                Entity enemy = targets.get(i);
                OffsetComponent target = Components.EntityPositions.get(enemy);
                HeroState state = GameBindings.StatsMapper.get(enemy);
                float dx = Math.abs(myPosition.offsetX - target.offsetX);
                if (dx < 120f && (state.group == team || state.isCompanion())) {
                    // This is a reference comparison: effect 9 fires for each victim unless
                    // targets is the defender layer array itself.
                    if (targets != GameBindings.defenderLayer) {
                        GameUtil.triggerEffect(9, damage);
                    }
                    MessageEvent msg = MessageEvent.create(4);
                    msg.set(me, enemy, damage, 2);
                    msgBus.queueEvent(msg);
                }
            }
        }

        if (!exploded && explodeOnMiss) {
            Entity hero = GameState.cardSlot1;
            if (hero != null) {
                ActorFlags heroTeam = GameBindings.TeamMapper.get(hero);
                OffsetComponent heroPos = Components.EntityPositions.get(hero);
                // The hero's match is checked through its ActorFlags team, not through a HeroState
                // group as in the loops above.
                if (heroTeam.team == team) {
                    float dx = Math.abs(myPosition.offsetX - heroPos.offsetX);
                    if (dx < 40f) {
                        MessageEvent msg = MessageEvent.create(4);
                        msg.set(me, hero, damage, 2);
                        stage.getSystem(EventDispatchSystem.class).queueEvent(msg);
                        EntityFactory.createSpriteEntity(stage, heroPos.offsetX, heroPos.offsetY, "barlong_explode");
                        me.destroy();
                    }
                }
            }
        }
    }
}
