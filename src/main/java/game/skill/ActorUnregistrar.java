package game.skill;

import app.assets.GameConfig;
import app.assets.GameScreen;
import app.reincarnation.FocusNavigator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import di.ServiceLocator;
import game.main.GameApp;
import ui.touch.Touchable2;

/**
 * 轻量图形模式下，将可触摸的 Actor 从注册表中移除。
 */
public class ActorUnregistrar {

	/**
	 * Works only in low-performance mode, and only for Touchable2 actors that have a focus entry.
	 * Returns true only when an entry was removed.
	 */
	public static boolean unregisterActor(Actor actor) {
		if (!GameConfig.lowPerformance) {
			return false;
		}
		if (actor == null) {
			return false;
		}
		if (!(actor instanceof Touchable2)) {
			return false;
		}
		GameScreen screen = ServiceLocator.injector().getInstance(GameScreen.class);
		GameApp game = screen.owner;
		FocusNavigator.NavigateInfo entry = game.getUiManager().getFocusOverlay().findInfo(actor);
		if (entry != null) {
			game.getUiManager().getFocusOverlay().unregister(entry, false);
			return true;
		}
		return false;
	}

	/**
	 * Moves the focus cursor straight to the actor, when it has a focus entry (low-performance
	 * mode only). Returns true when it was selected.
	 */
	public static boolean focus(Actor actor) {
		if (!GameConfig.lowPerformance || actor == null) {
			return false;
		}
		FocusNavigator navigator = ServiceLocator.injector().getInstance(GameScreen.class).owner.getUiManager().getFocusOverlay();
		FocusNavigator.NavigateInfo entry = navigator.findInfo(actor);
		if (entry != null) {
			navigator.select(entry, true);
			return true;
		}
		return false;
	}
}
