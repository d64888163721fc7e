package ecs.managers;

import com.badlogic.gdx.utils.ObjectMap;

import ecs.Entity;
import ecs.systems.EntitySystem;
import ecs.utils.EntityArray;

/**
 * Named groups of entities ("gp_alien", "gp_defender" ...). Each group's array is made on first use
 * and kept, so holders see it change; deleted entities leave their groups at the flush.
 */
public class GroupSet extends EntitySystem {

    /**
     * Group arrays are never removed from the map, so a held array stays the group's list.
     */
    private final ObjectMap<String, EntityArray<Entity>> groups = new ObjectMap<String, EntityArray<Entity>>();

    public GroupSet() {
        super();
    }

    /** Puts e in the group; nothing happens if it is there already. */
    public void add(Entity e, String group) {
        EntityArray<Entity> members = getEntities(group);
        // contains is a linear scan, so adding costs more as the group grows.
        if (!members.contains(e))
            members.add(e);
    }

    public void a(Entity e, String group) {
        add(e, group);
    }

    public void addToLayer(Entity e, String group) {
        add(e, group);
    }

    public void register(Entity e, String group) {
        add(e, group);
    }

    public void setLayer(Entity e, String group) {
        add(e, group);
    }

    public void assign(Entity e, String group) {
        add(e, group);
    }

    public void attach(Entity e, String group) {
        add(e, group);
    }

    public void show(Entity e, String group) {
        add(e, group);
    }

    public void addToGroup(Entity e, String group) {
        add(e, group);
    }

    /** Takes e out of every group. */
    public void removeFromLayer(Entity e) {
        // Walks every group; the cost is the total number of group members.
        for (EntityArray<Entity> members : groups.values())
            members.remove(e);
    }

    /** The live members of the group, empty if it has none. */
    public EntityArray<Entity> getEntities(String group) {
        // An unknown name creates an empty group and keeps it.
        EntityArray<Entity> members = groups.get(group);
        if (members == null) {
            members = new EntityArray<Entity>();
            groups.put(group, members);
        }
        return members;
    }

    @Override
    public void deleted(Entity e) {
        super.deleted(e);
        // The family is empty, so this hook is what keeps the groups in step with deletions at the
        // flush.
        removeFromLayer(e);
    }
}
