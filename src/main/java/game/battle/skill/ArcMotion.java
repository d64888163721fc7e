/*
 * Flies the entity from the point it held at start toward its wander target. It reads the target's
 * position again on every tick, so the path follows a moving target. A sine bump scaled by
 * arcOffsetX/Y bends the straight-line lerp, and the sprite turns to face its direction of travel
 * on each tick. When progress reaches 1, the action completes and dispatches an ActionEvent
 * carrying hitType. If the target disappears first, the entity is destroyed instead.
 */
package game.battle.skill;

import app.battle.ActionEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;

public class ArcMotion extends StepAction {
    public static final int typeId = IdGenerator.generate();
    public float duration;
    public float arcOffsetX;
    public float arcOffsetY;
    public Interpolation easing; // 控制插值曲线的形状 (线性、二次、三次...)
    public int hitType;
    public long ownerId;
    public float rotationOffset;

    /**
     * Set once in start, startX/Y anchor every later lerp, so each tick's position is measured
     * from the launch point and not from the previous frame.
     */
    private float elapsed;
    private float startX, startY;


    public ArcMotion() {
        actionId = typeId;
    }


    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed = 0;
        OffsetComponent dc = Components.rMapper.get(e);
        startX = dc.offsetX;
        startY = dc.offsetY;
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        Wander wander = Components.wMapper.get(e);
        // A missing target, or one whose id is -1, ends the flight by destroying the entity, so no
        // hit event is sent.
        if(wander.target==null || wander.target.id==-1){
           e.destroy();
           return;
        }
        elapsed += dt;
        float progress = elapsed / duration;


        float val = (easing == null) ? progress : easing.apply(progress);

        if (progress < 1.0f) {
                OffsetComponent tdc = Components.rMapper.get(wander.target);
                if(tdc==null)return;
                OffsetComponent dc = Components.rMapper.get(e);
                RenderConfigComponent rdc = Components.sMapper.get(e);

                Vector2 temp = Pools.obtain(Vector2.class);
                float ox = dc.offsetX, oy = dc.offsetY;
                dc.offsetX = startX + (tdc.offsetX - startX) * val;
                dc.offsetY = startY + (tdc.offsetY - startY) * val;

                // sin(val*PI) is 0 at both ends and 1 at val 0.5, so the bump starts and ends on
                // the straight line. For example, arcOffsetY 100 lifts the midpoint by 100 units.
                float sinX = arcOffsetX * MathUtils.sin(val * MathUtils.PI);
                float sinY = arcOffsetY * MathUtils.sin(val * MathUtils.PI);

                dc.offsetX += sinX;
                dc.offsetY += sinY;

                temp.set(dc.offsetX, dc.offsetY);
                temp.sub(ox, oy);
                temp.nor();
                // Rotation is the angle, in degrees, from the previous frame's position to the new
                // one. A tick with no movement leaves a zero vector, whose angle is 0.
                rdc.rotation=temp.angle() + rotationOffset;
                Pools.free(temp);
        } else {
            complete(world, depthSort, e,dt);
            ActionEvent evt = world.obtainEvent(ActionEvent.class);
            evt.type = hitType;
            evt.source = e;
            evt.target = wander.target;
            evt.time = ownerId;
            world.getSystem(EventDispatchSystem.class).dispatch(evt);
        }
    }
}
