package ecs.managers;

import ecs.Entity;
import ecs.systems.EntitySystem;

/**
 * Finds live entities by their id (uniqueId), for holders that keep ids instead of entities.
 */
public class SoundBank extends EntitySystem {

    public SoundBank() {
        super();
    }

    /** The live entity with that id, or null once it is deleted. */
    public Entity getEntity(long id) {
        // Stage ids are ints counted from 0, so other values return null instead of wrapping in
        // the cast (2^32 would become 0).
        if (id < 0 || id > Integer.MAX_VALUE)
            return null;
        return world.getEntity((int) id);
    }

    public Entity get(long id) {
        return getEntity(id);
    }

    /** Deletes the entity with that id, if it is alive. */
    public void releaseEntity(long id) {
        Entity e = getEntity(id);
        if (e != null)
            e.remove();
    }
}
