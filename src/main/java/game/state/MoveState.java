/*
 * Pooled movement state: velocity, distance, phase, and elapsed time against totalTime, eased by
 * an optional interpolation. reset returns phase to 1 and clears timing, distance and
 * interpolation.
 */
package game.state;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import app.ecs.Poolable;

public class MoveState implements Poolable{
    public float distance;
    public int phase = 1;
    public float velocityY;
    public float velocityX;
    public float elapsed;
    public Interpolation interpolation;
    public float totalTime;

    public MoveState() {
        Vector2 vector2 = new Vector2();
    }

    @Override
    public void reset() {
        elapsed = 0;
        totalTime = 0;
        distance = 0;
        phase = 1;
        interpolation = null;
    }
}
