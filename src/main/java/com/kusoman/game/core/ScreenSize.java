package com.kusoman.game.core;

/** The fixed world size every screen and the battle camera are laid out in. */
public final class ScreenSize {

	/**
	 * Both are mutable statics in world units. 1280 x 720 gives a 16:9 layout.
	 */
	public static int width = 1280;
	public static int height = 720;

	private ScreenSize() {
	}
}
