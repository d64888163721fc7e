package game.main;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import com.kusoman.game.core.ScreenSize;

import stubs.DesktopPlatform;

/** Starts the game in a desktop window; run it with the assets folder as working directory. */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Idle Dragon RPG");
		config.setWindowedMode(ScreenSize.width, ScreenSize.height);
		config.setForegroundFPS(60);
		// Blocks until the window closes. The window takes the game's fixed screen size, and the
		// game gets the desktop platform.
		new Lwjgl3Application(new GameApp(new DesktopPlatform()), config);
		// The window is closed: end the process too, or the sound looper thread keeps it alive.
		System.exit(0);
	}
}
