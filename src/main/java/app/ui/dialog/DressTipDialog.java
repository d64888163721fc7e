/*
 * Builds a fixed tip dialog: four wrapped, top-left aligned paragraphs, each looked up by text
 * key, are stacked one per row under a title message. The constructor lays it out once and nothing
 * changes afterwards.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import di.ServiceLocator;
import game.skill.GameUtil;

public class DressTipDialog  extends BaseConfirmDialog {
	public DressTipDialog(PopupManager popups) {
		super(popups.getSkin());

		buildLayout();
	}

	private Label createDescLabel(String text) {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		final Label desc = new Label(text, fontAssets.getLabelStyle());
		desc.setColor(GameConfig2.darkTextColor);
		desc.setWrap(true);
		desc.setAlignment(Align.topLeft);
		desc.setFontScale(0.8f);
		return desc;
	}

	private void buildLayout() {
		Table table = new Table();
		// Each cell gets a fixed 640 width so the wrapping labels have a width to wrap against and
		// keep their rows readable.
		table.defaults().width(640).space(10);

		table.add(createDescLabel(GameUtil.getText("tip_dress_desc1")));
		table.row();
		table.add(createDescLabel(GameUtil.getText("tip_dress_desc2")));
		table.row();
		table.add(createDescLabel(GameUtil.getText("tip_dress_desc3")));
		table.row();
		table.add(createDescLabel(GameUtil.getText("tip_dress_desc4"))).padBottom(10);
		table.row();

		setContent(table, 100, 40, 20, 40);
		removeButtons(false, true);

		setMessage(GameUtil.getText("tip_dress_introduce"));
	}
}
