package com.kusoman.game.core.mapper;

import app.components.TrackingComponent;

import ecs.Entity;

/**
 * Static look-up of the tracking state of an entity.
 */
public final class TrackingMapper {

    private TrackingMapper() {
    }

    /** The TrackingComponent of e, or null. */
    public static TrackingComponent get(Entity e) {
        // Reads the component map directly. It needs no stage set-up, but e must not be null.
        return e.getComponent(TrackingComponent.class);
    }
}
