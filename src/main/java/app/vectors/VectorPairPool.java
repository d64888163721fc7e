/*
 * Fixed set of 31 reusable vector pairs; clearActive zeroes the first activeCount of them and
 * leaves the others and activeCount unchanged.
 */
package app.vectors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class VectorPairPool {
    public Array<VectorPair> items = new Array<>();
    public int activeCount = 0;

    public VectorPairPool() {
        for( int i = 0; i < 31; i++)
            items.add(new VectorPair());
    }

    public void clearActive() {
        // An activeCount above 31 makes items.get throw.
        for (int i = 0; i < activeCount; i++) items.get(i).zeroAll();
    }

    /**
     * Pair of separate vector instances; zeroAll sets both to (0,0).
     */
    public static class VectorPair {
        public Vector2 origin = new Vector2();
        public Vector2 normalized;
        public VectorPair() {
            normalized = origin.cpy();
            normalized = new Vector2();
        }
        public void zeroAll() {
            origin.setZero();
            normalized.setZero();
        }
    }
}
