package ecs.systems;

import ecs.Entity;
import ecs.Family;

/**
 * Counts a time down on each entity of its Family every step and calls onTimeout once its
 * remaining time is used up.
 */
public abstract class TimedEntitySystem extends EntitySystem {

    public TimedEntitySystem(Family family) {
        super(family);
    }

    /** Takes delta off the entity's remaining time. */
    protected abstract void tick(Entity entity, float delta);

    protected abstract float getRemaining(Entity entity);

    protected abstract void onTimeout(Entity entity);

    @Override
    protected void process(Entity entity) {
        tick(entity, world.delta);
        // Runs on every step while the remaining time is 0 or less, unless onTimeout resets the
        // time or the entity leaves the family.
        if (getRemaining(entity) <= 0)
            onTimeout(entity);
    }
}
