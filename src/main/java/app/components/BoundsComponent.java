/*
 * Shape settings for an entity: a type code, draw order, disabled flag, and a radius with a width
 * and height.
 */
package app.components;

import app.ecs.Poolable;

public class BoundsComponent implements Poolable {
    public int type = 1;
    public int zIndex = 0;
    public boolean disabled = false;
    public float radius;
    public float width;
    public float height;
    
    /**
     * Only type, zIndex and disabled are restored; radius, width and height keep their old values
     * when the instance is reused.
     */
    @Override
    public void reset() {
    	type = 1;
    	zIndex = 0;
        disabled = false;
    }
    @Override
	public String toString() {
		return "Bounds [disabled=" + disabled + ", radius=" + radius + ", width=" + width + ", height=" + height
				+ ", type=" + type + ", zIndex=" + zIndex + "]";
	}
}
