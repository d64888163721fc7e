/*
 * Poolable holder of three floats; clear and reset both set all of them to zero.
 */
package app.components;

import app.ecs.Poolable;

public class FloatTriple implements Poolable {
    public float x;
    public float y;
    public float z;

    public void clear() {
        x = y = z = 0;
    }

    @Override
    public void reset() {
        x = y = z = 0;
    }
}
