/*
 * Each tick, steers the entity's velocity toward a target at the Wander component's speed. The
 * target is another entity's position or, when there is no target entity, a fixed point. While the
 * entity is within reach, an action event with eventId is dispatched. The entity destroys itself
 * once Wander reports moving or the target entity has id −1.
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
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mapper.VelocityMapper;
import com.kusoman.game.core.mapper.WanderMapper;
import ecs.Entity;
import ecs.Stage2;

public class SeekTargetAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();
    public int eventId;

    /**
     * A single vector is reused so that no vector is allocated per tick.
     */
    private Vector2 v = new Vector2();

    public SeekTargetAction() {
        actionId = TYPE_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) { }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        FloatTriple velocity = VelocityMapper.get(entity);
        float targetX;
        float targetY;
        Wander seek = WanderMapper.get(entity);
        if (seek.moving) {
            // Velocity is cleared before the entity is destroyed.
            velocity.clear();
            entity.destroy();
            return;
        }
        Entity targetEntity = seek.target;
        if (targetEntity != null) {
            if (targetEntity.id == -1) {
                entity.destroy();
                return;
            }
            OffsetComponent targetPos = OffsetMapper.get(targetEntity);
            targetX = targetPos.offsetX;
            targetY = targetPos.offsetY;
        } else {
            targetX = seek.targetX;
            targetY = seek.targetY;
        }
        OffsetComponent position = OffsetMapper.get(entity);
        float selfX = position.offsetX;
        float selfY = position.offsetY;
        // The direction is normalised and then scaled. Example: an offset of (30, 40) with speed
        // 100 gives (60, 80). An offset of zero leaves a zero vector.
        v.set(targetX, targetY).sub(selfX, selfY).nor().scl(seek.speed);
        velocity.x = v.x;
        velocity.y = v.y;
        // dst2 is the squared distance, so radius is compared as a squared value: a radius of 400
        // means within 20 units.
        if (Vector2.dst2(targetX, targetY, selfX, selfY) < seek.radius) {
            // Nothing here stops the action, so the event is dispatched again on every tick the
            // entity stays within reach.
            ActionEvent event = ActionEvent.create(eventId);
            event.source = entity;
            event.target = seek.target;
            stage.getSystem(EventDispatchSystem.class).dispatch(event);
        }
    }

}
