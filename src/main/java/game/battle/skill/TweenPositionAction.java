/*
 * Moves the entity from where it stood at start toward a target over duration seconds. The target
 * is read again each tick, so a moving target entity is followed. When time runs out, an action
 * event is dispatched carrying eventParam and eventScale. The entity destroys itself once Wander
 * reports moving or the target entity has id −1.
 */
package game.battle.skill;

import app.battle.ActionEvent;
import app.components.OffsetComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mapper.WanderMapper;
import ecs.Entity;
import ecs.Stage2;

public class TweenPositionAction extends StepAction {
    public static final int TYPE_ID = IdGenerator.generate();

    public float duration;
    public int targetEvent;
    public long eventParam;
    public float eventScale;
    public Interpolation interpolation;

    private float elapsed;
    /**
     * Cached in start and written to on every tick, so start must run before the first tick.
     */
    private OffsetComponent position;
    private float startX;
    private float startY;

    public TweenPositionAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity selfEntity, float dt) {
        elapsed = 0;
        position = OffsetMapper.get(selfEntity);
        startX = position.offsetX;
        startY = position.offsetY;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity selfEntity, float dt) {
        elapsed += dt;
        Wander seek = WanderMapper.get(selfEntity);
        float targetX;
        float targetY;
        if (seek.moving) {
            selfEntity.destroy();
            return;
        }

        Entity targetEntity = seek.target;
        if (targetEntity != null) {
            if (targetEntity.id == -1) {
                selfEntity.destroy();
                return;
            }
            OffsetComponent targetPos = OffsetMapper.get(targetEntity);
            targetX = targetPos.offsetX;
            targetY = targetPos.offsetY;
        } else {
            targetX = seek.targetX;
            targetY = seek.targetY;
        }

        // A duration of 0 gives a ratio that is not below 1, so the event goes out on the first
        // tick.
        float ratio = elapsed / duration;
        if (ratio < 1f) {
            // Without an interpolation the motion is linear. Example: from 0 toward 100 at ratio
            // 0.5, the entity sits at 50; with pow2Out it sits at 75.
            if (interpolation != null)
                ratio = interpolation.apply(ratio);
            // The tween always starts from the fixed start point, so a target that moves between
            // ticks shifts the path at once.
            position.offsetX = startX + (targetX - startX) * ratio;
            position.offsetY = startY + (targetY - startY) * ratio;
        } else {
            // Nothing stops the action here: the event's handler deletes the source on the first
            // dispatch, so the action does not tick again.
            ActionEvent event = ActionEvent.create(targetEvent);
            event.source = selfEntity;
            event.target = seek.target;
            // eventParam and eventScale are passed through unchanged as the event's time and
            // power.
            event.time = eventParam;
            event.power = eventScale;
            stage.getSystem(EventDispatchSystem.class).dispatch(event);
        }
    }

}
