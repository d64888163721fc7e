/*
 * Step action that calls complete, and so pops its target, once the accumulated delta exceeds
 * limit.
 */
package app.scene.action;

import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;

public class TimeoutAction extends StepAction {

    public static final int TIMEOUT_ID = IdGenerator.generate();

    public float elapsed;
    public float limit;

    public TimeoutAction() {
        super();
        this.actionId = TIMEOUT_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed += delta;
        // The test is strict: with limit 1.0 and deltas of 0.5, elapsed equals 1.0 after two ticks
        // and completion comes on the third.
        if (elapsed > limit)
            complete(stage, system, e, delta);
    }
}
