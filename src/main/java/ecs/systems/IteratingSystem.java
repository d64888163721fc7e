package ecs.systems;

import ecs.Family;

/**
 * A system that processes each entity of its Family every step (override process(Entity)).
 */
public class IteratingSystem extends EntitySystem {

    /**
     * The default loop already calls process(Entity) for each member.
     */
    public IteratingSystem(Family family) {
        super(family);
    }
}
