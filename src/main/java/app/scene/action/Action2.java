/*
 * Base for pooled per-entity actions: update calls evaluate only while the action is active, step
 * forwards to the onUpdate hook, and release returns the action to the pool set through setPool.
 */
package app.scene.action;

import ecs.Entity;
import ecs.Stage2;

import com.badlogic.gdx.utils.Pool;

public abstract class Action2 implements Pool.Poolable {

    protected int actionId;
    protected boolean active;
    protected float elapsed;

    public boolean finished = false;

    private Pool pool;

    public float duration;

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getActionId() {
        return actionId;
    }

    public final boolean update(Stage2 stage, Entity e, float delta) {
        if (active) return evaluate(stage, e, delta);
        return true;
    }

    public final void step(Stage2 stage, Entity e, float delta) {
        onUpdate(stage, e, delta);
    }

    public abstract void act(Stage2 stage, Entity e, float delta);
    public abstract void interact(Stage2 stage, Entity e, Action2 other);

    @Override
    public void reset() {
        finished = false;
        // A reused action starts inactive, so update returns true without evaluating until
        // setActive(true) is called.
        active = false;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    /**
     * setPool must be called first; with no pool set, release throws a NullPointerException.
     */
    public void release() {
        pool.free(this);
    }

    public abstract void onFinish(Stage2 stage, Entity e, float delta);
    public abstract boolean evaluate(Stage2 stage, Entity e, float delta);
    protected void onUpdate(Stage2 stage, Entity e, float delta) {}
}
