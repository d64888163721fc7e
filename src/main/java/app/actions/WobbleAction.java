package app.actions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Rotates the actor back and forth around the rotation it had when the action began, then puts
 * that rotation back when the action ends.
 */
public class WobbleAction extends TemporalAction{
    public float amplitude = 30f;//value in degrees - how much to rotate from the initial rotation;
    public float frequency = 4f * MathUtils.PI;//angular frequency in radians over the duration
    float startRotation;

    @Override
    protected void begin () {
        super.begin();
        // Captured here and not in the constructor, so the wobble is relative to the rotation at
        // the moment the action starts.
        startRotation = getActor().getRotation();
    }

    @Override
    protected void end () {
        super.end();
        getActor().setRotation(startRotation); // Reset to original rotation
    }

    @Override
    protected void update (float percent) {
        // With the default frequency of 4*PI, sin completes two full cycles over the duration, so
        // it swings to +amplitude and -amplitude twice.
        float rotation = startRotation + MathUtils.sin(frequency * percent) * amplitude;
        getActor().setRotation(rotation);
    }
}
