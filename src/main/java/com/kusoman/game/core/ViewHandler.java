package com.kusoman.game.core;

/**
 * A render system that needs the battle camera. The game calls onCameraChanged once the systems
 * are set up; that is where the systems create their batches and renderers.
 */
public interface ViewHandler {

	default void onCameraChanged(CameraProvider provider) {
		// By default a camera change is handled like a show, so implementers can override
		// onShow(provider) alone.
		onShow(provider);
	}

	default void onShow(CameraProvider provider) {
	}

	/** Draws the handler outside a sprite batch (OverlayActor calls it every frame). */
	default void onShow() {
	}
}
