/*
 * Blocks the game while waiting for challenge config data for one message id, then resumes it.
 * startRequest pauses the game screen and checks at once. act polls every 3 seconds, and the retry
 * button forces an extra check. Once ChallengeConfigs has the config, onRetrySuccess hides the
 * dialog, resumes the game and dispatches message event 79. The back action cannot simply close
 * the dialog; it asks whether to leave for the chapter scene.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PopupManager;
import app.battle.MessageEvent;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.ServiceLocator;
import game.skill.ChallengeConfigs;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

public class RetryDialog extends BaseConfirmDialog {
	TouchTextButton retryButton;
	/**
	 * Seconds since the last automatic check; act compares it against 3.
	 */
	float elapsedTime;
	/**
	 * Set to 2 by startRequest and raised by 2 on each automatic check.
	 */
	float retryCount;
	PopupManager screen;
	Label communicatingLabel;
	/**
	 * Seconds since the retry button was last pressed; act re-enables the button once this passes
	 * 3.
	 */
	float idleTime;
	/**
	 * The id whose config is being waited for, set by startRequest.
	 */
	int messageId;
	
	ClickListener retryListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			// The disabled check drops repeated taps that come before act re-enables the button.
			if (RetryDialog.this.retryButton.isDisabled()) {
				return;
			}
			RetryDialog.this.idleTime = 0.0F;
			RetryDialog.this.retryButton.setDisabled(true);
			RetryDialog.this.checkResponse();
		}
	};
	
	public RetryDialog(PopupManager screen) {
		super(screen.getSkin());
		this.screen = screen;
		buildUi();
	}
	
	/**
	 * If the config is not there yet, it asks ChallengeConfigs to fetch it and returns. The answer
	 * is noticed by a later check from act or the retry button, not by a callback here.
	 */
	private void checkResponse() {
		ChallengeConfigs challengeConfigs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
		if (challengeConfigs.hasConfig(messageId)) {
			onRetrySuccess();
		} else {
			challengeConfigs.requestConfigs(messageId);
		}
	}
	
	private void onRetrySuccess() {
		// The poll timer is reset so the next startRequest starts counting from zero.
		this.elapsedTime = 0F;
		hide();
		screen.getApp().getGameScreen().resume();
		final MessageEvent event = MessageEvent.create(79);
		screen.getApp().getGameScreen().eventBus.dispatch(event);
	}

	private void buildUi() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table contentTable = new Table();
        contentTable.defaults().space(15);
        Color darkColor = Color.valueOf("474745");
        contentTable.add(this.communicatingLabel = new Label(GameUtil.getText("tip_communicating_with_server"), 
        		fontAssets.getLabelStyle()));
        communicatingLabel.setColor(darkColor);
        contentTable.row();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Drawable upDrawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.scaleDrawable(upDrawable);
        style.up = upDrawable;
        // The gray drawable is what the player sees during the 3 seconds the button stays disabled
        // after a tap.
        Drawable disabledDrawable = Assets.newDrawable("btn_bg_gray");
        UiUtils.scaleDrawable(disabledDrawable);
        style.disabled = disabledDrawable;
        style.font = fontAssets.getMainFont();
        contentTable.add(this.retryButton = new TouchTextButton(GameUtil.getText("text_retry"), style))
        		.size(190, 50).center().padTop(25);
        retryButton.addListener(this.retryListener);
        
        setContent(contentTable, 90F, 60F, 20F, 60F);
        resetButtons();
        // Back cannot close this dialog on its own; leaving goes through isHideBlocked's alert
        // instead.
        setBackClosable(false);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		this.elapsedTime += delta;
		this.idleTime += delta;
		if (this.idleTime > 3F && this.retryButton.isDisabled()) {
			this.retryButton.setDisabled(false);
		}
		if (this.elapsedTime > 3F) {
			this.elapsedTime = 0F;
			this.retryCount += 2F;
			this.checkResponse();
		}
	}
	
	/**
	 * Checks at once after pausing. If the config is already cached, the dialog hides and the game
	 * resumes in this same call.
	 */
	public void startRequest(int messageId) {
		this.messageId = messageId;
		this.retryCount = 2F;
		this.idleTime = 0.0F;
		this.retryButton.setDisabled(false);
		screen.getApp().getGameScreen().pause();
		this.checkResponse();
	}
	
	/**
	 * Asks before leaving to the chapter scene instead of hiding directly.
	 */
	@Override
	public boolean isHideBlocked() {
		// Always returns true so the hide is stopped. The alert's action exits the game and then
		// hides this dialog itself.
		screen.showAlert(GameUtil.getText("tip_exit_to_chapter_scene"), new Runnable() {
			@Override
			public void run() {
				GameUtil.exitGame();
				RetryDialog.this.hide();
			}
		});
		return true;
	}
}
