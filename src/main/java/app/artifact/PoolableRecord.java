/*
 * Bundles five public values for reuse through a libGDX Pool. reset leaves the fields untouched,
 * so each user of a pooled record must set every field it reads.
 */
package app.artifact;

import com.badlogic.gdx.utils.Pool;

/**
 * 可池化的记录
 *
 */
public class PoolableRecord implements Pool.Poolable {

    public int level;
    public int count;
    public int value;
    public float rate;
    public float extra;

    /* (non-Javadoc)
     * @see com.badlogic.gdx.utils.Pool.Poolable#reset()
     */
    @Override
    public void reset() {
    }
}
