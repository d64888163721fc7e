/*
 * Shows a table of device and build facts: device id, play time, version name and code, channel,
 * two config values, and language. The constructor fills the fixed values once. refresh must be
 * called to fill the play time, which starts out empty, and to update the language. It reads the
 * profile's gameTime and splits it into days, hours, minutes and seconds.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import game.skill.GameUtil;

public class GameInfoDialog extends BaseConfirmDialog {
	
	Label gameTimeLabel;
	Label languageLabel;

	public GameInfoDialog(PopupManager app) {
		super(app.getSkin());

		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);
		// A copy of the shared font style, so that changing its colour leaves other users of that
		// style unchanged.
		Label.LabelStyle normalLabelStyle = new Label.LabelStyle(fontAssets.getLabelStyle());
		Label.LabelStyle noticeLabelStyle;

		Table layout = new Table();

		// This assigns the same object, not a copy. Setting fontColor therefore recolours
		// normalLabelStyle, and every label below uses that colour.
		noticeLabelStyle = normalLabelStyle;
		noticeLabelStyle.fontColor = Color.valueOf("474745");

		Table content = new Table();
		// The rows use five columns: name, value, an empty spacer, name, value. colspan(4) lets a
		// row with a single value run across the remaining columns.
		content.defaults().space(5).expandX().right();

		content.add(new Label("UUID:", normalLabelStyle));
		content.add(new Label(GameUtil.getDeviceId(), normalLabelStyle)).left().colspan(4).padLeft(8);

		content.row();
		content.add(new Label("Game time:", normalLabelStyle));
		content.add(gameTimeLabel = new Label("", normalLabelStyle)).left().colspan(4).padLeft(8);

		content.row();
		content.add(new Label("Version name:", normalLabelStyle));
		content.add(new Label(GameConfig.versionName, normalLabelStyle)).left().padLeft(8);
		content.add();
		content.add(new Label("Version code:", normalLabelStyle));
		content.add(new Label(String.valueOf(GameConfig.versionCode), normalLabelStyle)).left().padLeft(8);

		content.row();
		content.add(new Label("Channel ID:", normalLabelStyle));
		content.add(new Label(GameConfig.channelId, normalLabelStyle)).left().padLeft(8);
		content.add();
		content.add(new Label("Pay type:", normalLabelStyle));
		content.add(new Label(String.valueOf(GameConfig.maxRetries), normalLabelStyle)).left().padLeft(8);

		content.row();
		content.add(new Label("Pay SDK:", normalLabelStyle));
		content.add(new Label(String.valueOf(GameConfig.testMode), normalLabelStyle)).left().padLeft(8);
		content.add();
		content.add(new Label("Launguage:", normalLabelStyle));
		content.add(languageLabel = new Label(String.valueOf(GameUtil.getLanguage()), normalLabelStyle)).left().padLeft(8);

		layout.add(content).expand().fill();

		setContent(layout, 60, 40, 10, 40);

		setMinSize(880, 400);
		resetButtons();
		setMessage("Game Information");
	}
	
	public void refresh() {
		PlayerProfile profile = di.ServiceLocator.getContainer().getInstance(PlayerProfile.class);
		// The int cast drops any fraction of a second before the split.
		int totalSecond = (int) profile.playerData.gameTime;

		// Example: 90061 seconds gives 1 day, remainder 3661, so 1 hour. 90061 % 3600 is 61, so 1
		// minute and 1 second, shown as "1D 1H 1M 1S".
		int day = totalSecond / 86400;
		int hour = totalSecond % 86400 / 3600;
		// Taking the remainder modulo 3600 works for minutes because a whole day is an exact
		// number of hours.
		int minute = totalSecond % 3600 / 60;
		int second = totalSecond % 60;

		String gameTime = String.format("%dD %dH %dM %dS", day, hour, minute, second);
		gameTimeLabel.setText(gameTime);
		languageLabel.setText(String.valueOf(GameUtil.getLanguage()));
	}
}
