/*
 * Holds an x and y offset.
 */
package app.components;

import app.ecs.Poolable;

public class OffsetComponent implements Poolable{
	public float offsetX;
	public float offsetY;
	
	/**
	 * reset keeps both offsets, so a reused instance starts with its previous values.
	 */
	@Override
	public void reset() {}
}
