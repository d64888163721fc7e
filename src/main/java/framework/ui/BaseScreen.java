package framework.ui;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.kusoman.game.core.ScreenSize;

/** A full-screen panel of a screen; it is screen-sized before its subclass lays anything out. */
public class BaseScreen extends Group {

	public BaseScreen() {
		// Reads the size once here; later changes to ScreenSize do not resize the panel.
		setSize(ScreenSize.width, ScreenSize.height);
	}
}
