package com.kusoman.game.core.mapper;

import app.components.FloatTriple;

import ecs.Entity;

/**
 * Static look-up of the velocity of an entity.
 */
public final class VelocityMapper {

    private VelocityMapper() {
    }

    /** The FloatTriple of e, or null. */
    public static FloatTriple get(Entity e) {
        // Velocity is stored as a FloatTriple. An entity holds at most one per class.
        return e.getComponent(FloatTriple.class);
    }
}
