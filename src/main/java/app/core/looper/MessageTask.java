package app.core.looper;

import engine.Entity;
import engine.util.pool.PooledObject;

/**
 * A pooled wrapper around an Entity message. clear() leaves message set.
 */
public class MessageTask extends PooledObject {

    public Entity message;

    @Override
    protected void clear() {

    }
}
