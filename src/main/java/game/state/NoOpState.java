package game.state;

import b.a.b_2;

/**
 * State with no fields, so reset has nothing to restore.
 */
public class NoOpState implements b_2{

    @Override
    public void reset() {
    }
}
