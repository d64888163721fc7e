package com.kusoman.game.core.mappers;

import app.components.KeyedComponentMap;

import ecs.Entity;

/**
 * Static look-up of the keyed child entities of an entity.
 */
public final class KeyedMapMapper {

    private KeyedMapMapper() {
    }

    /** The KeyedComponentMap of e, or null when e is null or deleted. */
    public static KeyedComponentMap find(Entity e) {
        // A deleted entity's id reads -1, so a stale reference yields null instead of old
        // children.
        if (e == null || e.id == -1)
            return null;
        return e.getComponent(KeyedComponentMap.class);
    }
}
