package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.util.UiUtils;
import ui.touch.TouchButton;
import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import di.ServiceLocator;

public class SecurityCodeDialog2 extends BaseConfirmDialog {
    Label heroNameLabel;
    Label safeCodeLabel;
    TouchTextButton modifyButton;
    TouchTextButton okButton3;
    /**
     * A plain Button given up and checked drawables, used as a toggle; its isChecked state gates
     * OK.
     */
    Button checkBox;

    public SecurityCodeDialog2(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    PopupManager context;

    /**
     * Tells the buttons apart through getListenerActor. Any actor other than okButton3 is treated
     * as the modify button.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor button = event.getListenerActor();
            if (button == okButton3) {
                if (checkBox.isChecked()) {
                    hide();
                } else {
                    context.getApp().getOverlay().showMessage(GameUtil.getText("tip_check_read_security_tip"));
                }
            } else {
                // Checked here so that a locked code cannot reach the security code dialog through
                // this listener.
                if (modifyButton.isDisabled()) {
                    return;
                }

                context.showSecurityCodeDialog();
            }
        }
    };

    private void buildUi() {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Table table = new Table();
        // Shared dark text colour for the name label and the three tip lines.
        Color msgTextColor = Color.valueOf("474745");
        table.defaults().space(10);
        heroNameLabel = new Label("", fonts.getLabelStyle());
        table.add(heroNameLabel);
        heroNameLabel.setColor(msgTextColor);
        table.row();
        safeCodeLabel = new Label("", fonts.getLabelStyle());
        table.add(safeCodeLabel);
        safeCodeLabel.setColor(Color.RED);
        table.row();

        TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle();
        Drawable btnBg = Assets.newDrawable("btn_bg_purple");
        UiUtils.fixDrawable(btnBg);
        style1.up = btnBg;
        // The gray disabled background shows when refresh disables the modify button because the
        // safe code is locked.
        Drawable btnDisabled = Assets.newDrawable("btn_bg_gray");
        UiUtils.fixDrawable(btnDisabled);
        style1.disabled = btnDisabled;
        style1.font = fonts.getMainFont();
        modifyButton = new TouchTextButton(GameUtil.getText("text_modify_security_code"), style1);
        table.add(modifyButton).size(180, 46);
        modifyButton.addListener(clickListener);
        modifyButton.getLabel().setFontScale(0.8f);
        table.row();
        String message1 = GameUtil.getText("tip_modify_security_code1");
        Label label1 = new Label(message1, fonts.getLabelStyle());
        table.add(label1).left().padTop(10);
        label1.setColor(msgTextColor);
        label1.setFontScale(0.7f);
        table.row();
        String message2 = GameUtil.getText("tip_modify_security_code2");
        Label label2 = new Label(message2, fonts.getLabelStyle());
        table.add(label2).left();
        label2.setColor(msgTextColor);
        label2.setFontScale(0.7f);
        table.row();
        String message3 = GameUtil.getText("tip_modify_security_code3");
        Label label3 = new Label(message3, fonts.getLabelStyle());
        table.add(label3).left();
        label3.setColor(msgTextColor);
        label3.setFontScale(0.7f);
        table.row();

        TextButton.TextButtonStyle okStyle = new TextButton.TextButtonStyle();
        Drawable okUp = Assets.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(okUp);
        okStyle.up = okUp;
        okStyle.font = fonts.getMainFont();
        okButton3 = new TouchTextButton(GameUtil.getText("text_ok"), okStyle);
        table.add(okButton3).size(180, 50).center().padTop(10).padBottom(10);
        okButton3.getLabel().setFontScale(0.8f);
        table.row();
        okButton3.addListener(clickListener);

        HorizontalGroup group0 = new HorizontalGroup();
        group0.space(5);

        // The checkbox has no text of its own; the label next to it in the group carries the
        // prompt.
        Button.ButtonStyle checkBoxStyle = new Button.ButtonStyle();
        checkBoxStyle.up = Assets.getDrawable("checkbox2_uncheck");
        checkBoxStyle.checked = Assets.getDrawable("checkbox2_checked");
        checkBox = new TouchButton(checkBoxStyle);
        group0.addActor(checkBox);
        Label checkBoxLabel = new Label(GameUtil.getText("tip_read_security_tip"), fonts.getLabelStyle());
        group0.addActor(checkBoxLabel);
        checkBoxLabel.setColor(Color.valueOf("7f671e"));
        checkBoxLabel.setFontScale(0.7f);
        // Packs the group to its preferred size so the left-aligned table cell gets the checkbox
        // plus label width.
        group0.pack();

        table.add(group0).left();
        setContent(table, 100, 60, 10, 60);
        resetButtons();
        setCloseButtonVisible(false);
        setBackClosable(false);
        setMessage(GameUtil.getText("text_my_tips"));
    }

    /**
     * Fills the name and code lines through formatted text keys. The modify button is disabled
     * exactly when profile.playerData.safeCodeLocked is true.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        heroNameLabel.setText(GameUtil.getFormattedText("tip_hero_name_is", GameUtil.getUserName()));
        safeCodeLabel.setText(GameUtil.getFormattedText("tip_safe_code_is", profile.playerData.safeCode));
        modifyButton.setDisabled(profile.playerData.safeCodeLocked);
    }
}
