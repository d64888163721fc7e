/*
 * Shows a system notice that cannot be closed with the close button or the back key, and ends the
 * app once any result arrives. The constructor builds a wrapped, centred label that starts with
 * the localized system-info text, and setText can replace it. result runs the inherited handling,
 * schedules the exit and then disposes the current screen.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import game.skill.GameUtil;
import di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

/**
 * 系统提示
 */
public class ExitAppDialog extends BaseConfirmDialog {
    private Label messageLabel3;
    private PopupManager context;

    public ExitAppDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);

        Table contentTable = new Table();

        messageLabel3 = new Label("", fontAssets.getLabelStyle());
        messageLabel3.setColor(GameConfig2.darkTextColor);
        messageLabel3.setAlignment(Align.center);
        messageLabel3.setWrap(true);
        contentTable.add(messageLabel3).size(600, 200);

        setContent(contentTable, 90, 40, 10, 40);

        setCloseButtonVisible(false);
        setBackClosable(false);
        setMessage(GameUtil.getString("text_system_info"));
        removeButtons(false, true);
    }

    @Override
    protected void result(Object object) {
        super.result(object);
        // Gdx.app.exit only schedules the shutdown, so the screen dispose on the next line still
        // runs within this same call.
        Gdx.app.exit();
        context.getApp().getScreen().dispose();
    }

    public void setText(String text) {
        messageLabel3.setText(text);
    }
}
