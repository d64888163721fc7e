/*
 * Tells the player a new version exists and acts on the single confirm button. setUpdateInfo
 * stores whether the update is forced, the action code and the download URL, and writes the
 * message. The back key and close button are disabled, so confirming is the only way out, and a
 * forced update never hides.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;

public class VersionUpdateDialog extends BaseConfirmDialog {
    PopupManager context;

    Label messageLabel6;

    /**
     * Used only by action 3.
     */
    String url;
    int actionType;
    boolean forceUpdate;

    public VersionUpdateDialog(PopupManager context) {
        super(context.getSkin());

        this.context = context;

        buildUi();
    }

    /**
     * A forced update leaves the dialog open, while the action still runs, so it can be tapped
     * again. Action 1 opens the platform update page, action 3 opens the stored URL, and action 2
     * or any other code only hides the dialog.
     */
    private void onConfirm() {
        if (!forceUpdate) {
            hide();
        }

        switch (actionType) {
            case 1:
                context.getApp().getPlatform().openUpdatePage();
                break;
            case 2:
                break;
            case 3:
                Gdx.net.openURI(url);
                break;
        }
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);

        Table table = new Table();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        // background bar style
        Drawable d2 = Assets.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(d2);
        style.up = d2;
        style.font = fontAssets.getMainFont();

        table.add(messageLabel6 = new Label("", fontAssets.getLabelStyle())).size(400, 150);
        table.row();
        messageLabel6.setColor(GameConfig2.darkTextColor);
        messageLabel6.setWrap(true);
        messageLabel6.setAlignment(Align.center);

        Actor button;
        button = new TouchTextButton(GameUtil.localize("text_confirm"), style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onConfirm();
            }
        });
        table.add(button).center().padTop(30).size(260, 50);

        setMessage(GameUtil.localize("tip_new_version_available"));
        setContent(table, 80, 40, 10, 40);
        resetButtons();
        setMinSize(600, 350);
        setBackClosable(false);
        setCloseButtonVisible(false);
    }

    /**
     * Must be called before the dialog is shown. The forced flag picks which message key gets the
     * version filled in.
     */
    public void setUpdateInfo(boolean forced, int action, String downUrl, String version) {
        url = downUrl;
        actionType = action;
        forceUpdate = forced;

        messageLabel6.setText(GameUtil.localizeFormat(forced ? "tip_new_version_force" : "tip_new_version", version));
    }
}
