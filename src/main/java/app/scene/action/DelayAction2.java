/*
 * Step action that adds each delta to elapsed until it reaches duration, then runs its optional
 * callback once and removes the entity passed to tick.
 */
package app.scene.action;

import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;

public class DelayAction2 extends StepAction {

    public static final int DELAY_ID = IdGenerator.generate();

    public float duration;
    public float elapsed;
    public Runnable callback;

    public DelayAction2() {
        super();
        this.actionId = DELAY_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed += delta;
        // Example: with duration 1.0 and deltas of 0.4, elapsed reaches 1.2 on the third tick,
        // which fires the callback. Nulling the callback keeps any later tick from running it
        // again.
        if (elapsed >= duration) {
            if (callback != null) {
                callback.run();
                callback = null;
            }

            e.remove();
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.elapsed = 0;
        if (callback != null) {
            callback = null;
        }
    }
}
