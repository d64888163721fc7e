package scene;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import com.kusoman.game.core.ScreenSize;

/**
 * A screen of the game: a scene2d stage in the fixed 1280x720 world, so getWidth() is
 * ScreenSize.width on every device. The screen manager calls show() when it becomes the current
 * screen, start() when a transition begins and exit() when it is left.
 */
public class ActorLayer extends Stage {

	private final InputMultiplexer inputMultiplexer;

	public ActorLayer() {
		// StretchViewport fills the window with the fixed world and ignores its aspect ratio, so
		// the picture may be stretched rather than letterboxed.
		super(new StretchViewport(ScreenSize.width, ScreenSize.height));
		// The stage is the first processor, so its actors see input before any processor a screen
		// adds later.
		inputMultiplexer = new InputMultiplexer(this);
	}

	/** Adds a full-screen panel on top of the layer. */
	public void addLayer(Group group) {
		addActor(group);
	}

	/**
	 * Same as addLayer: the panel goes on top of everything added before it.
	 */
	public void addPanel(Group group) {
		addLayer(group);
	}

	/** The input of this screen: the stage itself first, then the processors a screen adds. */
	public InputMultiplexer getInputMultiplexer() {
		return inputMultiplexer;
	}

	public void show() {
	}

	public void start() {
	}

	public void exit() {
	}
}
