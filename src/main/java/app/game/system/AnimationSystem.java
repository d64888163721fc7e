/*
 * Drives tint animations for entities that carry an AnimationConfig. Each step adds the frame
 * delta to the config's time, and unless the config is paused it writes a tint, chosen by
 * stackCount, into the entity's RenderConfigComponent. The tint follows a wave whose cycle lasts
 * scale seconds. With stackCount 4 the animation ends once time passes maxSpeed: alpha is restored
 * to full and the config is removed.
 */
package app.game.system;

import app.components.AnimationConfig;
import app.components.RenderConfigComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.AnimationConfigMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;

public class AnimationSystem extends IteratingSystem {

    @SuppressWarnings("unchecked")
    public AnimationSystem() {
        super(Family.all(AnimationConfig.class));
    }

    @Override
    protected void process(Entity e) {
        AnimationConfig acc = AnimationConfigMapper.get(e);
        // Time advances even while paused, so a resumed animation jumps to where it would have
        // been without the pause.
        acc.time += stage.delta;
        if (acc.paused)
            return; // paused.

        RenderConfigComponent sprite = RenderConfigMapper.get(e);
        // 2 pulses the green and blue tint, 4 pulses the alpha until the time runs out
        switch (acc.stackCount) {
            case 2: {
                // 2π·time/scale makes one cosine cycle every scale seconds, and the absolute value
                // keeps the result in 0..1. Example: scale 2 and time 0.5 give |cos(π/2)| = 0, so
                // green and blue drop to zero.
                float v = Math.abs(MathUtils.cos(6.2831855F * acc.time / acc.scale));
                sprite.tintR = 1;
                sprite.tintB = v;
                sprite.tintG = v;
            }
            break;
            case 4: {
                float value = Math.abs(MathUtils.sin(6.2831855F * acc.time / acc.scale));
                sprite.tintA = value;
                // Alpha is forced back to 1 before the config is removed, so the sprite is left
                // fully opaque; refresh follows so the changed component set takes effect.
                if (acc.time > acc.maxSpeed) {
                    sprite.tintA = 1.0f;
                    e.removeComponent(AnimationConfig.class);
                    e.refresh();
                }
            }
            break;

        }

    }
}
