/*
 * Posts one damage event for each non-null target whose id is not -1, all in start, and completes
 * on the first tick; reset drops the targets reference so a pooled instance holds no old array.
 */
package game.battle.skill;

import app.battle.MessageEvent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

/**
 * One hit on a whole group: every live unit of targets takes value x amount damage, then the
 * action ends.
 */
public class TargetGroupAction extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public long value;
    public EntityArray<Entity> targets;
    public float amount;

    public TargetGroupAction() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        EventDispatchSystem events = stage.getSystem(EventDispatchSystem.class);
        // The cast truncates the float product: value 100 with amount 1.5 gives 150, and with
        // amount 0.333 gives 33.
        long damage = (long) (value * amount);
        // A null array posts nothing, yet the action still completes on its first tick.
        for (int i = 0; targets != null && i < targets.size(); i++) {
            Entity t = targets.get(i);
            if (t != null && t.id != -1) {
                MessageEvent hit = MessageEvent.create(4);
                hit.set(e, t, damage, 2);
                events.post(hit);
            }
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        complete(stage, system, e, delta);
    }

    @Override
    public void reset() {
        super.reset();
        targets = null;
    }
}
