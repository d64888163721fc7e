/*
 * Tweens only scaleX, from the value read in start toward targetScale, and completes on the tick
 * that reaches the end; any other write to scaleX during the tween is overwritten on the next
 * tick.
 */
package game.battle.skill;

import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

/**
 * Scales a sprite from its current scale to {@code targetScale} over {@code duration} seconds
 * (eased by {@code interpolation} when one is given), then completes.
 */
public class ScaleToAction extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float targetScale;
    public float duration;
    public Interpolation interpolation;

    private float startScale;
    private float elapsed;

    public ScaleToAction() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed = 0;
        startScale = Components.renderConfigMapper.get(entity).scaleX;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed += delta;
        RenderConfigComponent render = Components.renderConfigMapper.get(entity);
        // A duration of zero or less jumps straight to t = 1 instead of dividing by zero.
        // Otherwise, duration 0.5 after 0.2 s gives t 0.4, so a scale going from 1 toward 2 with
        // no interpolation reads 1.4.
        float t = duration <= 0 ? 1 : Math.min(1, elapsed / duration);
        float eased = interpolation == null ? t : interpolation.apply(t);
        render.scaleX = startScale + (targetScale - startScale) * eased;
        if (t >= 1) {
            complete(stage, system, entity, delta);
        }
    }
}
