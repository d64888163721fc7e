/*
 * Pins its entity to target3 plus a fixed offset every tick and pulses its scale between 1.0 and
 * 1.2. When the target is null, has id -1, or has no position component, the entity is parked at
 * (-300, -300) off screen.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

public class FollowTargetEffect extends StepAction {
    public static final int ID = IdGenerator.generate();
    public Entity target3;
    public float offsetX;
    public float offsetY;
    private float time;

    public FollowTargetEffect() {
        this.actionId = ID;
    }

    public void setTarget(Entity target) {
        this.target3 = target;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        this.time = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        OffsetComponent position = Components.positionMapper.get(entity);
        // Both the missing-target branch and the no-position branch park the entity instead of
        // removing it, so it reappears if a valid target is set again.
        if (target3 == null || target3.id == -1) {
            position.offsetX = -300;
            position.offsetY = -300;
            return;
        }
        OffsetComponent targetPosition = Components.positionMapper.getOrNull(target3);
        if (targetPosition == null) {
            position.offsetX = -300;
            position.offsetY = -300;
            return;
        }
        // Time advances only while the target is valid, so the pulse pauses while the entity is
        // parked.
        time += dt;
        position.offsetX = targetPosition.offsetX + offsetX;
        position.offsetY = targetPosition.offsetY + offsetY;
        RenderConfigComponent component = Components.renderConfigMapper.get(entity);
        // The absolute value of sin(2πt) repeats every 0.5 s: at t 0.25 the scale is 1.2, and at t
        // 0.5 it is back to 1.0.
        float s = Math.abs(MathUtils.sin(time * MathUtils.PI2) * 0.2f) + 1.0f;
        component.scaleX = component.scaleY = s;
    }
}
