package game.state;

import b.a.b_2;

/**
 * Holds one threshold value, zero after reset.
 */
public class ValueState implements b_2 {

    public float threshold;
    @Override
    public void reset() {
        threshold = 0;
    }
}
