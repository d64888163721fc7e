package com.kusoman.game.core.mappers;

import app.components.HealthComponent;

import ecs.Entity;

/**
 * Static look-up of the health of an entity.
 */
public final class HealthMapper {

    private HealthMapper() {
    }

    /** The HealthComponent of e, or null. */
    public static HealthComponent get(Entity e) {
        // Unlike find, this throws on a null e and reads a deleted entity's map as it is.
        return e.getComponent(HealthComponent.class);
    }

    /**
     * The three methods below are plain aliases of get, with the same null behaviour.
     */
    public static HealthComponent getHealth(Entity e) {
        return get(e);
    }

    public static HealthComponent resolve(Entity e) {
        return get(e);
    }

    public static HealthComponent resolveHealth(Entity e) {
        return get(e);
    }

    /** The HealthComponent of e, or null when e is null or deleted. */
    public static HealthComponent find(Entity e) {
        // A deleted entity's id reads -1, so stale references get null here.
        if (e == null || e.id == -1)
            return null;
        return e.getComponent(HealthComponent.class);
    }
}
