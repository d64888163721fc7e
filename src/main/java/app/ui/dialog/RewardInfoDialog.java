/*
 * Shows a system-info popup with a reward row (icon plus amount) above a padded, wrapped message
 * panel. setReward fills the row and the message, credits the resource at once, before the player
 * confirms anything, and then posts two bus events. result opens the stored url whenever it is
 * called, whatever its argument, provided the url is not blank.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import di.EventBus;
import di.ServiceLocator;
import app.util.StringUtils;
import app.util.UiUtils;
import game.skill.GameUtil;

public class RewardInfoDialog extends BaseConfirmDialog {
	Image rewardIcon;
	Label amountLabel;
	Label messageLabel4;
	String url;

	public RewardInfoDialog(PopupManager popups) {
		super(popups.getSkin());
		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		Table reward = new Table();
		Drawable bg = Assets.newDrawable("frame_bg2");
		UiUtils.prepareDrawable(bg);
		reward.setBackground(bg);

		final Label label1 = new Label(GameUtil.getText("tip_reward_text"), fontAssets.getLabelStyle());
		reward.add(label1).padLeft(10);
		label1.setFontScale(0.8f);

		// The longzu image is only the starting icon; setReward replaces it according to the
		// reward type.
		rewardIcon = new Image(Assets.getDrawable("longzu"), Scaling.fit);
		reward.add(rewardIcon).size(30).padLeft(20);
		amountLabel = new Label("", fontAssets.getSysLabelStyle());
		reward.add(amountLabel).expandX().left().padLeft(10);
		amountLabel.setColor(Color.WHITE);
		table.add(reward).expandX().fillX().height(50).center();
		table.row();

		Label.LabelStyle labelStyle = new Label.LabelStyle(fontAssets.getMainFont(), Color.WHITE);
		bg = Assets.newDrawable("frame_bg3");
		UiUtils.prepareDrawable(bg);
		labelStyle.background = bg;
		// These four widths act as inner padding, so the message text sits 10 units inside the
		// frame on every side.
		labelStyle.background.setTopHeight(10);
		labelStyle.background.setLeftWidth(10);
		labelStyle.background.setRightWidth(10);
		labelStyle.background.setBottomHeight(10);
		messageLabel4 = new Label("", labelStyle);
		messageLabel4.setWrap(true);
		messageLabel4.setAlignment(Align.topLeft);
		messageLabel4.setFontScale(0.8f);
		table.add(messageLabel4).expand().fill().padTop(20).padBottom(20);

		setContent(table, 90, 40, 0, 40);
		removeButtons(false, true);
		setMinSize(650, 500);

		setMessage(GameUtil.getText("text_system_info"));
	}

	@Override
	protected void result(Object object) {
		if (!StringUtils.isBlank(url)) {
			Gdx.net.openURI(url);
		}
	}

	public void setReward(int type, int num, String text, String url) {
		PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
		// The url is kept for result; when it is null or blank, result does nothing.
		this.url = url;
		// The type code picks both the icon and the credit method. Any other code credits nothing
		// and keeps the previous icon, but the amount, the text and the events below still apply.
		if (type == 2) {
			rewardIcon.setDrawable(Assets.getDrawable("coin"));
			playerProfile.playerData.addMoneySrc(num, 1);
		} else if (type == 3) {
			rewardIcon.setDrawable(Assets.getDrawable("diamond"));
			playerProfile.playerData.addDiamondSrc(num, 1);
		} else if (type == 4) {
			rewardIcon.setDrawable(Assets.getDrawable("longzu"));
			playerProfile.playerData.addLongzhu(num, 1);
		} else if (type == 103) {
			rewardIcon.setDrawable(Assets.getDrawable("diamond_pink"));
			playerProfile.playerData.addPinkDiamond(num, 3);
		} else if (type == 105) {
			rewardIcon.setDrawable(Assets.getDrawable("longyu"));
			playerProfile.playerData.addLongyu(num, 2);
		}
		// The label shows " x " followed by the shortened number, whether or not the type matched.
		amountLabel.setText(String.format(" x %s", GameUtil.formatNumberShort(num)));
		messageLabel4.setText(text);
		EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
		bus.post(1016, null);
		bus.post(1007, null);
	}

}
