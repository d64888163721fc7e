/*
 * Lets the player pick a hero name, validates it locally and saves it to the server. Tapping the
 * field may open the system text input, depending on the profile's input mode or low-performance
 * mode, and a checkbox switches that mode in PlayerProfile. submit checks the trimmed name, sends
 * an encrypted JSON body to the saveUserName endpoint and hands the reply to NameSaveCallback. On
 * success, showSafeCodeAndName stores the safe code and name, replaces the field and button with
 * fixed labels and posts events. refreshName is meant to be called before showing, to sync the
 * checkbox and, in low-performance mode, prefill a random name.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.network.ServerInstructions;
import app.support.WordFilter;
import app.util.StringUtils;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchTextButton;
import ui.touch.TouchTextField;

public class HeroNameDialog extends BaseConfirmDialog {
    TouchTextField nameField;
    TouchTextButton confirmButton;
    /**
     * Both labels are added with addActor rather than as cells, so the table does not place them;
     * layout centers them over the confirm button and the name field, which they replace after a
     * successful save.
     */
    Label safeCodeLabel;
    Label heroNameLabel;
    Button inputModeBox;
    /**
     * Reacts only when the confirm button itself is the listener actor, so the shared listener
     * cannot submit from another widget.
     */
    ClickListener confirmListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == confirmButton) {
                submit();
            }
        }
    };
    PopupManager host;

    public HeroNameDialog(PopupManager service) {
        super(service.getSkin());
        host = service;
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.injector().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(8);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.background = Assets.getDrawable("frame_bg1");
        style.background.setBottomHeight(10);
        style.background.setLeftWidth(15);
        style.background.setTopHeight(15);
        style.background.setRightWidth(15);
        style.font = fontAssets.getMainFont();
        style.fontColor = Color.WHITE;
        style.cursor = new TextureRegionDrawable(new TextureRegion(fontAssets.getBlackTexture()));
        style.cursor.setMinHeight(45);
        style.cursor.setMinWidth(3);
        nameField = new TouchTextField("", style);
        nameField.setMessageText(GameUtil.getText("tip_tap_to_name"));

        Color color = Color.valueOf("474745");

        nameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // input mode 1 edits the name through the system text input dialog
                if (ServiceLocator.injector().getInstance(PlayerProfile.class).inputType == 1
                        || GameConfig.lowPerformance) {
                    String old = nameField.getText();
                    if (old == null || old.trim().length() == 0) {
                        old = nameField.getMessageText();
                    }
                    // Low-performance mode also uses the system dialog. Keyboard focus moves to
                    // the confirm button first so the field does not keep focus while that dialog
                    // is open.
                    nameField.getStage().setKeyboardFocus(confirmButton);
                    Gdx.input.getTextInput(new Input.TextInputListener() {
                        @Override
                        public void input(String text) {
                            // The entered text is applied on the render thread through
                            // postRunnable; in low-performance mode event 1033 is posted with the
                            // confirm button after both entering and cancelling.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    nameField.setText(text);
                                    if (GameConfig.lowPerformance) {
                                        ServiceLocator.injector().getInstance(EventBus.class)
                                                .post(1033, confirmButton);
                                    }
                                }
                            });
                        }
                        @Override
                        public void canceled() {
                            if (GameConfig.lowPerformance) {
                                ServiceLocator.injector().getInstance(EventBus.class)
                                        .post(1033, confirmButton);
                            }
                        }
                    }, GameUtil.getText("text_input"), nameField.getText(), "");
                }
            }
        });
        content.add(nameField).size(590, 50).center().padBottom(10);
        content.row();

        Label label2 = new Label(GameUtil.getText("tip_name_hero1"), fontAssets.getLabelStyle());
        content.add(label2).left().width(590);
        label2.setColor(color);
        label2.setFontScale(0.8f);
        label2.setAlignment(Align.topLeft);
        label2.setWrap(true);
        content.row();

        label2 = new Label(GameUtil.getText("tip_name_hero2"), fontAssets.getLabelStyle());
        content.add(label2).left().width(590);
        label2.setColor(color);
        label2.setFontScale(0.8f);
        label2.setAlignment(Align.topLeft);
        label2.setWrap(true);

        content.row();
        label2 = new Label(GameUtil.getText("tip_name_hero3"), fontAssets.getLabelStyle());
        content.add(label2).left().width(590);
        label2.setColor(color);
        label2.setFontScale(0.8f);
        label2.setAlignment(Align.topLeft);
        label2.setWrap(true);

        content.row();
        label2 = new Label(GameUtil.getText("tip_name_hero4"), fontAssets.getLabelStyle());
        content.add(label2).left().width(590);
        label2.setFontScale(0.8f);
        label2.setAlignment(Align.topLeft);
        label2.setWrap(true);

        content.row();
        Button.ButtonStyle inputModeStyle = new Button.ButtonStyle();
        HorizontalGroup group = new HorizontalGroup();
        group.space(5);
        inputModeStyle.up = Assets.getDrawable("checkbox2_uncheck");
        inputModeStyle.checked = Assets.getDrawable("checkbox2_checked");
        inputModeBox = new TouchButton(inputModeStyle);
        group.addActor(inputModeBox);

        label2 = new Label(GameUtil.getText("text_switch_input_mode"), fontAssets.getLabelStyle());
        group.addActor(label2);
        label2.setColor(Color.valueOf("7f671e"));
        label2.setFontScale(0.8f);

        group.pack();
        // Stores the mode from the box's checked state: checked gives 2, unchecked gives 1, and
        // mode 1 makes taps on the name field open the system dialog.
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
                profile.inputType = inputModeBox.isChecked() ? 2 : 1;
            }
        });
        group.setPosition(10, 5);
        content.add(group).padTop(6).padBottom(8);
        content.row();
        heroNameLabel = new Label("", fontAssets.getLabelStyle());
        heroNameLabel.setSize(300, 50);
        heroNameLabel.setAlignment(Align.center);
        heroNameLabel.setTouchable(Touchable.disabled);
        heroNameLabel.setColor(color);
        heroNameLabel.setVisible(false);
        content.addActor(heroNameLabel);

        safeCodeLabel = new Label("", fontAssets.getLabelStyle());
        safeCodeLabel.setSize(300, 50);
        safeCodeLabel.setAlignment(Align.center);
        safeCodeLabel.setTouchable(Touchable.disabled);
        safeCodeLabel.setColor(Color.RED);
        TextButton.TextButtonStyle confirmButtonStyle = new TextButton.TextButtonStyle();
        confirmButtonStyle.font = fontAssets.getMainFont();
        Drawable start_bg_up = Assets.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(start_bg_up);
        confirmButtonStyle.up = start_bg_up;
        confirmButton = new TouchTextButton(GameUtil.getText("text_confirm"), confirmButtonStyle);
        confirmButton.addListener(confirmListener);
        content.addActor(safeCodeLabel);

        content.add(confirmButton).size(250, 50).center().padTop(5);

        resetButtons();
        setMessage(GameUtil.getText("text_my_tips"));
        setContent(content, 100, 40, 15, 40);
        // Back-closing is switched off only outside low-performance mode; in that mode the base
        // dialog's setting is left as it is.
        if (!GameConfig.lowPerformance) {
            setBackClosable(false);
        }
    }

    /**
     * A blank name returns without any message; otherwise the name is trimmed before the checks
     * and the request.
     */
    protected void submit() {
        String headerName = nameField.getText();
        if (StringUtils.isBlank(headerName)) {
            return;
        }
        headerName = headerName.trim();

        // Names longer than 12 display units or rejected by the word filter show the
        // tip_name_hero2 text instead of being sent, e.g. a trimmed name of display length 13
        // stops here.
        if (StringUtils.getDisplayLength(headerName) <= 12 && WordFilter.isClean(headerName)) {
        } else {
            GameUtil.showTip(GameUtil.getText("tip_name_hero2"));
            return;
        }


        // The notifier's dialog is shown before the request is built and sent.
        host.getApp().getNotifier().showDialog();
        ServerInstructions server = ServiceLocator.injector().getInstance(ServerInstructions.class);
        Net.HttpRequest httpRequest = GameUtil.createRequest(GameUtil.getApiUrl("saveUserName"));
        PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
        Json json = new Json(JsonWriter.OutputType.json);
        host.getApp().getPlatform();
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        // The body holds uuid, gameTime truncated to int, userData as Base64 of the profile's
        // JSON, and the trimmed name; the whole string is then encrypted with the device ID from
        // PlayerProfile and sent as the request content.
        json.writeObjectStart();
        json.writeValue("uuid", GameUtil.getDeviceId());
        json.writeValue("gameTime", (int) profile.playerData.gameTime, int.class);
        json.writeValue("userData", Base64Coder.encodeString(profile.toJson()), String.class);
        json.writeValue("userName", headerName);
        json.writeObjectEnd();
        httpRequest.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
        // NameSaveCallback receives the reply and, on status 0, calls back into
        // showSafeCodeAndName with the name sent here.
        server.post(httpRequest, new NameSaveCallback(this, headerName), true);
    }

    /**
     * Syncs the checkbox to the stored input mode, so inputType 2 shows it checked and any other
     * value unchecked.
     */
    public void refreshName() {
        PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
        inputModeBox.setChecked(profile.inputType == 2);
        if (GameConfig.lowPerformance) {
            // prefill a random name: two letters followed by a five-digit number
            String headerName = "abcdefghklmnpqrstuvwxyz".charAt(MathUtils.random(22)) + ""
                    + "abcdefghklmnpqrstuvwxyz".charAt(MathUtils.random(22))
                    + MathUtils.random(10000, 99999);
            // MathUtils.random(22) is inclusive, so the indices 0 to 22 cover the whole 23-letter
            // string, and random(10000, 99999) is inclusive as well, giving names such as kq48213.
            nameField.setText(headerName);
        }
    }

    /**
     * Runs after super.layout so the field and button already have positions; each overlay label
     * is centered horizontally over its widget at the same y, e.g. a 590-wide field at x=0 puts
     * the 300-wide label at x=145.
     */
    @Override
    public void layout() {
        super.layout();
        safeCodeLabel.setPosition(confirmButton.getX() + (confirmButton.getWidth() - safeCodeLabel.getWidth()) / 2, confirmButton.getY());
        heroNameLabel.setPosition(nameField.getX() + (nameField.getWidth() - heroNameLabel.getWidth()) / 2, nameField.getY());
    }

    /**
     * Records the server's safe code and the chosen name in PlayerData and swaps the field and
     * confirm button for the two labels, so the name cannot be sent again from this dialog. It
     * then sets the hero name through GameUtil and posts events 1007, 11 (with the name) and 2003.
     * It changes widgets, so it must run on the render thread, where NameSaveCallback posts it.
     */
    void showSafeCodeAndName(String safeCode, String heroName) {
        PlayerData data = ServiceLocator.injector().getInstance(PlayerProfile.class).playerData;
        data.safeCode = safeCode;
        data.heroName = heroName;
        safeCodeLabel.setVisible(true);
        confirmButton.setVisible(false);

        safeCodeLabel.setText(GameUtil.format("tip_safe_code_is", new Object[]{safeCode}));
        heroNameLabel.setVisible(true);
        nameField.setVisible(false);
        heroNameLabel.setText(GameUtil.format("tip_hero_name_is", new Object[]{heroName}));
        ServiceLocator.injector().getInstance(EventBus.class).post(1007, null);
        GameUtil.setHeroName(heroName);
        ServiceLocator.injector().getInstance(EventBus.class).post(11, heroName);
        ServiceLocator.injector().getInstance(EventBus.class).post(2003, null);
    }
}
