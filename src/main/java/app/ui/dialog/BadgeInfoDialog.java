/*
 * Explains one of two badges, courage or wealth, using an icon and up to two wrapped text blocks
 * on a framed panel. The constructor builds the layout with the courage icon and empty text.
 * setCourageMode then fills in the chosen badge: courage shows both blocks, and wealth shows only
 * the first.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PopupManager;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import game.skill.GameUtil;

public class BadgeInfoDialog extends BaseConfirmDialog {

	Label courageLabel;
	Label courageDetailLabel;
	Image badgeIcon;

	public BadgeInfoDialog(PopupManager app) {
		super(app.getSkin());

		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);

		Table layout = new Table();
		Table content = new Table();

		Drawable bgDrawable = Assets.newDrawable("frame_bg1");
		UiUtils.prepareDrawable(bgDrawable);
		content.setBackground(bgDrawable);

		content.defaults().space(20);
		// The image key is itself looked up through getText, so each language can point to its own
		// badge artwork.
		content.add(badgeIcon = new Image(Assets.getDrawable(GameUtil.getText("img_badge_courage")))).left().padLeft(10);

		content.row();
		// A fixed width of 500 with wrapping turned on lets long localized text break into several
		// lines inside the 580-wide panel.
		content.add(courageLabel = new Label("", fontAssets.getLabelStyle())).width(500);
		courageLabel.setFontScale(0.8f);
		courageLabel.setAlignment(Align.topLeft);
		courageLabel.setWrap(true);

		content.row();
		content.add(courageDetailLabel = new Label("", fontAssets.getLabelStyle())).width(500);
		courageDetailLabel.setFontScale(0.8f);
		courageDetailLabel.setAlignment(Align.topLeft);
		courageDetailLabel.setWrap(true);

		content.row();

		layout.add(content).size(580, 250);

		removeButtons(false ,true);
		setContent(layout, 80, 40, 10, 40);

		setMinSize(600, 300);
	}

	public void setCourageMode(boolean isCourage) {
		if (isCourage) {
			badgeIcon.setDrawable(Assets.getDrawable(GameUtil.getText("img_badge_courage")));
			courageLabel.setText(GameUtil.getText("badge_courage1"));
			courageDetailLabel.setText(GameUtil.getText("badge_courage2"));
			courageDetailLabel.setVisible(true);
		} else {
			badgeIcon.setDrawable(Assets.getDrawable(GameUtil.getText("img_badge_rich")));
			courageLabel.setText(GameUtil.getText("badge_wealth"));
			// The detail label is hidden but keeps its old text. Switching back to courage
			// rewrites that text and makes the label visible again.
			courageDetailLabel.setVisible(false);
		}
	}
}
