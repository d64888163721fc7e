/*
 * Lays out an entity's children in one horizontal row centred on the parent's offset. Every child
 * is spaced by the first child's sprite width, with cachedValue as the gap, time as an extra x
 * shift and range added to y. Children with id -1 are dropped from the list as they are met.
 */
package app.game.system;

import app.components.ChildrenComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.ChildrenMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;

public class LayoutSystem extends IteratingSystem {

    public LayoutSystem() {
        super(Family.all(ChildrenComponent.class, OffsetComponent.class));
    }

    @Override
    protected void process(Entity e) {
        ChildrenComponent owner = ChildrenMapper.get(e);
        Array<Entity> ch = owner.children;
        int len = ch.size;
        if (len == 0)
            return;

        Entity first = ch.get(0);
        // If the first child is dead it is removed and no layout happens this step; the next step
        // measures the new first child.
        if (first.id == -1) {
            owner.children.removeIndex(0);
            return;
        }
        RenderConfigComponent sprite = RenderConfigMapper.get(first);

        // Example: 3 children of width 20 with a gap of 5 give 3·20 + 2·5 = 70. len counts any
        // dead entries still in the list, so they take part in centring for this step.
        float childSize = len * (float) sprite.width;
        final float total = childSize + Math.max(0, len - 1) * owner.cachedValue;

        OffsetComponent p = OffsetMapper.get(e);
        // For the example the first child gets x = offsetX - 35 + time + 10, and each later child
        // is 25 further right.
        float xOffset = p.offsetX - total / 2 + owner.time + sprite.width / 2f;
        float yOffset = p.offsetY + owner.range;
        for (int i = 0; i < owner.children.size; i++) {
            Entity c = owner.children.get(i);
            if (c.id == -1) {
                owner.children.removeValue(c, true);
                // i steps back after a removal so the element that shifted into slot i is not
                // skipped.
                i--;
            } else {
                OffsetComponent child = OffsetMapper.get(c);
                child.offsetX = xOffset;
                child.offsetY = yOffset;
                xOffset += owner.cachedValue + sprite.width;
            }
        }
    }
}
