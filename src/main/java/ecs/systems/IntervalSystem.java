package ecs.systems;

import ecs.Family;

/**
 * A system that runs once every interval seconds of stage time instead of every step.
 */
public class IntervalSystem extends EntitySystem {

    private final float interval;
    private float acc;
    private int elapsedTicks;

    public IntervalSystem(Family family, float interval) {
        super(family);
        this.interval = interval;
    }

    /** Adds the step's delta; lets the system run when a whole interval has passed. */
    @Override
    protected boolean hasEntities() {
        // Time is added only while the gate is asked, that is, while the system is active.
        acc += world.delta;
        if (acc >= interval) {
            // interval must be positive. Example: interval 0.5 and acc 1.2 give 2 ticks, leaving
            // 0.2 for the next runs.
            elapsedTicks = (int) (acc / interval);
            acc -= elapsedTicks * interval;
            return super.hasEntities();
        }
        return false;
    }

    /** The number of whole intervals the current run covers (1 unless a step was longer). */
    protected int getElapsedTicks() {
        return elapsedTicks;
    }
}
