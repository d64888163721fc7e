/*
 * Each frame, advances the entity's fade timer by the frame time until it reaches its duration,
 * and sets the green and blue of its Spine skeleton's colour to the interpolated progress, leaving
 * red and alpha as they are.
 */
package app.battle2;

import com.esotericsoftware.spine.Skeleton;
import ecs.Family;
import ecs.systems.IteratingSystem;
import ecs.Entity;
import game.state.AnimationState;
import game.state.RenderState;
import app.assets.GameBindings;
import com.badlogic.gdx.graphics.Color;

public class ColorFadeSystem extends IteratingSystem
{
    public ColorFadeSystem()
    {
        super(Family.all(AnimationState.class, RenderState.class));
    }

    @Override
    protected void processEntity(Entity entity)
    {
        AnimationState drop = GameBindings.dropDefs.get(entity);
        if(drop.time < drop.duration)
        {
            drop.time += engine.deltaTime;
            float p = drop.time / drop.duration;
            Skeleton anim = GameBindings.shipDefs.get(entity).animation;
            if(anim != null)
            {
                Color shade = anim.getColor();
                float c = drop.interpolation.apply(p);
                // Green and blue always get the same value, so 0 leaves only red and alpha. The
                // last step can pass duration, so p may then exceed 1.
                shade.g = shade.b = c;
            }
        }
    }
}
