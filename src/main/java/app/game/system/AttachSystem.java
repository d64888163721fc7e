/*
 * Keeps attached entities following their owner. Each step sets the entity's offset to the owner's
 * offset plus the local x and y held in its PositionComponent, and destroys any entity whose owner
 * is null or has id -1.
 */
package app.game.system;

import app.components.OffsetComponent;
import app.components.PositionComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.PositionMapper;

/**
 * Attach the object to a parent point.
 *
 */
public class AttachSystem extends IteratingSystem {

    public AttachSystem() {
        super(Family.all(PositionComponent.class, OffsetComponent.class));
    }

    @Override
    protected void process(Entity e) {
        PositionComponent attach = PositionMapper.get(e); // parent
        // An owner with id -1 is treated as gone, and the attached entity is destroyed instead of
        // being left at a stale place.
        if (attach.owner == null || attach.owner.id == -1) {
            e.destroy();
        } else {
            OffsetComponent pos = OffsetMapper.get(e);
            OffsetComponent ownerPos = OffsetMapper.get(attach.owner);
            // Example: owner offset (100, 50) with attach x 10 and y -5 gives an offset of (110,
            // 45).
            pos.offsetX = ownerPos.offsetX + attach.x;
            pos.offsetY = ownerPos.offsetY + attach.y;
        }
    }

}
