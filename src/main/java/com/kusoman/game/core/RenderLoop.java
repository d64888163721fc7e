package com.kusoman.game.core;

import com.badlogic.gdx.Gdx;

/**
 * The frame loop settings: the frame rate the window renders at and whether power saving is on.
 * The HUD turns power saving on after 30 s without input; battle visuals switch to their calm
 * variants while it is on.
 */
public class RenderLoop {

	private boolean active;

	public void setFrameRate(float frameRate) {
		if (Gdx.graphics != null) {
			// The rate is truncated: 59.9 becomes 59. Before the backend sets Gdx.graphics, the
			// call does nothing.
			Gdx.graphics.setForegroundFPS((int) frameRate);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** True while power saving is on. */
	public boolean isActive() {
		// This is the flag set by setActive. Nothing else changes it.
		return active;
	}

	public boolean isRunning() {
		return active;
	}
}
