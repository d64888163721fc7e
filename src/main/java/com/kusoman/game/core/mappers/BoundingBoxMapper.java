package com.kusoman.game.core.mappers;

import app.components.BoundingBox;

import ecs.Entity;

/**
 * Static look-up of the bounding box of an entity.
 */
public final class BoundingBoxMapper {

    private BoundingBoxMapper() {
    }

    /** The BoundingBox of e, or null. */
    public static BoundingBox get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(BoundingBox.class);
    }
}
