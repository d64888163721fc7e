/*
 * Holds a position and an owner entity.
 */
package app.components;

import ecs.Entity;
import app.ecs.Poolable;

public class PositionComponent implements Poolable {
	public float x;
	public float y;
	public Entity owner;
	
	/**
	 * reset clears nothing, so a reused instance keeps x, y and owner.
	 */
	@Override
	public void reset() {}
}
