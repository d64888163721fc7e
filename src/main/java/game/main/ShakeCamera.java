package game.main;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

import com.kusoman.game.core.ScreenSize;

/**
 * The battle camera over the 1280x720 world. shake moves it off its rest position by up to the
 * given amount of world units; the offset fades out over the given duration.
 */
public class ShakeCamera extends OrthographicCamera {

	private float amount;
	private float duration;
	private float time;

	public ShakeCamera() {
		setToOrtho(false, ScreenSize.width, ScreenSize.height);
	}

	public void shake(float amount, float duration) {
		this.amount = amount;
		this.duration = duration;
		this.time = 0;
	}

	/** Advances the shake by delta seconds and updates the camera matrices. */
	public void update(float delta) {
		position.set(viewportWidth / 2, viewportHeight / 2, 0);
		if (time < duration) {
			time += delta;
			float strength = amount * Math.max(0, 1 - time / duration);
			position.x += MathUtils.random(-1f, 1f) * strength;
			position.y += MathUtils.random(-1f, 1f) * strength;
		}
		update();
	}
}
