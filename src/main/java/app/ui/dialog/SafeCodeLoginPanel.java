/*
 * Lets a player fetch saved game data from the server by entering a name and a code. buildUi lays
 * out two text fields, a status tip, a confirm button, and a checkbox that switches the input
 * mode. Confirm calls submit. submit ignores blank input, shows a waiting indicator, and sends
 * both values as an encoded JSON body to the queryUserData endpoint. The response is routed by its
 * status field. Only status 0 with parsed user data and a remaining count above zero opens the
 * restore dialog, and every other outcome shows a message. The checkbox stores the input mode in
 * the player profile, and that mode decides whether tapping a field opens the platform's text
 * prompt.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.ui.ScaleTextButton;
import app.util.StringUtils;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import ui.touch.TouchTextField;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

public class SafeCodeLoginPanel extends BaseConfirmDialog{
    TextField nameField;
    TextField codeField;
    Label statusLabel;
    ScaleTextButton confirmButton;
    Button inputModeToggle;

    PopupManager screen;

    public SafeCodeLoginPanel(PopupManager screen){
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    /**
     * The platform prompt's callback may arrive outside the render thread, so the text is posted
     * with Gdx.app.postRunnable and set on the field during a later frame. Cancelling leaves the
     * field unchanged.
     */
    Input.TextInputListener nameInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String text) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    nameField.setText(text);
                }
            });
        }

        @Override
        public void canceled() {

        }
    };

    /**
     * Same pattern as the name listener, writing into the code field.
     */
    Input.TextInputListener codeInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String text) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    codeField.setText(text);
                }
            });
        }

        @Override
        public void canceled() {

        }
    };


    /**
     * Sends nothing and shows no waiting indicator unless both fields are non-blank.
     */
    private void submit() {
        final String userName = nameField.getText();
        final String userCode = codeField.getText();

        if(StringUtils.isBlank(userName) || StringUtils.isBlank(userCode)){
            return;
        }

        Net.HttpRequest request = GameUtil.createRequest(GameUtil.getApiUrl("queryUserData"));
        screen.getApp().showWaiting();

        // OutputType.json quotes every key and string. For example, a name "a" and a code "b"
        // produce {"userName":"a","userCode":"b"}. That text is then encoded with the device id
        // before it becomes the request body.
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();

        json.writeValue("userName", userName, String.class);
        json.writeValue("userCode", userCode, String.class);

        json.writeObjectEnd();
        request.setContent(GameUtil.encodeContent(sw.toString(), PlayerProfile.getDeviceId()));

        ServiceLocator.getInjector().getInstance(ServerInstructions.class).post(request, new RequestCallback() {
            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                // A connection error posts event 1031 with the localized timeout text rather than
                // showing a message directly.
                ServiceLocator.getInjector().getInstance(EventBus.class).post(1031, GameUtil.getText("text_http_timeout"));
            }

            @Override
            public void onData(Net.HttpResponse httpResponse, JsonValue jresp) {
                // onData forwards to onSuccess, so both callbacks share one status handler.
                onSuccess(httpResponse, jresp);
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {

            }

            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jresp) {
                // Status 0 is the only success path. Statuses -1, -2 and -3 each show a fixed
                // localized tip, and any other value shows the raw number, e.g. "Unknown
                // status=5".
                int status = jresp.getInt("status");
                if(status == 0){
                    // remainderCount decides the result even when the data is valid: 0 or below
                    // shows the same close tip as status -3.
                    int remainderCount = jresp.getInt("remainderCount");
                    String userDataJson = jresp.getString("userData");

                    JsonReader reader = new JsonReader();
                    try {
                        // userData arrives as a JSON string nested inside the response, so it is
                        // parsed a second time. Both the parsed value and the raw string are
                        // handed to the restore dialog.
                        JsonValue userDataValue = reader.parse(userDataJson);
                        if(userDataValue != null){
                            if(remainderCount > 0) {
                                screen.showRestoreSaveDialog2(userName, userCode, userDataValue, userDataJson, remainderCount);
                            }else{
                                screen.getApp().getMessenger().showMessage(GameUtil.getText("tip_safe_code_login_close"));
                            }
                        }else{
                            GameUtil.showMessage(GameUtil.getText("tip_parse_game_data_error"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        GameUtil.showMessage(GameUtil.getText("tip_parse_game_data_error"));
                    }

                }else if(status == -1){
                    screen.getApp().getMessenger().showMessage(GameUtil.getText("tip_safe_code_name_error"));
                }else if(status == -2){
                    screen.getApp().getMessenger().showMessage(GameUtil.getText("tip_transfer_data_cheat"));
                }else if(status == -3){
                    screen.getApp().getMessenger().showMessage(GameUtil.getText("tip_safe_code_login_close"));
                }else {
                    screen.getApp().getMessenger().showMessage("Unknown status=" + status);
                }
            }

            @Override
            public void cancelled() {

            }

            @Override
            public void failed(Throwable throwable) {
                // no connection: the network tip, as the other server dialogs show it
                GameUtil.showNetworkError(throwable.getMessage());
            }
        }, true);
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.getInjector().getInstance(FontAssets.class);

        TextField.TextFieldStyle textFieldStyle;

        Table pane = new Table();

        //text field
        textFieldStyle = new TextField.TextFieldStyle();

        // Both fields share this one style, so they get the same padding and cursor. The four
        // insets keep the text away from the frame edges.
        textFieldStyle.background = Assets.getDrawable("frame_bg1");
        textFieldStyle.background.setBottomHeight(10);
        textFieldStyle.background.setLeftWidth(15);
        textFieldStyle.background.setTopHeight(15);
        textFieldStyle.background.setRightWidth(15);


        textFieldStyle.font = fontAssets.getMainFont();
        textFieldStyle.fontColor = Color.WHITE;
        // The cursor is a region of a black texture stretched to at least 3x45, so it shows as a
        // thin bar whatever the texture's own size.
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(fontAssets.getBlackTexture()));
        textFieldStyle.cursor.setMinHeight(45);
        textFieldStyle.cursor.setMinWidth(3);
        Color.valueOf("474745");


        nameField = new TouchTextField("", textFieldStyle);
        nameField.setMessageText(GameUtil.getText("tip_tap_input_name"));
        nameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                // The native prompt is used only when inputType is 1 or GameConfig.lowPerformance
                // is set. Otherwise the field's own editing handles the tap. The prompt is
                // prefilled with the field's current text.
                if(playerProfile.inputType == 1 || GameConfig.lowPerformance){
                    String text = nameField.getText();
                    if(text == null || text.trim().length() == 0){
                        text = nameField.getMessageText();
                    }
                    Gdx.input.getTextInput(nameInputListener, GameUtil.getText("text_input"), nameField.getText(), "");
                }
            }
        });

        codeField = new TouchTextField("", textFieldStyle);
        codeField.setMessageText(GameUtil.getText("tip_tap_input_code"));
        codeField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                // Same rule as the name field, with the code field's text and listener.
                if(playerProfile.inputType == 1 || GameConfig.lowPerformance){
                    String text = codeField.getText();
                    if(text == null || text.trim().length() == 0){
                        text = codeField.getMessageText();
                    }
                    Gdx.input.getTextInput(codeInputListener, GameUtil.getText("text_input"), codeField.getText(), "");
                }
            }
        });

        //buttons
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

        Drawable drawable;
        drawable = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(drawable);

        textButtonStyle.up = drawable;
        textButtonStyle.font = fontAssets.getMainFont();

        confirmButton = new TouchTextButton(GameUtil.getText("text_confirm"), textButtonStyle);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                submit();
            }
        });

        // These defaults apply to every cell added afterwards, so each row, including the status
        // label and the confirm button, is 500 wide and 60 high with 20 spacing.
        pane.defaults().space(20).width(500).height(60);
        pane.add(nameField); pane.row();
        pane.add(codeField); pane.row();

        pane.add(statusLabel = new Label(GameUtil.getText("tip_safe_code_login"), fontAssets.getLabelStyle())); pane.row();

        statusLabel.setColor(GameConfig2.darkTextColor);
        // Wrapping works against the 500-wide cell, so a long tip breaks into lines inside the
        // 60-high row, starting from the top left.
        statusLabel.setWrap(true);
        statusLabel.setAlignment(Align.topLeft);
        statusLabel.setFontScale(0.8f);
        pane.add(confirmButton).padBottom(50).padTop(10);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        HorizontalGroup group = new HorizontalGroup();
        group.space(5);

        buttonStyle.up = Assets.getDrawable("checkbox2_uncheck");
        buttonStyle.checked = Assets.getDrawable("checkbox2_checked");
        inputModeToggle = new Button(buttonStyle);
        group.addActor(inputModeToggle);
        Label textLabel = new Label(GameUtil.getText("text_switch_input_mode"), fontAssets.getLabelStyle());
        group.addActor(textLabel);
        textLabel.setColor(Color.valueOf("7f671e"));
        textLabel.setFontScale(0.8f);

        group.pack();
        // The listener sits on the group, so it runs while the click bubbles up, after the
        // button's own handling has toggled it. A checked box stores mode 2 and an unchecked box
        // stores mode 1. A tap on the text alone leaves the box as it is and stores its current
        // mode again.
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                playerProfile.inputType = inputModeToggle.isChecked() ? 2 : 1;
            }
        });


        // The group is added as a free actor at (10,0), the pane's bottom-left corner, outside the
        // table layout. The bottom padding of the confirm button leaves room for it.
        group.setPosition(10, 0);
        pane.addActor(group);

        setContent(pane, 110, 70, 20, 70);

        resetButtons();
        setMessage(GameUtil.getText("text_transfer_data"));
    }

    /**
     * buildUi never reads the profile, so the box reflects the stored mode only after this runs.
     * Only mode 2 checks it, and any other value, including 1, shows it unchecked.
     */
    public void refreshInputModeToggle(){
        PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        inputModeToggle.setChecked(playerProfile.inputType == 2);
    }

}
