/*
 * Pooled state with no data; reset has nothing to clear.
 */
package game.state;

import app.ecs.Poolable;

public class NoOpState implements Poolable{

    @Override
    public void reset() {
    }
}
