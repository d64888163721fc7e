/*
 * Flies a projectile entity along an arc from a fixed start point to a target entity that may be
 * moving. When it arrives, the projectile is destroyed and a message carrying effectId is
 * dispatched for the target. start resets the timer and seeds the previous position. Each tick
 * recomputes the position from the eased progress and turns the sprite along the path travelled
 * since the previous tick. The target is read from the entity's Wander component, so that
 * component must be filled before the action runs.
 */
package game.battle.skill;

import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class ArcFlightSystem extends StepAction {

    public static final int typeId = IdGenerator.generate();


    public long effectId;
    public float duration;
    public float startX;
    public float startY;
    public float angleOffset;

    /**
     * Scratch vector reused every tick to hold the step from the previous position to the current
     * one.
     */
    private Vector2 direction = new Vector2();

    private float elapsed;

    /**
     * Position from the previous tick, seeded with the start point in start so the first heading
     * is measured from where the flight began.
     */
    private float lastX;
    private float lastY;

    public ArcFlightSystem() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed = 0;

        lastX = startX;
        lastY = startY;
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        Wander wander = Components.TargetLookup.get(entity);

        // A missing target, or one whose id is -1, ends the flight silently: no message is
        // dispatched.
        if (wander.target == null || wander.target.id == -1) {
            entity.destroy();
            return;
        }

        elapsed += delta;

        // pow2In squares the progress, so the flight accelerates: at half the duration scale is
        // 0.25.
        float scale = Interpolation.pow2In.apply(elapsed / duration);

        OffsetComponent target = Components.EntityPositions.get(wander.target);
        OffsetComponent position = Components.EntityPositions.get(entity);

        if (elapsed / duration < 1) {
            RenderConfigComponent render = Components.EntityLookup.get(entity);
            float ratio = elapsed / duration;
            if (ratio < 0.3f) {
                // The sprite grows from 0.3 to full size over the first 30% of the flight; at
                // ratio 0.15 the scale is 0.3 + 0.5 × 0.7 = 0.65.
                render.scaleY = 0.3f + ratio / 0.3f * 0.7f;
                render.scaleX = render.scaleY;
            }
            else {
                render.scaleY = 1;
                render.scaleX = 1;
            }

            position.offsetX = startX + (target.offsetX - startX) * scale;
            // The sine term adds a hump of at most 100 units at scale 0.5 and none at either end.
            // Because the target is read every tick, the end of the arc follows a moving target.
            position.offsetY = startY + (target.offsetY - startY) * scale + MathUtils.sin(scale * MathUtils.PI) * 100;

            direction.set(position.offsetX, position.offsetY);
            direction.sub(lastX, lastY);
            // Rotation is the angle of this tick's displacement, in degrees, plus angleOffset, so
            // the sprite points along the curve.
            render.rotation = direction.angle() + angleOffset;

            lastX = position.offsetX;
            lastY = position.offsetY;
        }
        else {
            // Once elapsed reaches duration, the projectile is removed and the hit is reported.
            // That last tick does not move it onto the target.
            entity.destroy();

            // The event carries the projectile, its target and effectId, and is dispatched through
            // the stage's EventDispatchSystem.
            MessageEvent event = MessageEvent.create(4);
            event.set(entity, wander.target, effectId, 2);

            EventDispatchSystem eventDispatchSystem = state.getSystem(EventDispatchSystem.class);
            eventDispatchSystem.dispatch(event);
        }
    }

}
