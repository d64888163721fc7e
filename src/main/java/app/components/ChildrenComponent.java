/*
 * Owns a list of child entities plus some timing values; resetting the component frees every
 * child, so children are released along with their holder.
 */
package app.components;

import ecs.Entity;
import app.ecs.Poolable;
import com.badlogic.gdx.utils.Array;

/**
 * Holds a list of child entities for an owner entity
 */
public class ChildrenComponent implements Poolable {
    public Array<Entity> children = new Array<>();
    /**
     * cachedValue copies this static value at construction and again on every reset.
     */
    static float sharedValue = 0f;
    public float cachedValue = sharedValue;
    public float time;
    public float range = 100f;
    // Add a child
    public void addChild(Entity child) {
        // contains compares by identity, so one entity object is stored once, while equal but
        // distinct objects are both added.
        if (!children.contains(child,true))
            children.add(child);
    }

    // Remove a child
    public void removeChild(Entity child) {
        children.removeValue(child, true);
    }

    @Override
    public void reset() {
        cachedValue = sharedValue;
        time = 0f;
        range = 100f;
        // Each non-null child gets free before the list is cleared, ending its use along with this
        // component.
        for(int i = 0, s=children.size; i<s; i++) {
            Entity e = children.get(i);
            if(e!=null)
                e.free();
        }
        children.clear();
    }
}
