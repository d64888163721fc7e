package com.kusoman.game.core.mappers;

import app.components.BoundsComponent;

import ecs.Entity;

/**
 * Static look-up of the bounds of an entity.
 */
public final class BoundsMapper {

    private BoundsMapper() {
    }

    /** The BoundsComponent of e, or null. */
    public static BoundsComponent get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(BoundsComponent.class);
    }
}
