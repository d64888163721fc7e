/*
 * Maps arbitrary keys to owned entities; reset frees every stored entity and then empties the map.
 */
package app.components;

import ecs.Entity;
import app.ecs.Poolable;
import com.badlogic.gdx.utils.ObjectMap;

public class ObjectComponentMap implements Poolable {
    public ObjectMap<Object, Entity> entries = new ObjectMap<>();

    @Override
    public void reset() {
        for(Entity reset : entries.values()){
            reset.free();
        }
        entries.clear();
    }
}
