/*
 * Shows a read-only help dialog with four localized gem tips stacked in one column of 640-wide
 * wrapped labels. A localized title message sits above them, and only the first of the base
 * dialog's two buttons is removed.
 */
package app.ui.dialog;

import di.ServiceLocator;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import game.skill.GameUtil;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class GemTipDialog extends BaseConfirmDialog {
    public GemTipDialog(PopupManager host) {
        super(host.getSkin());
        buildUi();
    }

    private Label createTipLabel(String tip) {
        FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);
        Label label = new Label(tip, fonts.getLabelStyle());
        label.setColor(GameConfig2.darkTextColor);
        label.setWrap(true);
        // Alignment 10 is libGDX Align.top | Align.left, so wrapped text starts at the top-left
        // corner of its 640-wide cell.
        label.setAlignment(10);
        label.setFontScale(0.7f);
        return label;
    }

    private void buildUi() {
        Table table = new Table();
        table.defaults().width(640f).space(10f);
        table.add(createTipLabel(GameUtil.getText("tip_gem1")));
        table.row();
        table.add(createTipLabel(GameUtil.getText("tip_gem2")));
        table.row();
        table.add(createTipLabel(GameUtil.getText("tip_gem3")));
        table.row();
        // Only the last tip gets 10 extra bottom padding, on top of the 10 spacing set for every
        // cell.
        table.add(createTipLabel(GameUtil.getText("tip_gem4"))).padBottom(10f);
        table.row();
        setContent(table, 100f, 40f, 20f, 40f);
        removeButtons(true, false);
        setMessage(GameUtil.getText("text_gem_detail"));
    }
}
