package com.kusoman.game.core.mappers;

import app.components.ChildrenComponent;

import ecs.Entity;

/**
 * Static look-up of the children of an entity.
 */
public final class ChildrenMapper {

    private ChildrenMapper() {
    }

    /** The ChildrenComponent of e, or null. */
    public static ChildrenComponent get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(ChildrenComponent.class);
    }
}
