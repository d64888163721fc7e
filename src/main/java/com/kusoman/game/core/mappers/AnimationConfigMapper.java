package com.kusoman.game.core.mappers;

import app.components.AnimationConfig;

import ecs.Entity;

/**
 * Static look-up of the animation settings of an entity.
 */
public final class AnimationConfigMapper {

    private AnimationConfigMapper() {
    }

    /** The AnimationConfig of e, or null. */
    public static AnimationConfig get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(AnimationConfig.class);
    }
}
