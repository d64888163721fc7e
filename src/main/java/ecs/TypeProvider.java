package ecs;

import app.ecs.Poolable;

/**
 * Looks up the component of one type on entities; one instance per type, from
 * {@link Stage2#getProvider(Class)}.
 */
public class TypeProvider<T> {

    private final Class<T> type;

    TypeProvider(Class<T> type) {
        this.type = type;
    }

    /** The component of this type on e, or null if e has none. */
    public T get(Entity e) {
        // e must not be null; use getSafe for references that may be null or deleted.
        return e.getComponent(type);
    }

    public T a(Entity e) {
        return get(e);
    }

    public T positionOf(Entity e) {
        return get(e);
    }

    public T getHeroState(Entity e) {
        return get(e);
    }

    public T getActorFlags(Entity e) {
        return get(e);
    }

    public T getFlags(Entity e) {
        return get(e);
    }

    public T spriteOf(Entity e) {
        return get(e);
    }

    public T resolve(Entity e) {
        return get(e);
    }

    /** The component, or null when e is null, already deleted or has none. */
    public T getSafe(Entity e) {
        // The id becomes -1 only at the flush, so an entity that is queued for deletion still
        // returns its component here.
        if (e == null || e.id == -1)
            return null;
        return get(e);
    }

    public T find(Entity e) {
        return getSafe(e);
    }

    public T b(Entity e) {
        return getSafe(e);
    }

    public T getOrNull(Entity e) {
        return getSafe(e);
    }

    public T tryGet(Entity e) {
        return getSafe(e);
    }

    public T positionOrNull(Entity e) {
        return getSafe(e);
    }

    public boolean has(Entity e) {
        // Does not test the id; after the flush a deleted entity has no components, so this
        // returns false.
        return e != null && e.getComponent(type) != null;
    }

    public boolean matches(Entity e) {
        return has(e);
    }

    public boolean isEquipped(Entity e) {
        return has(e);
    }

    public boolean isEnabled(Entity e) {
        return has(e);
    }
}
