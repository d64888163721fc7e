package com.kusoman.game.core.mappers;

import app.components.NodeStack;

import ecs.Entity;

/**
 * Static look-up of the action stack of an entity.
 */
public final class NodeStackMapper {

    private NodeStackMapper() {
    }

    /** The NodeStack of e, or null. */
    public static NodeStack get(Entity e) {
        // Reads the component map directly. It needs no set-up, but e must not be null.
        return e.getComponent(NodeStack.class);
    }
}
