package app.ecs;

/**
 * A component of an entity. reset() is called when the component goes back to its pool: at the
 * stage flush after it was removed from its entity or its entity was deleted.
 */
public interface Poolable {

    /**
     * Must clear everything the component holds, because the pool hands it to the next entity as
     * it is.
     */
    void reset();
}
