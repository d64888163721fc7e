package app.screens;

import app.artifact.BattleState;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.battle.MessageEvent;
import app.data.table.ChapterTable;
import app.reincarnation.EndingPanel;
import app.reincarnation.GameHud;
import app.reincarnation.ScrollBackground;
import app.reincarnation.SkillEffect;
import app.ui.overlay.OverlayActor;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;

import com.badlogic.gdx.graphics.Color;

import com.kusoman.game.core.ViewHandler;

import scene.ActorLayer;

/**
 * The battle screen: the scrolling chapter background, the battle drawn by the entity systems on
 * top of it, and the HUD above both.
 */
public class EndingScreen2 extends ActorLayer {

	GameApp app;
	ScrollBackground background;
	OverlayActor battleView;
	GameHud hud;
	EndingPanel ending;
	SkillEffect skillEffect;
	ChapterTable.ChapterInfo battleLevel;
	float scrolled;

	public EndingScreen2(final GameApp app) {
		this.app = app;
		// Actors draw in the order they are added: background, then the battle view, then the HUD
		// layer.
		background = new ScrollBackground(this, false);
		addActor(background);
		// The battle is drawn between the background and the HUD, outside the stage's batch.
		battleView = new OverlayActor();
		battleView.addOverlay(new ViewHandler() {
			@Override
			public void onShow() {
				app.renderBattle();
			}
		});
		addActor(battleView);
		hud = new GameHud(this);
		addLayer(hud);
		// The ending waits off the stage: it loads and plays its music while it acts.
		ending = new EndingPanel(this);
	}

	/** The ending over the won battle: its message, then the player's totals (EndingPanel). */
	public void showEnding() {
		// The ending is added as a layer on each show, and exit() takes it off again.
		addLayer(ending);
		ending.start();
	}

	/**
	 * Plays the swordsman's two-punch cut-scene of an attack skill between the hero at (heroX, heroY)
	 * and the swordsman at (swordX, swordY), over the HUD; its end posts message 70 with the skill.
	 */
	public void playSkillEffect(int skillId, float heroX, float heroY, float swordX, float swordY) {
		// Built at its first play: it loads the swordsman's role, which exists once he fights.
		if (skillEffect == null) {
			skillEffect = new SkillEffect(this);
		}
		// Added again on each play, so it is the last actor of this group and draws over what came
		// before.
		addActor(skillEffect);
		skillEffect.play(heroX, heroY, swordX, swordY, skillId);
	}

	/** Leaving the battle screen takes the ending off it. */
	@Override
	public void exit() {
		// The HUD, background and battle view stay for the next visit.
		ending.remove();
	}

	@Override
	public void act(float delta) {
		// The background follows the chapter the battle plays in, whenever the battle changes it.
		ChapterTable.ChapterInfo level = ServiceLocator.get().getInstance(BattleState.class).levelData;
		// A null level or id 0 means no chapter yet. Levels are compared by identity, so only a
		// different ChapterInfo object resets the background.
		if (level != null && level.id != 0 && level != battleLevel) {
			battleLevel = level;
			setChapter(level);
		}
		// The chapter is switched before the actors act, so this frame already uses the new
		// background.
		super.act(delta);
	}

	public GameApp getApp() {
		return app;
	}

	/** The battle stepper the HUD sends its actions to. */
	public GameScreen getController() {
		return app.getGameScreen();
	}

	public GameHud getHud() {
		return hud;
	}

	public PopupManager getPopupManager() {
		return app.getPopups();
	}

	public ChapterTable.ChapterInfo getCurrentChapter() {
		return background.getData();
	}

	public void setChapter(ChapterTable.ChapterInfo chapter) {
		background.setData(chapter);
	}

	/** Leaves the battle for the home screen; with prestige the run is reset on the way. */
	public void backToLevels(boolean prestige) {
		// The battle's own bus is told first, then the app-wide bus; the prestige reset comes
		// after both.
		getController().eventBus.post(MessageEvent.create(20));
		ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
		if (prestige) {
			prestige();
		}
	}

	/** Resets the run (hero level 80 and up) and plays the prestige effect, which saves. */
	public void prestige() {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		// When resetChapter() returns false, no effect is shown.
		if (profile.playerData.resetChapter()) {
			app.getOverlay().showSecondary();
		}
	}

	/** Starts the stepper afresh and shows the stage from its beginning. */
	public void reset() {
		// The stepper goes first so the HUD refresh reads the reset stage.
		getController().reset();
		hud.refreshStage();
	}

	/**
	 * Moves the background towards the scroll position the hero has walked to; alpha is how much
	 * of the way it goes this frame (1 goes all the way).
	 */
	public void scrollTo(float position, float alpha) {
		// Each call closes a fraction of the gap: from 0 toward 100 with alpha 0.25 gives 25, then
		// 43.75. Alpha 1 jumps straight to position.
		scrolled += (position - scrolled) * alpha;
		// The position keeps moving before a chapter is set; the background scrolls once it has
		// one.
		if (background.getData() != null) {
			background.scroll(scrolled);
		}
	}

	/** Plays the time travel; forward is false for a trip back. */
	public void startTravelTime(boolean forward) {
		app.getOverlay().showAnimation(forward);
	}

	public void showMessage(String text) {
		app.getOverlay().showLabel(text, Color.WHITE);
	}

	public void showTip(String text, Color color) {
		app.getOverlay().showLabel(text, color);
	}

	public void showToast(String text) {
		app.getOverlay().showLabel(text, Color.WHITE);
	}
}
