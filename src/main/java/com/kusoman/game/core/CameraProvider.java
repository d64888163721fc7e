package com.kusoman.game.core;

import com.badlogic.gdx.graphics.Camera;

/** Gives the render systems the battle camera they draw with. */
public interface CameraProvider {
	/**
	 * ViewHandler is handed this provider rather than the camera, so it asks for the camera here.
	 */
	Camera getCamera();
}
