/*
 * Tweens an entity's offsetX from its value at start by swingAngle over duration, with optional
 * easing. The value is clamped between 180 and GameConfig2.maxX, and the action completes once the
 * ratio passes 1. addSwing restarts the tween and can only shorten duration or enlarge swingAngle.
 */
package game.battle.skill;

import app.assets.GameConfig2;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

public class SwingSystem extends StepAction {

    public static final int typeId = IdGenerator.generate();


    public float duration;
    public float swingAngle;
    public Interpolation easing;

    private float elapsed;

    private float startAngle;

    public SwingSystem() {
        actionId = typeId;
    }

    /**
     * Duration only shrinks and the magnitude only grows, keeping the sign of swingAngle: −30 then
     * addSwing(45, t) gives −45, and a swingAngle of 0 stays 0. The tween restarts from the offset
     * recorded in start, not the current one.
     */
    public void addSwing(float degree, float time) {
        elapsed = 0;

        if (time < duration) {
            duration = time;
        }
        if (Math.abs(degree) > Math.abs(swingAngle)) {
            swingAngle = Math.signum(swingAngle) * Math.abs(degree);
        }
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        OffsetComponent position = Components.EntityPositions.get(entity);
        // The entity's offsetX at start is stored as startAngle and is the base of every tween
        // step.
        startAngle = position.offsetX;
        float offsetY = position.offsetY;

        elapsed = 0;
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed += delta;
        float ratio = elapsed / duration;

        // With no easing the tween is linear.
        float scale = easing == null ? ratio : easing.apply(ratio);

        OffsetComponent position = Components.EntityPositions.get(entity);
        if (ratio > 1) {
            // Snaps to the final angle, clamped to between 180 and maxX, before completing.
            position.offsetX = MathUtils.clamp(startAngle + swingAngle, 180, GameConfig2.maxX);
            complete(state, sortSystem, entity,delta);
        }
        else {
            position.offsetX = MathUtils.clamp(startAngle + swingAngle * scale, 180, GameConfig2.maxX);
        }
    }

    @Override
    public void reset() {
        super.reset();

        // Easing returns to linear for reuse; duration and swingAngle are kept.
        easing = null;
    }

}
