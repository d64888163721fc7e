/*
 * Keeps entities with a NodeStack ordered by its index, highest first, and lets each NodeStack
 * update itself every tick with the world, this system and the frame delta.
 */
package app.game.system;

import app.components.NodeStack;
import ecs.Family;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.kusoman.game.core.Components;

import java.util.Comparator;

public class DepthSortSystem extends EntitySystem {
	/**
	 * Descending order: indices 1, 5, 3 sort to 5, 3, 1, and equal indices compare as 0.
	 */
	Comparator<Entity> depthComparator = new Comparator<Entity>() {
		@Override
		public int compare(Entity e1, Entity e2) {
			NodeStack depth1 = Components.nodeStackMapper.get(e1);
			NodeStack depth2 = Components.nodeStackMapper.get(e2);
			int zIndex1 = depth1.index;
			int zIndex2 = depth2.index;
			if (zIndex1 > zIndex2) {
				return -1;
			} else if (zIndex1 < zIndex2) {
				return 1;
			}
			return 0;
		}
	};
	public DepthSortSystem() {
		super(Family.all(NodeStack.class));
	}
	@Override
	protected void onAdded(Entity e) {
		super.onAdded(e);
		// Sorting happens only when an entity is added, so an index changed later takes effect at
		// the next add.
		this.getEntities().sort(depthComparator);
	}
	@Override
	protected void process(Entity e) {
		NodeStack sc = Components.nodeStackMapper.get(e);
		sc.update(world, this, e, world.delta);		
	}
}
