package ecs;

import app.ecs.Poolable;
import app.ecs.event.PooledEvent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ReflectionPool;

import ecs.systems.EntitySystem;

/**
 * The entity world: creates entities and pooled components, holds the systems and runs them. Entity
 * additions, changes and deletions are collected and applied by {@link #flush()}, so they are safe
 * inside system loops.
 */
public class Stage2 {

    /** The delta of the current step; deltaTime and d_2 hold the same value. */
    public float delta;
    public float deltaTime;
    public float d_2;

    private final Array<EntitySystem> systems = new Array<EntitySystem>();
    private final Array<EntitySystem> passives = new Array<EntitySystem>();
    private final ObjectMap<Class<?>, TypeProvider<?>> providers = new ObjectMap<Class<?>, TypeProvider<?>>();
    private final ObjectMap<Class<?>, Pool<?>> componentPools = new ObjectMap<Class<?>, Pool<?>>();
    private final IntMap<Entity> entities = new IntMap<Entity>();
    private final OrderedSet<Entity> changed = new OrderedSet<Entity>();
    private final OrderedSet<Entity> deleted = new OrderedSet<Entity>();
    private final Array<Poolable> recycled = new Array<Poolable>();
    private int nextId;
    private boolean initialized;

    public Stage2() {
    }

    /** A new entity; systems see it after refresh() and the next flush. */
    public Entity createEntity() {
        // Ids count up from 0 and are never given out again.
        Entity e = new Entity(this, nextId++);
        // The id is registered at once, so getEntity finds the entity before any flush.
        entities.put(e.id, e);
        return e;
    }

    public Entity a() {
        return createEntity();
    }

    public Entity create() {
        return createEntity();
    }

    /** The live entity with that id, or null. */
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** A pooled instance of the type, not yet attached to any entity. */
    @SuppressWarnings("unchecked")
    public <T> T createComponent(Class<T> type) {
        // Events come from PooledEvent's own pooling, not from componentPools.
        if (PooledEvent.class.isAssignableFrom(type))
            return (T) PooledEvent.obtain((Class<? extends PooledEvent>) type);
        // One ReflectionPool per exact class, made on first request; the type needs a constructor
        // with no arguments.
        Pool<T> pool = (Pool<T>) componentPools.get(type);
        if (pool == null) {
            pool = new ReflectionPool<T>(type);
            componentPools.put(type, pool);
        }
        return pool.obtain();
    }

    public <T> T a(Class<T> type) {
        return createComponent(type);
    }

    public <T> T obtain(Class<T> type) {
        return createComponent(type);
    }

    public <T> T create(Class<T> type) {
        return createComponent(type);
    }

    public <T> T getComponent(Class<T> type) {
        return createComponent(type);
    }

    public <T> T addComponent(Class<T> type) {
        return createComponent(type);
    }

    public <T> T obtainEvent(Class<T> type) {
        return createComponent(type);
    }

