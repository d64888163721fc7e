/*
 * Maps sprite keys to entities it owns: replacing or removing a key calls free on the entity that
 * was stored, and reset frees all of them.
 */
package app.components;

import app.data.sprite.SpriteAtlas;
import ecs.Entity;
import app.ecs.Poolable;
import com.badlogic.gdx.utils.ObjectMap;

public class KeyedComponentMap implements Poolable {
    public ObjectMap<SpriteAtlas.Sprite2, Entity> map = new ObjectMap<>();
    public void put(SpriteAtlas.Sprite2 key, Entity Entity){
        // ObjectMap.put returns the value previously stored under the key, and that entity is
        // freed.
        Entity prev = map.put(key, Entity);
        if(prev!=null) prev.free();
    }
    public boolean containsKey(SpriteAtlas.Sprite2 key){
        return map.containsKey(key);
    }
    /**
     * Returns true only when a mapping existed and its entity was freed.
     */
    public boolean removeKey(SpriteAtlas.Sprite2 key){
        Entity remove = map.remove(key);
        if(remove!=null){
            remove.free();
            return true;
        }
        return false;
    }

    @Override
    public void reset(){
        for(Entity c: map.values()){
            c.free();
        }
        map.clear();
    }
	public Entity get(SpriteAtlas.Sprite2 image) {
		return map.get(image);
	}
}
