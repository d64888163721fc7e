/*
 * Shows a dialog where the player types a new six-character security code and submits it to the
 * server. The confirm listener strips whitespace and checks the length and character mix locally.
 * It then sends the old and new code as JSON, encrypted with the profile's device id, to the
 * modifyUserCode endpoint. The server's returnType decides what is stored locally and which
 * message appears. When the profile's inputType is 1 or the game runs in low-performance mode,
 * tapping the field opens the platform text prompt instead, and the result is written back to the
 * field on the render thread.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.network.ServerInstructions;
import app.support.HttpListener;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;
import ui.touch.TouchTextField;

public class SecurityCodeDialog extends BaseConfirmDialog {
    TouchTextField codeField;
    TouchTextButton confirmButton;
    /**
     * The listener is created during field initialization, before the constructor assigns screen.
     * This works only because screen is read when a click happens, not when the listener is built.
     */
    ClickListener submitListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            PlayerProfile playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
            String codeStr = SecurityCodeDialog.this.codeField.getText();
            // A null text gets the same invalid tip as the length and character checks below.
            if (codeStr == null) {

                SecurityCodeDialog.this.screen.getApp().getMainScreen().showTip(GameUtil.getText("tip_security_code_invalid1"), Color.RED);

                return;
            }
            // Whitespace anywhere is removed before validation. So "ab 12cd" becomes "ab12cd"
            // (length 6, with a digit and a letter) and passes, "123456" passes length but fails
            // the letter check, and "a b c" shrinks to length 3 and fails here.
            codeStr = codeStr.replaceAll("\\s", "");
            if (codeStr.length() != 6) {

                SecurityCodeDialog.this.screen.getApp().getMainScreen().showTip(GameUtil.getText("tip_security_code_invalid1"), Color.RED);

                return;
            }

            // the code needs at least one digit and one letter
            if (!codeStr.matches(".*[0-9].*") || !codeStr.matches(".*[a-zA-Z].*")) {

                SecurityCodeDialog.this.screen.getApp().getMainScreen().showTip(GameUtil.getText("tip_security_code_invalid1"), Color.RED);

                return;
            }
            // Sends the locally stored safeCode as oldCode alongside the device id, user name and
            // cleaned new code.
            Net.HttpRequest request = GameUtil.buildRequest(GameUtil.buildUrl("modifyUserCode"));
            Json json = new Json(JsonWriter.OutputType.json);
            StringWriter writer = new StringWriter();
            json.setWriter(writer);
            json.writeObjectStart();
            json.writeValue("uuid", GameUtil.getDeviceId(), String.class);
            json.writeValue("userName", GameUtil.getUserName(), String.class);
            json.writeValue("oldCode", playerProfile.playerData.safeCode, String.class);
            json.writeValue("newCode", codeStr, String.class);
            json.writeObjectEnd();

            // The JSON text is encrypted with the profile's device id before becoming the request
            // body, while the uuid field inside comes from GameUtil.getDeviceId.
            request.setContent(GameUtil.encrypt(writer.toString(), playerProfile.getDeviceId()));

            // Copied to a final local because codeStr is reassigned above and the anonymous
            // HttpListener can capture only effectively final variables.
            final String newCode = codeStr;
            (ServiceLocator.injector().getInstance(ServerInstructions.class)).post(request, new HttpListener() {
                public void onSuccess(Net.HttpResponse httpResponse, JsonValue json) {
                    // The numeric returnType selects the outcome. Only the listed values 0, 6 and
                    // 4 have their own handling, and everything else shows the generic failure
                    // message.
                    int ret = json.getInt("returnType");
                    switch (ret) {

                        case 0:

                            // The new code is kept locally only on return type 0; every other
                            // result leaves safeCode unchanged.
                            playerProfile.playerData.safeCode = newCode;
                            playerProfile.playerData.safeCodeLocked = true;
                            SecurityCodeDialog.this.screen.getApp().getMainScreen().showMessage(GameUtil.getText("tip_modify_security_code_success"));

                            EventBus eventBus = ServiceLocator.injector().getInstance(EventBus.class);
                            eventBus.post(1007, null);

                            // The dialog is hidden first. Then the settings dialog is refreshed,
                            // but only if the PopupManager has already created it, since the field
                            // is null otherwise.
                            SecurityCodeDialog.this.hide();

                            SecurityCodeDialog2 settingDialog = SecurityCodeDialog.this.screen.securityCodeDialog2;
                            if (settingDialog != null) {
                                settingDialog.refresh();
                            }

                            eventBus = ServiceLocator.injector().getInstance(EventBus.class);
                            eventBus.post(2003, null);
                            break;


                        case 6:

                            // Return type 6 locks the code locally but, unlike type 0, does not
                            // store newCode, hide the dialog or post events, so the dialog stays
                            // open.
                            playerProfile.playerData.safeCodeLocked = true;
                            SecurityCodeDialog.this.screen.getApp().getMainScreen().showMessage(GameUtil.getText("tip_security_code_modified"));
                            break;

                        case 4:

                            // Return type 4 changes no local state and only shows its message.
                            SecurityCodeDialog.this.screen.getApp().getMainScreen().showMessage(GameUtil.getText("tip_game_data_invalidate"));
                            break;

                        default:

                            SecurityCodeDialog.this.screen.getApp().getMainScreen().showMessage(GameUtil.getText("tip_modify_security_code_fail"));
                            break;
                    }


                }
            }, true);
        }
    };
    PopupManager screen;

    public SecurityCodeDialog(PopupManager screen) {
        super(screen.getSkin());

        this.screen = screen;
        buildLayout();
    }

    /**
     * Builds the field, two notice labels and the confirm button in one column. The text prompt
     * listener attached here and the submit listener both act on codeField and confirmButton.
     */
    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.injector().getInstance(FontAssets.class);

        Table table = new Table();
        table.defaults().space(8).left();
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = Assets.getDrawable("frame_bg1");
        // These four insets pad the typed text inside the frame: 15 on the left, top and right,
        // and 10 at the bottom.
        textFieldStyle.background.setBottomHeight(10.0F);
        textFieldStyle.background.setLeftWidth(15.0F);
        textFieldStyle.background.setTopHeight(15.0F);
        textFieldStyle.background.setRightWidth(15.0F);
        textFieldStyle.font = fontAssets.getMainFont();
        textFieldStyle.fontColor = Color.WHITE;
        // The cursor is drawn from the black texture, at least 3 wide and 45 high, so it spans
        // most of the 50-high field.
        textFieldStyle.cursor = (Drawable) new TextureRegionDrawable(new TextureRegion(fontAssets.getBlackTexture()));
        textFieldStyle.cursor.setMinHeight(45.0F);
        textFieldStyle.cursor.setMinWidth(3.0F);
        this.codeField = new TouchTextField("", textFieldStyle);
        this.codeField.setMessageText(GameUtil.getText("tip_tap_input_code"));
        final TouchTextField textField = this.codeField;

        Color msgColor = Color.valueOf("474745");
        textField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
                // This path runs only when the profile's inputType is 1 or the game is in
                // low-performance mode; otherwise this listener does nothing on click.
                if (playerProfile.inputType == 1 || GameConfig.lowPerformance) {
                    String pre = SecurityCodeDialog.this.codeField.getText();
                    if (pre == null || pre.trim().length() == 0) {
                        pre = SecurityCodeDialog.this.codeField.getMessageText();
                    }
                    // Keyboard focus moves off the field to the confirm button before the platform
                    // prompt opens.
                    SecurityCodeDialog.this.codeField.getStage().setKeyboardFocus(SecurityCodeDialog.this.confirmButton);
                    // The prompt is titled from text_input, pre-filled with the field's current
                    // text, and given an empty hint.
                    Gdx.input.getTextInput(new Input.TextInputListener() {
                        public void input(final String text) {
                            // The input callback may arrive on a platform thread, so setText is
                            // posted to run on the libGDX render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    SecurityCodeDialog.this.codeField.setText(text);

                                    // In low-performance mode, both a finished input and a cancel
                                    // post the same event with the confirm button as payload.
                                    if (GameConfig.lowPerformance) {
                                        (ServiceLocator.injector().getInstance(EventBus.class)).post(1033, SecurityCodeDialog.this.confirmButton);
                                    }
                                }
                            });
                        }


                        public void canceled() {
                            if (GameConfig.lowPerformance) {
                                (ServiceLocator.injector().getInstance(EventBus.class)).post(1033, SecurityCodeDialog.this.confirmButton);
                            }
                        }
                    }, GameUtil.getText("text_input"), SecurityCodeDialog.this.codeField.getText(), "");
                }
            }
        });
        // The field is 420 by 50, which leaves room for the 45-high cursor minimum set above.
        table.add(this.codeField).size(420.0F, 50.0F).center().padBottom(10.0F);
        table.row();
        Label noticeLabel1 = new Label(GameUtil.getText("tip_security_code1"), fontAssets.getLabelStyle());
        table.add(noticeLabel1).padTop(6.0F);
        noticeLabel1.setFontScale(0.8F);
        noticeLabel1.setColor(msgColor);
        table.row();
        Label noticeLabel2 = new Label(GameUtil.getText("tip_security_code2"), fontAssets.getLabelStyle());
        table.add(noticeLabel2);
        noticeLabel2.setFontScale(0.8F);
        noticeLabel2.setColor(msgColor);
        table.row();

        TextButton.TextButtonStyle confirmStyle = new TextButton.TextButtonStyle();
        Drawable bgDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.applyStyle(bgDrawable);
        confirmStyle.up = bgDrawable;
        confirmStyle.font = fontAssets.getMainFont();
        this.confirmButton = new TouchTextButton(GameUtil.getText("text_confirm_modify"), confirmStyle);

        table.add(this.confirmButton).size(200.0F, 50.0F).padTop(15.0F).center();
        // Submission is wired only to this button, so none of the validation runs until it is
        // tapped.
        this.confirmButton.addListener(this.submitListener);

        setContent(table, 100.0F, 60.0F, 20.0F, 60.0F);
        resetButtons();

        setMinSize(400.0F, 300.0F);
        setMessage(GameUtil.getText("text_modify_security_code"));
    }
}
