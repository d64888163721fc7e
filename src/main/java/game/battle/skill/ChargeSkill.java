/*
 * Shows a charge sprite at (x, y) and, once delay seconds have passed, hits each entity in targets
 * that lies within radius with force and damage. For each hit it shows feedback and queues event
 * 4, then removes the owning entity after that single pass. start and reset both drop any charge
 * sprite left from an earlier use.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.skill.GameUtil;

public class ChargeSkill extends StepAction {
    public static final int ID = IdGenerator.generate();
    private float timer;
    public float x;
    public float y;
    public float radius;
    public float damage;
    public float delay;
    public float force;
    /**
     * 触发效果
     */
    public long effectId;
    public EntityArray<Entity> targets;
    private Entity chargeEffect;

    public ChargeSkill() {
        this.actionId = ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        // Clearing first keeps a reused action from leaving its previous sprite on screen.
        releaseEffect();
        timer = 0;
        // 显示蓄能特效
        chargeEffect = EntityFactory.createSprite(stage, x, y, "charge102", 233, 221, 34);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        timer += dt;
        // The strike happens on the first tick where timer exceeds delay; the entity is removed in
        // that same tick.
        if (timer > delay) {
            float radiusSq = radius * radius;
            EventDispatchSystem eventSystem = stage.getSystem(EventDispatchSystem.class);
            for (int i = 0, n = targets.size(); i < n; i++) {
                Entity target = targets.get(i);
                OffsetComponent targetPosition = Components.positionMapper.get(target);
                // The test is strict: with radius 50 (2500 squared), a target offset by (30, 40)
                // has dst2 2500 and is missed.
                if (Vector2.dst2(targetPosition.offsetX, targetPosition.offsetY, x, y) < radiusSq) {
                    GameUtil.applyHit(stage, target, force, damage);
                    GameUtil.showFeedback(effectId);
                    //释放效果
                    MessageEvent event = MessageEvent.create(4);
                    // The event carries the source entity, the hit target, effectId and the value
                    // 2, and is queued rather than dispatched.
                    event.set(entity, target, effectId, 2);
                    eventSystem.queue(event);
                }
            }
            // The entity is removed whether or not anything was hit.
            entity.remove();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    private void releaseEffect() {
        if (chargeEffect != null) {
            chargeEffect.remove();
            chargeEffect = null;
        }
    }
}
