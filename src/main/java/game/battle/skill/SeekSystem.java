/*
 * Steers an entity toward a target entity's current position, or toward the fixed point in its
 * Wander component when there is no target. It does this by writing the entity's velocity each
 * tick and never its position. On each axis the speed is the smallest of the axis cap, the
 * distance divided by the time left, and a base speed. Every tick the entity is within radius, it
 * posts an ActionEvent of eventType naming itself and its target.
 */
package game.battle.skill;

import app.battle.ActionEvent;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

import com.badlogic.gdx.math.Vector2;

public class SeekSystem extends StepAction {

    public static final int typeId = IdGenerator.generate();


    public int eventType;

    public SeekSystem() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {

    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        FloatTriple velocity = Components.VelocityMapper.get(entity);
        Wander wander = Components.TargetLookup.get(entity);
        // While wander.moving is set, velocity is zeroed and travelled does not advance.
        if (wander.moving) {
            velocity.clear();
            return;
        }

        wander.travelled += delta;

        float targetX;
        float targetY;
        if (wander.target != null) {
            // A dead target, or one without a position, removes the seeker.
            if (wander.target.id == -1) {
                entity.destroy();
                return;
            }

            OffsetComponent targetPosition = Components.EntityPositions.get(wander.target);
            if (targetPosition == null) {
                entity.destroy();
                return;
            }

            targetX = targetPosition.offsetX;
            targetY = targetPosition.offsetY;
        }
        else {
            targetX = wander.targetX;
            targetY = wander.targetY;
        }

        OffsetComponent position = Components.EntityPositions.get(entity);
        float currentX = position.offsetX;
        float currentY = position.offsetY;

        float deltaSq = Vector2.dst2(targetX, targetY, currentX, currentY);

        // The time left before pauseTime is floored at threshold, so speed rises as the pause
        // nears but never divides by less than threshold. With pauseTime 1, travelled 0.6 and
        // threshold 0.1, a distance of 80 asks for 200 per second before the caps.
        float time = Math.max(wander.pauseTime - wander.travelled, wander.threshold);
        // Base speed is speed plus originX, never negative.
        float minDelay = Math.max(0, wander.speed + wander.originX);

        // signum gives the direction and yields 0 once the axis distance is 0.
        float targetVelocityX = Math.signum(targetX - currentX) * Math.min(wander.maxSpeedX,
        Math.min(Math.abs(targetX - currentX) / time,
        minDelay));

        float targetVelocityY = Math.signum(targetY - currentY) * Math.min(wander.maxSpeedY,
        Math.min(Math.abs(targetY - currentY) / time,
        minDelay));

        velocity.x = targetVelocityX;
        velocity.y = targetVelocityY;

        // originX is cleared after use, so anything added to it raises the speed for one tick
        // only.
        wander.originX = 0;

        // The squared distance is compared to radius directly, so radius is in squared units: a
        // radius of 400 fires within 20 units.
        if (deltaSq < wander.radius) {
            ActionEvent event = ActionEvent.create(eventType);
            event.source = entity;
            event.target = wander.target;

            EventDispatchSystem eventDispatchSystem = state.getSystem(EventDispatchSystem.class);
            eventDispatchSystem.post(event);
        }
    }
}
