/*
 * Tracking state toward a target entity: radius, count, timers, an entity filter, and group and
 * slot indices.
 */
package app.components;

import ecs.Entity;
import app.ecs.Poolable;
import ecs.utils.EntityArray;

public class TrackingComponent implements Poolable {
	public Entity target;
	public float radius;
	public int count;
	public float elapsed;
	public float interval;
	public EntityArray<Entity> filter;
	public long startTime;
	public float lifetime;
    public int groupIndex;
    public int slotIndex;
	
	/**
	 * reset clears count, elapsed, target and filter; radius, interval, startTime, lifetime and
	 * both indices keep their values.
	 */
	@Override
	public void reset() {
		count = 0;
		elapsed = 0;
		target = null;
		filter = null;
	}
}
