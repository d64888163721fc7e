/*
 * Firing action that onFinish sets up by placing two fire-point sprites beside the owner. On each
 * evaluate tick it keeps their X offsets tracking the owner and advances two timers. Whenever
 * fireTimer reaches fireInterval, it dispatches a MessageEvent carrying bulletTypeId and spawns a
 * shot effect. This continues until elapsed passes duration or the owner is found dead. The two
 * sprites belong to this action and are removed through releaseFirePoints from act, reset and a
 * repeated onFinish; evaluate reads both fire points, so onFinish must run before it.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.battle.MessageEvent;
import app.components.HealthComponent;
import app.components.OffsetComponent;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class FireShooter extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float fireInterval;
    public long bulletTypeId;
    private float fireTimer;
    private Entity leftFirePoint;
    private Entity rightFirePoint;

    public FireShooter() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        releaseFirePoints();
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        // Removing any earlier sprites first means a restart does not leave the previous pair on
        // the stage.
        releaseFirePoints();
        fireTimer = 0.0f;
        elapsed = 0.0f;
        OffsetComponent rc = Components.rMapper.get(entity);
        int w = 57;
        int h = 56;
        // The left point starts at (-10, -3) from the owner and the right at (+10, +3), so the
        // pair straddles it.
        leftFirePoint = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX - 10.0f, rc.offsetY - 3.0f,
                "fire_point", w, h, 34);
        rightFirePoint = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX + 10.0f, rc.offsetY + 3.0f,
                "fire_point", w, h, 34);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        fireTimer += dt;
        OffsetComponent rc = Components.rMapper.get(entity);
        // An id of -1 marks a removed entity, and its offset is left alone; only X is re-synced
        // here, so Y keeps the value set in onFinish.
        if (leftFirePoint.id != -1) {
            Components.rMapper.get(leftFirePoint).offsetX = rc.offsetX - 10.0f;
        }
        if (rightFirePoint.id != -1) {
            Components.rMapper.get(rightFirePoint).offsetX = rc.offsetX + 10.0f;
        }
        // The duration check comes before firing, so no shot is fired on the tick that ends the
        // action.
        boolean complete = elapsed > duration;
        if (complete) {
            return true;
        }
        if (fireTimer >= fireInterval) {
            HealthComponent nc = Components.nMapper.get(entity);
            // The owner's health is only checked when a shot falls due, so a dead owner ends the
            // action at that moment rather than earlier.
            if (!nc.isAlive()) return true;
            // Subtracting keeps the overshoot: with fireInterval 0.5 and fireTimer 0.62, the next
            // shot comes after 0.38 more seconds.
            fireTimer -= fireInterval;
            MessageEvent e = MessageEvent.create(4);
            e.set(null, entity, bulletTypeId, 1);
            stage.getSystem(EventDispatchSystem.class).dispatch(e);
            GameUtil.spawnShotEffect(bulletTypeId);
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        releaseFirePoints();
    }

    private void releaseFirePoints() {
        if (leftFirePoint != null) {
            leftFirePoint.remove();
            leftFirePoint = null;
        }
        if (rightFirePoint != null) {
            rightFirePoint.remove();
            rightFirePoint = null;
        }
    }


    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // An interaction restarts the duration count but keeps fireTimer and the existing fire
        // points.
        this.elapsed = 0;
    }
}
