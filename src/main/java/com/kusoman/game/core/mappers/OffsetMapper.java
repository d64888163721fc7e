package com.kusoman.game.core.mappers;

import app.components.OffsetComponent;

import ecs.Entity;

/**
 * Static look-up of the offset (position) of an entity.
 */
public final class OffsetMapper {

    private OffsetMapper() {
    }

    /** The OffsetComponent of e, or null. */
    public static OffsetComponent get(Entity e) {
        // Unlike find, this throws on a null e and reads a deleted entity's map as it is.
        return e.getComponent(OffsetComponent.class);
    }

    /**
     * of and getOffset are plain aliases of get, with the same null behaviour.
     */
    public static OffsetComponent of(Entity e) {
        return get(e);
    }

    public static OffsetComponent getOffset(Entity e) {
        return get(e);
    }

    /** The OffsetComponent of e, or null when e is null or deleted. */
    public static OffsetComponent find(Entity e) {
        // A deleted entity's id reads -1, so stale references get null here.
        if (e == null || e.id == -1)
            return null;
        return e.getComponent(OffsetComponent.class);
    }
}
