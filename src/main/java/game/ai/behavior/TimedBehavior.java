/*
 * Fixed-interval base class: update adds dt to timer and, once it exceeds interval, subtracts one
 * interval and calls fire. Between fires, a positive cooldown counts down and is reported as true.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;

/** 交替执行类型的行为 */
public abstract class TimedBehavior implements Behavior {
    protected float timer, cooldown, interval;
    protected Entity target;
    protected boolean disabled;

    public TimedBehavior(float interval) {
        this.interval = interval;
    }

    @Override
    public boolean update(Stage2 stage, float dt) {
        if (disabled)
            return false;
        timer += dt;
        // At most one fire per update: with interval 0.5 and dt 0.3, a timer of 0.6 fires and
        // keeps 0.1.
        if (timer > interval) {
            timer -= interval;
            return fire(stage, dt);
        } else if (cooldown > 0) {
            cooldown -= dt;
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        target = null;
    }

    @Override
    public void attach(Entity entity) {
        this.target = entity;
    }

    public abstract boolean fire(Stage2 stage, float dt);

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
