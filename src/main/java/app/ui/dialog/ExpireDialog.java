package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import game.skill.GameUtil;

/**
 * Dialog that can't be dismissed and that ends the app when confirmed. The close button and back
 * key are both turned off, so confirming is the only way out.
 */
public class ExpireDialog extends BaseConfirmDialog {

	private Label expireLabel;
	private PopupManager app;

	public ExpireDialog(PopupManager app) {
		super(app.getSkin());

		this.app = app;
		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);

		Table content = new Table();

		expireLabel = new Label(GameUtil.getText("tip_game_data_expire"), fontAssets.getLabelStyle());
		expireLabel.setColor(GameConfig2.darkTextColor);
		expireLabel.setAlignment(Align.center);
		expireLabel.setWrap(true);
		content.add(expireLabel).size(600, 200);

		setContent(content, 90, 40, 10, 40);

		setCloseButtonVisible(false);
		setBackClosable(false);

		setMessage(GameUtil.getText("text_system_info"));
		removeButtons(false, true);
	}

	@Override
	protected void result(Object object) {
		// The base result runs first. This device's save is cleared and the running profile ended
		// (restart), so the exit's pause saves nothing over it, as for a transfer taken over on
		// another device. After that, Gdx.app.exit() asks the app to quit, and the core is shut
		// down straight away in the same call.
		super.result(object);
		PlayerProfile.clearSave();
		app.getApp().restart();
		Gdx.app.exit();
		app.getApp().getPlatform().exit();
	}
}
