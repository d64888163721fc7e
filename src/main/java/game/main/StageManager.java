package game.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

import app.scene.transition.BaseTransition;
import app.scene.transition.SwapTransition;
import aurelienribon.tweenengine.equations.Quad;
import di.EventBus;
import di.ServiceLocator;
import scene.ActorLayer;

/**
 * Holds the screen that is shown and switches between screens: the old one is told exit(), the
 * new one show(), and the input goes to the new one.
 */
public class StageManager {

	private ActorLayer current;
	private final InputMultiplexer input = new InputMultiplexer();
	private ActorLayer battleScreen;
	private InputProcessor battleInput;

	StageManager() {
		// The manager takes over all of Gdx's input, so it must be made on the render thread after
		// Gdx is set up.
		Gdx.input.setInputProcessor(input);
	}

	/** Taps on the battle screen also go to the battle's own input handler. */
	void setBattle(ActorLayer battleScreen, InputProcessor battleInput) {
		this.battleScreen = battleScreen;
		this.battleInput = battleInput;
	}

	/**
	 * The screen dialogs are shown on; while a transition runs, the screen it brings in (the
	 * transition itself is dropped when it ends, and what stood on it with it).
	 */
	public ActorLayer getCurrentScreen() {
		return getLayer();
	}

	/** The screen on top of which toasts, frames and focus markers are placed. */
	public ActorLayer getLayer() {
		if (current instanceof BaseTransition) {
			return ((BaseTransition) current).getFrontScene();
		}
		return current;
	}

	public void setScreen(ActorLayer next) {
		ActorLayer old = current;
		if (old instanceof BaseTransition) {
			// A swap still running ends here; the screen it brought in is the one left.
			old.exit();
			// If next is the scene the swap was bringing in, the check below returns with nothing
			// else changed.
			old = current = ((BaseTransition) old).getFrontScene();
		}
		if (old == next) {
			return;
		}
		if (old != null) {
			old.exit();
		}
		current = next;
		// The viewport is sized before show(), so the screen lays out at the current window size.
		next.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		next.show();
		// There is no cross-fade for the first screen or between two screens that are not the
		// battle.
		if (old != null && (old == battleScreen || next == battleScreen)) {
			// Home and battle cross-fade; the transition posts its front scene when it ends.
			BaseTransition swap = SwapTransition.create(next, old, 300, Quad.INOUT);
			swap.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
			swap.start();
			// Input goes to next right away, even while the swap still draws.
			current = swap;
		}
		routeInput(next);
	}

	private void routeInput(ActorLayer screen) {
		ServiceLocator.get().getInstance(EventBus.class).setStage(screen);
		input.clear();
		input.addProcessor(screen.getInputMultiplexer());
		if (screen == battleScreen && battleInput != null) {
			// Added after the screen's own processors, so the screen's UI gets each event first.
			input.addProcessor(battleInput);
		}
	}

	/** True while the battle screen is shown and no transition runs. */
	boolean isBattleShown() {
		// False during a cross-fade, because current is then the transition.
		return current != null && current == battleScreen;
	}

	/** A transition posts its front scene when it ends; that scene then becomes the screen. */
	void onTransitionDone(ActorLayer front) {
		// A notice from a transition that was already replaced is ignored.
		if (current instanceof BaseTransition && ((BaseTransition) current).getFrontScene() == front) {
			ActorLayer transition = current;
			current = front;
			transition.exit();
			routeInput(front);
		}
	}

	public void render(float delta) {
		if (current != null) {
			current.getViewport().apply();
			current.act(delta);
			current.draw();
		}
	}

	public void resize(int width, int height) {
		if (current != null) {
			current.getViewport().update(width, height, true);
		}
	}
}
