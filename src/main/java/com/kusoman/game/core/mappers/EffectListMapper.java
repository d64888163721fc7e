package com.kusoman.game.core.mappers;

import app.components.EffectList;

import ecs.Entity;

/**
 * Static look-up of the effects on an entity.
 */
public final class EffectListMapper {

    private EffectListMapper() {
    }

    /** The EffectList of e, or null. */
    public static EffectList get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(EffectList.class);
    }
}
