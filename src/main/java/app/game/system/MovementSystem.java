/*
 * Moves each entity that has a FloatTriple and a BoundingBox by a per-second rate held in the
 * box's originX and originY, scaled by the frame delta, and clamps the result to the box's limits.
 */
package app.game.system;

import app.components.BoundingBox;
import app.components.FloatTriple;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.BoundingBoxMapper;
import com.kusoman.game.core.mapper.VelocityMapper;

public class MovementSystem extends IteratingSystem {
    public MovementSystem() {
        super(Family.all(FloatTriple.class, BoundingBox.class));
    }

    @Override
    protected void process(Entity e) {
        BoundingBox acc = BoundingBoxMapper.get(e);
        FloatTriple position = VelocityMapper.get(e);
        final float dt = stage.delta;
        // Example: x 10, originX 100 and dt 0.016 give 11.6 before the clamp.
        position.x =  MathUtils.clamp(position.x + acc.originX * dt, acc.maxX, acc.minX);
        position.y =  MathUtils.clamp(position.y + acc.originY * dt, acc.maxY, acc.minY);
    }
}
