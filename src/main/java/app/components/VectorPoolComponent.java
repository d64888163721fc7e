/*
 * Gives an entity its own VectorPairPool; the one reset method serves both the app's Poolable and
 * libGDX's Pool.Poolable and zeroes the active pairs.
 */
package app.components;

import app.ecs.Poolable;
import app.vectors.VectorPairPool;
import com.badlogic.gdx.utils.Pool;

public class VectorPoolComponent implements Poolable, Pool.Poolable {
    public VectorPairPool pool = new VectorPairPool();

    @Override
    public void reset() {
        pool.clearActive();
    }
}
