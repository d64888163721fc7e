/*
 * Keeps an origin and an axis-aligned min/max extent.
 */
package app.components;

import app.ecs.Poolable;

public class BoundingBox implements Poolable {
	public float originX;
	public float originY;
	
	/**
	 * Min starts at the largest float and max at its negative, so any real coordinate is below
	 * minX and above maxX; reset restores this empty state.
	 */
	public float minX = Float.MAX_VALUE;
	public float minY = Float.MAX_VALUE;
	public float maxX = -Float.MAX_VALUE;
	public float maxY = -Float.MAX_VALUE;
	public BoundingBox() {
		
	}
	@Override
	public void reset() {
		originY = 0;
		originX = 0;
		minY = Float.MAX_VALUE;
		minX = Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
	}

}
