/*
 * Per-entity drawing settings: frame and play mode, flip, blend and size flags, scale, tint,
 * alignment, layer, shader and a reusable TextureRegion.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class RenderConfigComponent implements Poolable {
	public String name;
	public float rotation;
	public Animation.PlayMode playMode;
	public boolean loop;
	public boolean flipX;
	public boolean useRegionSize;
	public boolean additive;
	public boolean disabled;
	public int width;
	public int height;
	public float originX;
	public float originY;
	
	/**
	 * Scale and tint channels start at 1, a neutral value for multiplication.
	 */
	public float scaleX = 1f;
	public float scaleY = 1f;
	public float tintR = 1f;
	public float tintG = 1f;
	public float tintB = 1f;
	public float tintA = 1f;
	public int align = 34;
	public RenderLayer layer = RenderLayer.DEFAULT;
	public ShaderProgram shader;
	/**
	 * One TextureRegion per component, set in place rather than reallocated; reset leaves it,
	 * along with name, playMode, width and height, as it was.
	 */
	public TextureRegion region = new TextureRegion();

	public enum RenderLayer {
		DEFAULT,
		BACKGROUND,
		ACTORS_1,
		ACTORS_2,
		ACTORS_3,
		DECORATOR,
		PARTICLES
	}
	
	/**
	 * Copies the four channels, so later changes to the passed Color do not reach this component.
	 */
	public void setTint(Color color) {
		tintR = color.r;
		tintG = color.g;
		tintB = color.b;
		tintA = color.a;
	}
	
	@Override
	public void reset() {
		tintG = 1f;
		tintR = 1f;
		tintA = 1f;
		tintB = 1f;
		scaleY = 1f;
		scaleX = 1f;
		
		originX = 0;
		originY = 0;
		
		rotation = 0;
		
		disabled = false;
		useRegionSize = false;
		flipX = false;
		loop = false;
		additive = false;
		shader = null;
		// reset puts layer at ACTORS_1, while a new instance starts at DEFAULT.
		layer = RenderLayer.ACTORS_1;
		align = 34;
	}
	@Override
	public String toString() {
		return super.toString()+" name="+name;
	}
	
}
