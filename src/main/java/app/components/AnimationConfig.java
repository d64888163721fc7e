/*
 * Holds animation settings: time, scale, speed cap, tint, pause flag and a stack count.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.Color;

public class AnimationConfig implements Poolable {
    public float time;
    public float scale = 1f;
    public float maxSpeed = 10f;
    public Color tint = new Color();
    public boolean paused;
    public int stackCount = 1;
    public AnimationConfig() {
	}
	/**
	 * reset leaves tint untouched, so a reused instance keeps its last color.
	 */
	@Override
	public void reset() {
		scale = 1f;
		time = 0f;
		maxSpeed = 10f;
		paused = false;
		stackCount = 1;
	}
}
