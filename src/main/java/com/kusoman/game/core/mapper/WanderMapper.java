package com.kusoman.game.core.mapper;

import app.components.Wander;

import ecs.Entity;

/**
 * Static look-up of the wandering state of an entity.
 */
public final class WanderMapper {

    private WanderMapper() {
    }

    /** The Wander of e, or null. */
    public static Wander get(Entity e) {
        // Reads the component map directly. It needs no stage set-up, but e must not be null.
        return e.getComponent(Wander.class);
    }
}
