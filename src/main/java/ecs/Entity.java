package ecs;

import app.ecs.Poolable;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * An entity of a {@link Stage2}: a set of components, one per class. Changes reach the systems at
 * the next {@link Stage2#flush()}. After its deletion is flushed the ids read -1; entities are never
 * reused, so a stale reference can test {@code e.id == -1}.
 */
public final class Entity {

    /** The id while alive, -1 once deleted; a and index hold the same value. */
    public int id;
    /**
     * Set together with id in the constructor.
     */
    public int a;
    public int index;
    /** The id given at creation; kept after deletion. */
    public long uniqueId;

    final Stage2 stage;
    /**
     * Keyed by the concrete class, so a subclass is stored under its own class and a lookup by the
     * superclass misses it.
     */
    final ObjectMap<Class<?>, Poolable> components = new ObjectMap<Class<?>, Poolable>();
    /** Added to the stage (refresh called at least once). */
    boolean added;
    boolean deleting;

    /**
     * The id is the only argument, so uniqueId starts equal to it.
     */
    Entity(Stage2 stage, int id) {
        this.stage = stage;
        this.id = this.a = this.index = id;
        this.uniqueId = id;
    }

    /** The component of that class, or null. */
    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    /** Puts the component under its class, replacing any component of that class. */
    public Entity add(Poolable component) {
        // Replacing recycles the old component, but re-adding the same instance does not recycle
        // it.
        Poolable old = components.put(component.getClass(), component);
        if (old != null && old != component)
            stage.recycle(old);
        stage.unrecycle(component);
        changed();
        return this;
    }

    public Entity a(Poolable component) {
        return add(component);
    }

    public Entity addComponent(Poolable component) {
        return add(component);
    }

    public Entity attach(Poolable component) {
        return add(component);
    }

    public Entity attachStack(Poolable component) {
        return add(component);
    }

    /** Removes that component instance if the entity holds it. */
    public Entity remove(Poolable component) {
        Class<?> type = component.getClass();
        // Identity check: a different instance of the same class is left in place.
        if (components.get(type) == component) {
            components.remove(type);
            stage.recycle(component);
            changed();
        }
        return this;
    }

    public Entity b(Poolable component) {
        return remove(component);
    }

    /** Removes the component of that class. */
    public Entity removeComponent(Class<?> type) {
        Poolable old = components.remove(type);
        if (old != null) {
            stage.recycle(old);
            changed();
        }
        return this;
    }

    public Entity remove(Class<?> type) {
        return removeComponent(type);
    }

    public Entity a(Class<?> type) {
        return removeComponent(type);
    }

    /** Removes the component of that class (not an add: the name is that of the obfuscated a(Class)). */
    public Entity add(Class<?> type) {
        return removeComponent(type);
    }

    private void changed() {
        // Before the first refresh, changes only touch the map; that refresh reports them all at
        // once.
        if (added)
            stage.changed(this);
    }

    /** Adds the entity to the stage, or marks it changed; systems see it at the next flush. */
    public void refresh() {
        // A deleted entity, or one pending deletion, cannot be revived by a refresh.
        if (id == -1 || deleting)
            return;
        added = true;
        stage.changed(this);
    }

    /**
     * a(), b(), addToWorld, commit, activate, start and finish all just call refresh.
     */
    public void a() {
        refresh();
    }

    public void b() {
        refresh();
    }

    public void addToWorld() {
        refresh();
    }

    public void commit() {
        refresh();
    }

    public void activate() {
        refresh();
    }

    public void start() {
        refresh();
    }

    public void finish() {
        refresh();
    }

    /** Deletes the entity at the next flush; calling it again does nothing. */
    public void remove() {
        if (id == -1 || deleting)
            return;
        // Set at once, so any refresh between this call and the flush is ignored.
        deleting = true;
        stage.deleted(this);
    }

    /**
     * destroy, c(), deleteFromWorld, free and clear all just call remove.
     */
    public void destroy() {
        remove();
    }

    public void c() {
        remove();
    }

    public void deleteFromWorld() {
        remove();
    }

    public void free() {
        remove();
    }

    public void clear() {
        remove();
    }

    @Override
    public String toString() {
        // Prints uniqueId because id is -1 after deletion.
        return "Entity[" + uniqueId + (id == -1 ? ", deleted]" : "]");
    }
}
