/*
 * Shows one wrapped message in a modal dialog that neither the close button nor back can dismiss,
 * runs a caller-supplied callback when the result is "ok", and resumes the GameScreen whenever it
 * hides.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.PopupManager;
import di.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import game.skill.GameUtil;

public class ConfirmDialog2 extends BaseConfirmDialog {

	Label messageLabel7;
	Runnable okCallback;
	
	public ConfirmDialog2(PopupManager popups) {
		super(popups.getSkin());
		this.buildLayout();
	}
	
	private void buildLayout() {
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		{
			table.add(messageLabel7 = new Label("", fonts.getLabelStyle()))
					.size(460, 150)
					.center();
			messageLabel7.setWrap(true);
			messageLabel7.setAlignment(Align.center);
			messageLabel7.setColor(GameConfig2.darkTextColor);
		}

		setContent(table, 40, 20, 0, 20);
		setMinSize(600, 400);
		removeButtons(false, true);
		setMessage(GameUtil.localize("text_system_info"));

		setCloseButtonVisible(false);
        setBackClosable(false);
	}

	/**
	 * Each call replaces both the text and the callback, so showing the dialog again before a
	 * result drops the earlier callback.
	 */
	public void showWithCallback(String message, Stage stage, Runnable runnable){
		messageLabel7.setText(message);
		okCallback = runnable;
		show(stage);
	}

	@Override
	public void hide() {
		// Resuming runs on every hide, whatever result closed the dialog.
		super.hide();
		ServiceLocator.get().getInstance(GameScreen.class).resume();
	}

	@Override
	protected void result(Object object) {
		if (okCallback != null && object == "ok") {
			okCallback.run();
		}
		// Cleared on any result so that a later show cannot rerun the callback from an earlier
		// one.
		okCallback = null;
	}
}
