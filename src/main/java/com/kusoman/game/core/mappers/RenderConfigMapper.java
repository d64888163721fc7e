package com.kusoman.game.core.mappers;

import app.components.RenderConfigComponent;

import ecs.Entity;

/**
 * Static look-up of the sprite set-up of an entity.
 */
public final class RenderConfigMapper {

    private RenderConfigMapper() {
    }

    /** The RenderConfigComponent of e, or null. */
    public static RenderConfigComponent get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(RenderConfigComponent.class);
    }

    /**
     * A plain alias of get, with the same null behaviour.
     */
    public static RenderConfigComponent getSprite(Entity e) {
        return get(e);
    }
}
