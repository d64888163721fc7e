/*
 * Blocks the screen while the player's data sync is pending, showing a message, a spinning icon
 * and a retry button. Each frame, act adds delta to two timers. Every half second it checks
 * needsSync, and once that is false it hides the dialog and refreshes the app. After 10 idle
 * seconds the retry button is made visible. Retry resets the idle timer, hides the button, shows
 * the home screen and posts event 2003. The back key and the close button cannot dismiss the
 * dialog.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import game.skill.GameUtil;

public class SyncWaitDialog extends BaseConfirmDialog {

	private Image spinnerIcon;
	private TouchTextButton retryButton;
	/**
	 * Counts time up to the next sync check and goes back to zero after each check.
	 */
	private float elapsedTime;
	/**
	 * Time since the last retry or completed sync. It decides when the retry button is shown.
	 */
	private float idleTime;

	private PopupManager app;

	ClickListener retryListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor clickActor = event.getListenerActor();
			if (clickActor == retryButton) {
				onRetry(true);
			}
		}
	};

	public SyncWaitDialog(PopupManager app) {
		super(app.getSkin());

		this.app = app;
		buildLayout();
	}

	/**
	 * Hides the dialog and refreshes the screen once needsSync() is false. The return value
	 * is ignored by act.
	 */
	private boolean checkSyncDone() {
		PlayerProfile playerProfile = di.ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		if (!playerProfile.playerData.needsSync()) {
			hide();
			// Resetting here means the next showing of the dialog waits a full 10 seconds before
			// offering retry again.
			idleTime = 0;
			app.getApp().refresh();
			return true;
		}
		return false;
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);

		Table content = new Table();
		content.defaults().space(10);

		Label msgLabel = new Label(GameUtil.getText("tip_game_data_sync_doing"), fontAssets.getLabelStyle());

		content.add(msgLabel);
		msgLabel.setColor(GameConfig2.darkTextColor);

		//Spinner
		content.row();

		Drawable spinnerDrawable = Assets.getDrawable("pic_loading");
		content.add(spinnerIcon = new Image(spinnerDrawable, Scaling.fit)).size(90).center().pad(10);
		content.row();
		// The origin is half of the 90-pixel cell, so the spinner turns around its centre.
		spinnerIcon.setOrigin(45, 45);
		// A full turn every second, repeated without end. The sign of the angle sets the
		// direction.
		spinnerIcon.addAction(Actions.forever(Actions.rotateBy(-360, 1)));

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		Drawable buttonBackground = Assets.newDrawable("btn_bg_purple");
		UiUtils.prepareDrawable(buttonBackground);
		textButtonStyle.up = buttonBackground;
		textButtonStyle.font = fontAssets.getMainFont();

		//RETRY button
		content.add(retryButton = new TouchTextButton(GameUtil.getText("text_retry"), textButtonStyle)).size(200, 60).center().padTop(20);
		retryButton.addListener(retryListener);

		setContent(content, 100, 40, 20, 40);
		setMinSize(700, 300);
		resetButtons();
		setBackClosable(false);
		setCloseButtonVisible(false);

		setMessage(GameUtil.getText("text_system_info"));
	}

	@Override
	public void act(float delta){
		super.act(delta);

		elapsedTime += delta;
		idleTime += delta;

		//After 10 seconds, the RETRY shows up automatically.
		if (idleTime > 10) {
			retryButton.setVisible(true);
		}

		// At a delta of 0.016, the check runs about every 32 frames. Setting the timer to zero
		// drops any time past 0.5 instead of carrying it over.
		if (elapsedTime > 0.5f) {
			elapsedTime = 0;
			checkSyncDone();
		}
	}

	/**
	 * isClick is not read. Event 2003 is posted after the home screen is shown.
	 */
	public void onRetry(boolean isClick) {
		idleTime = 0;
		retryButton.setVisible(false);

		// Home is shown before the event is posted, so listeners for event 2003 run with the home
		// screen already in place.
		app.getApp().showHome();

		di.ServiceLocator.getContainer().getInstance(di.EventBus.class).post(2003, null);
	}
}
