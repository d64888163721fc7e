package com.kusoman.game.core.mappers;

import app.components.Blink;

import ecs.Entity;

/**
 * Static look-up of the blink state of an entity.
 */
public final class BlinkMapper {

    private BlinkMapper() {
    }

    /** The Blink of e, or null. */
    public static Blink get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(Blink.class);
    }
}
