/*
 * Slides an entity horizontally by distance over duration seconds, eased by interpolation when one
 * is set, then holds for delay seconds before completing. In both phases its animation colour
 * pulses between white and black, and completion restores white. The x position is clamped into
 * 180..GameConfig2.maxX on every step.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.state.RenderState;

public class SlideSkill extends StepAction {
    public static final int SLIDE_ID = IdGenerator.generate();

    public float distance;
    public float duration;
    public float delay;

    public Interpolation interpolation;

    private Color tint = new Color();

    private float startX;
    /**
     * Phase counter: 1 while sliding, 2 while waiting. It shadows the stage parameter of start and
     * tick, which is why those methods use this.stage.
     */
    private int stage;

    private float timer;

    public SlideSkill() {
        actionId = SLIDE_ID;
    }

    /**
     * Sets the same starting state as start(), taken from the entity's current x.
     */
    public void captureStart(Entity entity){
        OffsetComponent offset = Components.rMapper.a(entity);
        startX = offset.offsetX;
        float startY = offset.offsetY;
        timer = 0;
        stage = 1;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        OffsetComponent offset = Components.rMapper.a(entity);
        startX = offset.offsetX;
        float startY = offset.offsetY;
        timer = 0;
        this.stage = 1;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
        timer += delta;
        RenderState r = GameBindings.shipDefs.a(entity);

        tint.set(Color.WHITE);
        // The absolute sine at three cycles per second gives six dark pulses a second; at timer
        // 1/12 the sine is 1 and the tint is fully black.
        tint.lerp(Color.BLACK, Math.abs (MathUtils.sin(timer * MathUtils.PI2 * 3 )));
        r.animation.setColor(tint);

        switch (this.stage) {
            case 1:
                float t = timer / duration;
                // Without an interpolation, the slide is linear in time.
                float s = interpolation == null ? t : interpolation.apply(t);

                OffsetComponent offset = Components.rMapper.a(entity);
                if (t > 1.0f) {
                    // Each position is clamped to 180..GameConfig2.maxX, so the slide can stop
                    // short of distance.
                    offset.offsetX = MathUtils.clamp(startX + distance, 180, GameConfig2.maxX);
                    this.stage = 2;
                    // The timer restarts so that delay is measured from the end of the slide.
                    timer = 0;
                }
                else {
                    // E.g. startX 300, distance 200 and s 0.5 give x 400, unless that value falls
                    // outside the clamp range.
                    offset.offsetX = MathUtils.clamp(startX + distance * s, 180, GameConfig2.maxX);
                }
                break;
            case 2:
                if (timer > delay) {
                    r.animation.setColor(Color.WHITE);
                    complete(stage, sortSystem, entity, delta);
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so that a reused instance slides linearly until a new interpolation is set.
        interpolation = null;
    }
}
