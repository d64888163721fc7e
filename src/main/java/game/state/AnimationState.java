/*
 * Pooled animation clock: time runs toward duration, eased by interpolation; restart rewinds time,
 * and reset also restores the 0.25 duration.
 */
package game.state;

import com.badlogic.gdx.math.Interpolation;

import app.ecs.Poolable;

public class AnimationState implements Poolable{

    public float time;
    public float duration = 0.25f;
    public Interpolation interpolation;

    public void restart() {
        time = 0;
    }

    @Override
    public void reset() {
        time =0;
        duration = 0.25f;
    }
}
