package com.kusoman.game.core.mappers;

import app.components.AnimationComponent;

import ecs.Entity;

/**
 * Static look-up of the frame animation of an entity.
 */
public final class AnimationMapper {

    private AnimationMapper() {
    }

    /** The AnimationComponent of e, or null when e is null or deleted. */
    public static AnimationComponent find(Entity e) {
        // The id check makes a stale reference to a deleted entity read as having no animation.
        if (e == null || e.id == -1)
            return null;
        return e.getComponent(AnimationComponent.class);
    }
}
