/*
 * Pooled holder for one threshold value, zeroed on reset.
 */
package game.state;

import app.ecs.Poolable;

public class ValueState implements Poolable {

    public float threshold;
    @Override
    public void reset() {
        threshold = 0;
    }
}
