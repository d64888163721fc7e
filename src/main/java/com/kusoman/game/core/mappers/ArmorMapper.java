package com.kusoman.game.core.mappers;

import app.components.ArmorComponent;

import ecs.Entity;

/**
 * Static look-up of the armor timer of an entity.
 */
public final class ArmorMapper {

    private ArmorMapper() {
    }

    /** The ArmorComponent of e, or null. */
    public static ArmorComponent get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(ArmorComponent.class);
    }
}
