/*
 * Plays short scale and fade tweens on render configs, chosen by MoveState.phase. velocityX adds
 * up elapsed seconds and velocityY is the tween's length, so progress runs from 0 to 1. Phases 1
 * to 4 end at 1 by removing the MoveState and refreshing, so the entity leaves this system. Phases
 * 5 and 6 have no end here.
 */
package app.battle2;

import ecs.Family;
import ecs.systems.IteratingSystem;
import ecs.Entity;
import app.assets.GameBindings;
import game.state.MoveState;
import app.components.RenderConfigComponent;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

public class TweenSystem extends IteratingSystem
{
    public TweenSystem()
    {
        super(Family.allOf(MoveState.class, RenderConfigComponent.class));
    }

    @Override
    protected void inserted(Entity entity)
    {
        super.inserted(entity);
        if(GameBindings.moveDefs.get(entity).phase == 1)
        {
            if(Components.xMapper.has(entity))
                Components.xMapper.get(entity).z = 0;
            Components.sMapper.get(entity).rotation = GameBindings.moveDefs.get(entity).distance;
        }
    }

    @Override
    protected void processEntity(Entity entity)
    {
        MoveState tween = GameBindings.moveDefs.get(entity);
        RenderConfigComponent px = Components.sMapper.get(entity);
        tween.velocityX += engine.deltaTime;
        float progress = Math.min(tween.velocityX / tween.velocityY, 1.0f);
        switch(tween.phase)
        {
            // Squashes scaleY about the centre over one full sine period: linear progress 0.25
            // gives 0.7 and 0.75 gives 1.3.
            case 1:
                if(progress < 1)
                {
                    px.scaleY = 1.0f - 0.3f
                            * MathUtils.sin(
                            (tween.interpolation != null ? tween.interpolation.apply(progress)
                                    : progress) * MathUtils.PI2);
                    px.originX = px.originY = px.width / 2;
                }
                else
                {
                    px.scaleX = 1;
                    if(Components.xMapper.has(entity))
                        Components.xMapper.get(entity).z = 180;
                    entity.remove(tween);
                    entity.refresh();
                }
                break;
            // Pulses both scales with period elapsed and amplitude distance, then sets them back
            // to 1.
            case 2:
                if(progress < 1)
                {
                    px.scaleY = px.scaleX = 1 + tween.distance * MathUtils
                            .sin(tween.velocityX * MathUtils.PI2 / tween.elapsed);
                }
                else
                {
                    px.scaleY = 1;
                    px.scaleX = 1;
                    entity.remove(tween);
                    entity.refresh();
                }
                break;
            case 3:
                if(progress < 1)
                {
                    // Doubling plays the fade twice: progress 0.6 becomes 1.2 and fade 0.2, giving
                    // alpha 0.8. In each half the scale shrinks from 1.5 toward 0.
                    progress *= 2;
                    float fade = progress - (int) progress;
                    Components.sMapper.get(entity).tintA = 1.0f - fade;
                    px.scaleY = px.scaleX = 1.5f - 1.5f * MathUtils.sin(
                            (tween.interpolation != null ? tween.interpolation.apply(fade) : fade)
                                    * MathUtils.PI * 0.5f);
                }
                else
                {
                    entity.remove(tween);
                    entity.refresh();
                }
                break;
            // Same squash as phase 1, on the x axis.
            case 4:
                if(progress < 1)
                {
                    px.scaleX = 1.0f - 0.3f
                            * MathUtils.sin(
                            (tween.interpolation != null ? tween.interpolation.apply(progress)
                                    : progress) * MathUtils.PI2);
                    px.originX = px.originY = px.width / 2;
                }
                else
                {
                    px.scaleX = 1;
                    entity.remove(tween);
                    entity.refresh();
                }
                break;
            // Oscillates with amplitude totalTime and a period of twice elapsed.
            case 5:
                px.scaleX = px.scaleY = 1 + tween.totalTime * MathUtils
                        .sin(tween.velocityX / tween.elapsed * MathUtils.PI);
                break;
            // Grows linearly: with distance 0.5, the scale is 2 after 2 s.
            case 6:
                px.scaleX = px.scaleY = 1 + tween.velocityX * tween.distance;
                break;
        }
    }
}
