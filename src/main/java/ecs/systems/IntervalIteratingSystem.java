package ecs.systems;

import ecs.Family;

/**
 * Processes each entity of its Family once every interval seconds.
 */
public class IntervalIteratingSystem extends IntervalSystem {

    /**
     * Adds nothing to IntervalSystem; per-entity work belongs in process(Entity).
     */
    public IntervalIteratingSystem(Family family, float interval) {
        super(family, interval);
    }
}
