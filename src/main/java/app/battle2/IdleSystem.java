package app.battle2;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IntervalSystem;
import ecs.utils.EntityArray;

/**
 * Interval system that runs every 300 seconds; its processing does nothing.
 */
public class IdleSystem extends IntervalSystem {
    public IdleSystem() {
        // The 300 second interval only sets when it runs; each run does nothing.
        super(Family.empty(), 300f);
    }

    @Override
    protected void process(EntityArray<Entity> array) {
        return;
    }
}
