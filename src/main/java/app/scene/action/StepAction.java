package app.scene.action;

import ecs.Entity;
import ecs.Stage2;

import app.components.NodeStack;
import app.game.system.DepthSortSystem;

import com.badlogic.gdx.utils.Pool;

/**
 * A poolable step that acts on a NodeStack. complete() pops that stack once.
 */
public abstract class StepAction implements Pool.Poolable {

    protected boolean started;
    protected int actionId;

    Pool pool;
    NodeStack target;

    public StepAction() {
        this(null);
    }

    public void setTarget(NodeStack target) {
        this.target = target;
    }

    public final int getActionId() {
        return actionId;
    }

    /**
     * Does nothing when there is no target. start() runs once, before the first tick, and again
     * only after reset().
     */
    public void update(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        if (target == null) return;
        if (!started) {
            start(stage, system, e, delta);
            started = true;
        }

        tick(stage, system, e, delta);
    }

    @Override
    public void reset() {
        started = false;
        target = null;
    }

    public StepAction(NodeStack target) {
        this.target = target;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public void release() {
        pool.free(this);
    }

    /**
     * Perform the step start.
     * @param stage world stage.
     * @param system depth sort system.
     * @param e relevant entity.
     * @param delta delta time.
     */
    protected abstract void start(Stage2 stage, DepthSortSystem system, Entity e, float delta);

    abstract public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta);

    /**
     * onComplete runs before the pop, while the target still holds this step. With no target this
     * throws.
     */
    public void complete(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        onComplete(stage, system, e, delta);
        target.pop();
    }

    /**
     * Does nothing in this class.
     */
    public void chain(StepAction action) {

    }

    /**
     * Called when the step is complete, before the target is popped.
     * @param stage world stage.
     * @param system depth sort system.
     * @param e relevant entity.
     * @param delta delta time.
     */
    public void onComplete(Stage2 stage, DepthSortSystem system, Entity e, float delta) {

    }
}
