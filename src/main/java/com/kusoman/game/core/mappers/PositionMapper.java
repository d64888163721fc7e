package com.kusoman.game.core.mappers;

import app.components.PositionComponent;

import ecs.Entity;

/**
 * Static look-up of the attachment position of an entity.
 */
public final class PositionMapper {

    private PositionMapper() {
    }

    /** The PositionComponent of e, or null. */
    public static PositionComponent get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(PositionComponent.class);
    }
}
