package ecs.managers;

import com.badlogic.gdx.utils.ObjectMap;

import ecs.Entity;
import ecs.systems.EntitySystem;

/**
 * Entities under unique tags ("tg_swordman", "tg_slow"); a deleted entity loses its tag at the
 * flush.
 */
public class TextureRef extends EntitySystem {

    private final ObjectMap<String, Entity> entitiesByTag = new ObjectMap<String, Entity>();

    public TextureRef() {
        super();
    }

    /** Tags e, replacing the entity that had the tag. */
    public void register(String tag, Entity e) {
        // One entity per tag, but an entity may hold several tags.
        entitiesByTag.put(tag, e);
    }

    public void a(String tag, Entity e) {
        register(tag, e);
    }

    public void unregister(String tag) {
        entitiesByTag.remove(tag);
    }

    public void b(String tag) {
        unregister(tag);
    }

    /** Whether an entity has the tag. */
    public boolean markTarget(String tag) {
        // Still true for an entity that is queued for deletion until the flush.
        return entitiesByTag.containsKey(tag);
    }

    /** The entity with the tag, or null. */
    public Entity getEntity(String tag) {
        return entitiesByTag.get(tag);
    }

    public Entity a(String tag) {
        return getEntity(tag);
    }

    public Entity get(String tag) {
        return getEntity(tag);
    }

    public Entity find(String tag) {
        return getEntity(tag);
    }

    public Entity findByName(String tag) {
        return getEntity(tag);
    }

    public Entity findFrame(String tag) {
        return getEntity(tag);
    }

    public Entity findEntity(String tag) {
        return getEntity(tag);
    }

    public Entity findRegion(String tag) {
        return getEntity(tag);
    }

    @Override
    public void deleted(Entity e) {
        super.deleted(e);
        // findKey returns one tag at a time and compares by identity, so the loop strips every tag
        // the deleted entity had.
        String tag = entitiesByTag.findKey(e, true);
        while (tag != null) {
            entitiesByTag.remove(tag);
            tag = entitiesByTag.findKey(e, true);
        }
    }
}
