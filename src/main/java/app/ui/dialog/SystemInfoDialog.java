/*
 * Shows a system message taken from server instruction parameters: a titled header bar over a
 * wrapped body text. showInfo fills the header with paramStr1 and the body with paramStr2, and the
 * dialog takes no action on its result.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.assets.FontAssets;
import app.assets.PopupManager;
import app.network.InstructionParams;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;

public class SystemInfoDialog extends BaseConfirmDialog {
    Label titleLabel, bodyLabel;

    /**
     * The host supplies only the skin and is not kept.
     */
    public SystemInfoDialog(PopupManager host) {
        super(host.getSkin());
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.injector().getInstance(FontAssets.class);
        Table root = new Table();

        Table top = new Table();
        Drawable drawable = Assets.newDrawable("frame_bg2");
        UiUtils.prepareDrawable(drawable);
        top.setBackground(drawable);

        top.add(titleLabel = new Label("", fontAssets.getLabelStyle())).padLeft(10).expandX().fillX();
        titleLabel.setFontScale(0.8f);
        root.add(top).expandX().fillX().height(50).center();
        root.row();
        Label.LabelStyle bodyStyle = new Label.LabelStyle(fontAssets.getMainFont(), Color.WHITE);
        drawable = Assets.newDrawable("frame_bg3");

        UiUtils.prepareDrawable(drawable);
        bodyStyle.background = drawable;
        // The body background gets 10 units of padding on every side so the wrapped text sits
        // inside the frame.
        bodyStyle.background.setTopHeight(10);
        bodyStyle.background.setLeftWidth(10);
        bodyStyle.background.setRightWidth(10);
        bodyStyle.background.setBottomHeight(10);
        bodyLabel = new Label("", bodyStyle);
        bodyLabel.setWrap(true);
        bodyLabel.setAlignment(Align.topLeft);
        bodyLabel.setFontScale(0.8f);
        // The body cell expands and fills the space left below the 50-high header, and the 650 by
        // 500 minimum set below keeps room for it.
        root.add(bodyLabel).expand().fill().padTop(20).padBottom(20);

        setContent(root, 90, 40, 0, 40);
        removeButtons(false, true);
        setMinSize(650, 500);
        setMessage(GameUtil.getText("text_system_info"));
    }

    public void showInfo(InstructionParams inst) {
        titleLabel.setText(inst.paramStr1);
        bodyLabel.setText(inst.paramStr2);
    }

    /**
     * The base class's result handling is not called, so any result is ignored here.
     */
    @Override
    protected void result(Object ret) {

    }
}