    /** The system of that class when type is a system, else a new pooled component. */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        // For a system class this only looks up and may return null; it never makes a system.
        if (EntitySystem.class.isAssignableFrom(type))
            return (T) getSystem((Class<? extends EntitySystem>) type);
        return createComponent(type);
    }

    /** The first added system of exactly that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends EntitySystem> T getSystem(Class<T> type) {
        // An exact class match: a system whose class extends the requested one is not found.
        for (EntitySystem s : systems)
            if (s.getClass() == type)
                return (T) s;
        return null;
    }

    public <T extends EntitySystem> T e(Class<T> type) {
        return getSystem(type);
    }

    public <T extends EntitySystem> T system(Class<T> type) {
        return getSystem(type);
    }

    /** The system of that class; one is made and added when the stage has none. */
    public <T extends EntitySystem> T getManager(Class<T> type) {
        T s = getSystem(type);
        if (s == null) {
            try {
                // Needs a no-argument constructor; any reflection failure becomes an
                // IllegalStateException.
                s = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create " + type.getName(), ex);
            }
            addSystem(s);
        }
        return s;
    }

    public <T extends EntitySystem> T c(Class<T> type) {
        return getManager(type);
    }

    /** The one mapper for components of that type. */
    @SuppressWarnings("unchecked")
    public <T> TypeProvider<T> getProvider(Class<T> type) {
        TypeProvider<T> p = (TypeProvider<T>) providers.get(type);
        if (p == null) {
            p = new TypeProvider<T>(type);
            providers.put(type, p);
        }
        return p;
    }

    public <T> TypeProvider<T> getMapper(Class<T> type) {
        return getProvider(type);
    }

    public void addSystem(EntitySystem system) {
        addSystem(system, false);
    }

    /** Adds a system after the others; a passive one is not run by update(). */
    public void addSystem(EntitySystem system, boolean passive) {
        // The stage is set before any initialize hook runs, since the hooks may use it.
        system.setStage(this);
        systems.add(system);
        if (passive)
            passives.add(system);
        // A system added after init() is initialized at once and checked against the live
        // entities, so it sees entities that already exist.
        if (initialized) {
            system.initializeSystem();
            // A copy, because check() hooks may create entities and change the map while it is
            // being walked.
            for (Entity e : entities.values().toArray())
                if (e.added && !e.deleting)
                    system.check(e);
        }
    }

    /** Every system, in the order they were added. */
    public Array<EntitySystem> getSystems() {
        return systems;
    }

    /** The systems update() skips; the game runs them itself when it draws the battle. */
    public Array<EntitySystem> getPassiveSystems() {
        return passives;
    }

    /** Runs the initialize hooks of the systems in the order they were added. */
    public void init() {
        initialized = true;
        for (int i = 0; i < systems.size; i++)
            systems.get(i).initializeSystem();
    }

    /** One step: every active system that is not passive runs, in the order they were added. */
    public void update(float delta) {
        this.delta = this.deltaTime = this.d_2 = delta;
        // Changes made between steps are applied before any system runs.
        flush();
        for (int i = 0; i < systems.size; i++) {
            EntitySystem s = systems.get(i);
            if (!passives.contains(s, true))
                s.run();
        }
    }

    /** Applies the pending additions, changes and deletions, until none is left. */
    public void flush() {
        // Each phase can queue more work (check and deleted hooks, reset()), so this repeats until
        // all three queues are empty.
        while (changed.size > 0 || deleted.size > 0 || recycled.size > 0) {
            if (changed.size > 0) {
                Array<Entity> batch = changed.orderedItems();
                // Copied and cleared before the systems are called, so entities changed during the
                // checks go into the next round.
                Entity[] list = batch.toArray(Entity.class);
                changed.clear();
                for (Entity e : list) {
                    // Entities that are deleted or waiting to be deleted are left to the deletion
                    // phase.
                    if (e.id == -1 || e.deleting)
                        continue;
                    for (int i = 0; i < systems.size; i++)
                        systems.get(i).check(e);
                }
            }
            if (deleted.size > 0) {
                Entity[] list = deleted.orderedItems().toArray(Entity.class);
                deleted.clear();
                for (Entity e : list) {
                    // Systems hear of the deletion before the components are cleared, so their
                    // removal hooks can still read them.
                    for (int i = 0; i < systems.size; i++)
                        systems.get(i).deleted(e);
                    for (Poolable c : e.components.values())
                        recycled.add(c);
                    e.components.clear();
                    // From here on getEntity returns null for this id.
                    entities.remove(e.id);
                    // An id of -1 marks the entity as dead; check() and getSafe() test for it.
                    e.id = e.a = e.index = -1;
                }
            }
            if (recycled.size > 0) {
                // Copied and cleared first, because reset() can recycle more components while this
                // loop runs.
                Poolable[] list = recycled.toArray(Poolable.class);
                recycled.clear();
                // reset() may delete further entities (children); the loop picks them up.
                for (Poolable c : list)
                    free(c);
            }
        }
    }

    /** Has every live entity that was added to the stage checked against all systems again. */
    public void enable() {
        for (Entity e : entities.values().toArray())
            if (e.added && !e.deleting)
                changed.add(e);
    }

    /** Applies the pending changes now. */
    public void refresh() {
        flush();
    }

    void changed(Entity e) {
        changed.add(e);
    }

    void deleted(Entity e) {
        deleted.add(e);
    }

    void recycle(Poolable c) {
        recycled.add(c);
    }

    /** A component put back on an entity before the flush stays out of the pool. */
    void unrecycle(Poolable c) {
        // The size check avoids a linear search when nothing is waiting to be recycled.
        if (recycled.size > 0)
            recycled.removeValue(c, true);
    }

    @SuppressWarnings("unchecked")
    private void free(Poolable c) {
        // gdx Poolables are reset by their pool; the others here.
        Pool<Poolable> pool = (Pool<Poolable>) componentPools.get(c.getClass());
        if (!(c instanceof Pool.Poolable) || pool == null)
            c.reset();
        // Components that came from no component pool (events, for example) are reset but not
        // pooled here.
        if (pool != null)
            pool.free(c);
    }
}
