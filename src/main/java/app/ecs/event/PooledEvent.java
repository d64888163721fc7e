package app.ecs.event;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.ReflectionPool;

/**
 * An event taken from a pool and handed back after its dispatch ({@code Pools.free(event)}).
 * reset() and clear() run when the event goes back to its pool.
 */
public abstract class PooledEvent {

    /** Clears the event's fields for its next use. */
    protected void reset() {
    }

    /** A second clean-up hook, run after reset(). */
    protected void clear() {
    }

    /** An event of that type from its pool; the same pool {@code Pools.free} returns it to. */
    public static <T extends PooledEvent> T obtain(Class<T> type) {
        return poolOf(type).obtain();
    }

    /**
     * Synchronized so the check and the replacement of a type's pool happen as one step.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <T extends PooledEvent> Pool<T> poolOf(Class<T> type) {
        Pool<T> pool = Pools.get(type);
        // A plain pool from Pools would not call reset() and clear(), so it is replaced. Events
        // already free in the replaced pool are not carried over.
        if (!(pool instanceof EventPool)) {
            pool = new EventPool<T>(type);
            Pools.set(type, pool);
        }
        return pool;
    }

    private static class EventPool<T extends PooledEvent> extends ReflectionPool<T> {

        EventPool(Class<T> type) {
            super(type);
        }

        /**
         * ReflectionPool calls this whenever an event is freed back into this pool.
         */
        @Override
        protected void reset(T event) {
            event.reset();
            event.clear();
        }
    }
}
