/*
 * Render state: visibility, position and velocity vectors, origin, scale, color and layer.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

public class RenderComponent implements Poolable{
	public boolean visible = true;
	public Vector2 position = new Vector2();
	public Vector2 velocity = new Vector2();
	public float originX, originY;
	public float scaleX, scaleY;
	public Color color = new Color();
	public int layer;

	/**
	 * Only visible is restored; vectors, color, scale, origin and layer carry over on reuse.
	 */
	@Override
	public void reset() {
		visible = true;
	}
}
