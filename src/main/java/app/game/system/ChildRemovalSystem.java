/*
 * Cascades destruction to keyed children: when an entity with a KeyedComponentMap leaves this
 * system, every entity stored in its map is destroyed. process is empty, so the system acts only
 * on removal.
 */
package app.game.system;

import app.components.KeyedComponentMap;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.kusoman.game.core.mappers.KeyedMapMapper;

public class ChildRemovalSystem extends IteratingSystem {

    public ChildRemovalSystem() {
        super(Family.one(KeyedComponentMap.class));

    }

    @Override
    protected void onEntityRemoved(Entity entity) {

        KeyedComponentMap component = KeyedMapMapper.find(entity);
        // find may give null here, in which case nothing is destroyed.
        if (component != null) {
            for (Entity e : component.map.values()) {
                e.destroy();
            }
        }
    }

    @Override
    protected void process(Entity e) {
    }
}
