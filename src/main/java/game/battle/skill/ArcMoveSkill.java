/*
 * Glides an entity along a quadratic Bézier curve from its current offset to a fixed point at the
 * horizontal screen centre over one second, easing with pow2Out so it slows near the end. start()
 * builds the curve from the entity's position and must run before tick(). tick() adds up elapsed
 * time and writes each curve point back into the entity's OffsetComponent. Once a full second has
 * passed, it attaches an AnimationConfig and a BoundsComponent taken from the stage, completes the
 * action and posts a MessageTask carrying the entity.
 */
package game.battle.skill;

import app.components.AnimationConfig;
import app.components.BoundsComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.core.looper.MessageTask;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;

/**
 * Moves the entity along a curve towards the screen centre, then turns it into a block item.
 */
public class ArcMoveSkill extends StepAction {
    public static final int ARC_ID = IdGenerator.generate();

    /**
     * Flight length in seconds; tick divides elapsed time by it to get the curve parameter.
     */
    private static final float duration = 1;
    static final float CENTER_X = ScreenSize.width * 0.5f;

    private float elapsed;
    private Vector2 point = new Vector2();
    private Bezier<Vector2> curve = new Bezier<>();

    public ArcMoveSkill() {
        actionId = ARC_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed = 0;
        OffsetComponent offset = Components.rMapper.a(entity);
        // The control point lies halfway between the start and the centre in x, at height 450,
        // which bows the path; e.g. start x 100 on an 800-wide screen gives control x 250 and end
        // point (400, 410).
        curve.set(
                new Vector2(offset.offsetX, offset.offsetY),
                new Vector2((CENTER_X + offset.offsetX)/2, 450),
                new Vector2(CENTER_X, 410)
        );
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        elapsed += delta;
        float t = Math.min(1.0f, elapsed/duration);
        // Positions are written only while t is below 1; the tick that reaches 1 does the handover
        // instead of moving the entity.
        if (t < 1.0f) {
            float u = Interpolation.pow2Out.apply(t);
            curve.valueAt(point, u);
            OffsetComponent offset = Components.rMapper.a(entity);
            offset.offsetX = point.x;
            offset.offsetY = point.y;
        }
        else {
            RenderConfigComponent render = Components.sMapper.a(entity);
            AnimationConfig animation = stage.a(AnimationConfig.class);
            animation.stackCount = 4;
            animation.scale = 3.0f;
            entity.a(animation);

            BoundsComponent bounds = stage.a(BoundsComponent.class);
            // Bounds take the rendered size as it stands at handover.
            bounds.width = render.width;
            bounds.height = render.height;
            bounds.type = 2;
            bounds.disabled = false;

            entity.a(bounds);
            entity.b();

            // complete() is called before the MessageTask is posted, so the task goes out only
            // after this action has finished.
            complete(stage, sortSystem, entity, delta);

            MessageTask task = app.ecs.event.PooledEvent.obtain(MessageTask.class);
            task.message = entity;

            EventDispatchSystem dispatch = stage.e(EventDispatchSystem.class);
            dispatch.post(task);
        }
    }

}
