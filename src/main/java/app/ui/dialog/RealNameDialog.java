/*
 * Collects a player's real name and identity card number, checks them locally and sends them to a
 * verification endpoint. buildLayout assembles a notice, two input fields, an agreement checkbox
 * with two document links, and a confirm button whose listener calls submit. submit checks, in
 * order, the agreement tick, the name and card format, an age of at least 18 taken from the card
 * number, and a five-second interval tracked by act; only then is an encoded JSON request posted.
 * A successful reply stores the pair in PlayerProfile and hides the dialog, and refresh reloads
 * the stored pair into the fields.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.ui.ScaleButton;
import app.ui.ScaleTextButton;
import app.network.ServerInstructions;
import app.util.IdCardValidator;
import app.util.UiUtils;
import ui.touch.PressableButton;
import ui.touch.TouchTextButton;
import ui.touch.TouchTextField;
import game.skill.GameUtil;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.support.HttpListener;
import di.EventBus;
import di.ServiceLocator;

public class RealNameDialog extends BaseConfirmDialog {
    /**
     * Read by submit and written by refresh and by the native text-input listeners; the same
     * applies to idField.
     */
    TextField nameField;
    TextField idField;
    ScaleTextButton confirmButton;
    ScaleButton agreeCheckbox;
    /**
     * Seconds accumulated by act since construction or since the last request was sent. It starts
     * at 0, so a submit within the dialog's first 5 seconds of acting is also refused.
     */
    float elapsed;
    PopupManager popupManager;

    public RealNameDialog(PopupManager gameContext) {
        super(gameContext.getSkin());
        this.popupManager = gameContext;
        this.buildLayout();
    }

    /**
     * Shows the stored name and id number, if any, and clears the agreement tick, so every submit
     * needs the agreement ticked again.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        nameField.setText(profile.realName == null ? "" : profile.realName);
        idField.setText(profile.realId == null ? "" : profile.realId);
        agreeCheckbox.setChecked(false);
    }

    /**
     * Each check shows a toast and returns at the first failure, so later checks run only on input
     * that passed the earlier ones.
     */
    private void submit() {
        ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
        if (!this.agreeCheckbox.isChecked()) {
            GameUtil.showToast("请确认勾选已经阅读协议");
        } else {
            String name = this.nameField.getText();
            String id = this.idField.getText();
            boolean b = IdCardValidator.isValidChineseName(name);
            if (!b) {
                GameUtil.showToast("名字不合法");
            } else {
                boolean a = IdCardValidator.isValidIdCard(id);
                if (!a) {
                    GameUtil.showToast("身份证号不合法");
                } else {
                    // birth date from the ID number; 15-digit numbers omit the century
                    String year = id.length() == 15 ? "19" + id.substring(6, 8) : id.substring(6, 10), month = id.length() == 15 ? id.substring(8, 10) : id.substring(10, 12), day = id.length() == 15 ? id.substring(10, 12) : id.substring(12, 14);
                    // The cutoff is the current time minus 18 years (field 1 is Calendar.YEAR). A
                    // birth instant later than the cutoff means the 18th birthday has not yet
                    // come: a player turning 18 tomorrow is refused, while one who turned 18
                    // yesterday passes.
                    Calendar y18Milliseconds = Calendar.getInstance();
                    y18Milliseconds.add(1, -18);
                    long y18MillisecondsInt = y18Milliseconds.getTimeInMillis();
                    // The pattern matches the concatenated year, month and day, so the digits
                    // parse to midnight of the birth day in the default time zone before being
                    // compared with the cutoff.
                    SimpleDateFormat str2DImg = new SimpleDateFormat("yyyyMMdd");

                    try {
                        long birthMs = str2DImg.parse(year + month + day).getTime();
                        if (birthMs > y18MillisecondsInt) {
                            GameUtil.showToast("认证不通过，游戏对未满18周岁的玩家不提供服务。");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // at least 5 seconds between submissions
                    if (this.elapsed < 5.0F) {
                        GameUtil.showToast("稍等一会才可以进行实名认证");
                    } else {
                        this.elapsed = 0.0F;
                        String url = GameUtil.getServerUrl("nameCardIdCheck");
                        Net.HttpRequest httpRequest = GameUtil.createRequest(url);
                        // The body is a plain JSON object with uuid, gamerName and cardId. It is
                        // passed through GameUtil.encodeContent, keyed by the device id, before
                        // becoming the request content.
                        Json json = new Json(JsonWriter.OutputType.json);
                        StringWriter sw = new StringWriter();
                        json.setWriter(sw);
                        json.writeObjectStart();
                        json.writeValue("uuid", GameUtil.getUuid());
                        json.writeValue("gamerName", name);
                        json.writeValue("cardId", id);
                        json.writeObjectEnd();
                        httpRequest.setContent(GameUtil.encodeContent(sw.toString(), PlayerProfile.getDeviceId()));
                        ServiceLocator.get().getInstance(ServerInstructions.class).post(httpRequest, new HttpListener() {
                            @Override
                            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonData) {
                                // A succFlag of 0 is the only success value. The name and id
                                // stored are the locals captured when submit ran, so edits made to
                                // the fields while the request is pending don't change what is
                                // saved.
                                int succFlag = jsonData.getInt("succFlag");
                                if (succFlag == 0) {
                                    PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
                                    playerProfile.realName = name;
                                    playerProfile.realId = id;
                                    ServiceLocator.get().getInstance(EventBus.class).dispatch(1007, null);
                                    RealNameDialog.this.hide();
                                    GameUtil.showToast("实名认证成功.");
                                } else {
                                    GameUtil.showToast("实名认证失败.");
                                }

                            }

                            @Override
                            public void onData(Net.HttpResponse httpResponse, JsonValue jsonValue) {
                                // Dispatches event 10067 with no payload, separately from the
                                // succFlag handling in onSuccess.
                                ServiceLocator.get().getInstance(EventBus.class).dispatch(10067, null);
                            }
                        }, true);
                    }
                }
            }
        }
    }

    /**
     * Kept as a field so buildLayout can attach it to the confirm button.
     */
    ClickListener submitListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            RealNameDialog.this.submit();
        }
    };
    /**
     * Receives text from the native input dialog. setText is posted with postRunnable so it runs
     * on the render thread, since the callback can arrive on another thread; cancelling leaves the
     * field unchanged.
     */
    Input.TextInputListener nameInputListener = new Input.TextInputListener() {
        public void input(String str) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    RealNameDialog.this.nameField.setText(str);
                }
            });
        }

        public void canceled() {
        }
    };
    /**
     * Same flow as nameInputListener but writes the id field.
     */
    Input.TextInputListener idInputListener = new Input.TextInputListener() {
        public void input(String str) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    RealNameDialog.this.idField.setText(str);
                }
            });
        }

        public void canceled() {
        }
    };

    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        Table layoutTable = new Table();
        layoutTable.defaults().space(6.0F);
        Label label1 = new Label("根据《网络游戏管理暂行办法》，用户需使用有效身份证件进行实名认证后才能进入游戏！", fontAssets.getLabelStyle());
        // Alignment 10 is Align.top combined with Align.left, so the wrapped notice starts at the
        // top-left of its 560 by 90 cell.
        label1.setAlignment(10);
        label1.setFontScale(0.9F);
        label1.setColor(GameConfig2.darkTextColor);
        label1.setWrap(true);
        Color textColor = Color.valueOf("39312b");
        Table noticeTable = new Table();
        noticeTable.add(label1).size(560.0F, 90.0F);
        layoutTable.add((noticeTable)).expandX().fillX();
        layoutTable.row();
        Table nameTitleTable = new Table();
        nameTitleTable.defaults().space(16.0F);
        Drawable pleft = Assets.getDrawable("pleft");
        nameTitleTable.add(new Image(pleft));
        Label label2 = new Label("真实姓名", fontAssets.getLabelStyle());
        nameTitleTable.add(label2);
        label2.setFontScale(0.8F);
        label2.setColor(textColor);
        Drawable pRight = Assets.getDrawable("pright");
        nameTitleTable.add(new Image(pRight));
        layoutTable.add((nameTitleTable)).expandX().center();
        layoutTable.row();
        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        // Both fields are built with this style; the four padding values set the text inset inside
        // the frame.
        fieldStyle.background = Assets.getDrawable("frame_bg1");
        fieldStyle.background.setBottomHeight(10.0F);
        fieldStyle.background.setLeftWidth(15.0F);
        fieldStyle.background.setTopHeight(15.0F);
        fieldStyle.background.setRightWidth(15.0F);
        fieldStyle.font = fontAssets.getMainFont();
        fieldStyle.fontColor = Color.WHITE;
        // The cursor is drawn from the black texture, and the minimum sizes give it a 3 by 45 bar.
        fieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(fontAssets.getBlackTexture()));
        fieldStyle.cursor.setMinHeight(45.0F);
        fieldStyle.cursor.setMinWidth(3.0F);
        this.nameField = new TouchTextField("", fieldStyle);
        this.nameField.setMessageText("点击这里输入真实姓名");
        this.nameField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // With this input type or in lowPerformance mode, a native text-input dialog
                // opens, prefilled with the field's current text, and nameInputListener writes the
                // result back.
                if (ServiceLocator.get().getInstance(PlayerProfile.class).inputType == 1 || GameConfig.lowPerformance) {
                    String str = RealNameDialog.this.nameField.getText();
                    if (str == null || str.trim().length() == 0) {
                        str = RealNameDialog.this.nameField.getMessageText();
                    }
                    Gdx.input.getTextInput(RealNameDialog.this.nameInputListener,
                            GameUtil.getText("text_input"),
                            RealNameDialog.this.nameField.getText(), "");
                }

            }
        });
        this.idField = new TouchTextField("", fieldStyle);
        this.idField.setMessageText("请输入身份证号");
        this.idField.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Same native-input path as the name field, writing back through idInputListener.
                if (ServiceLocator.get().getInstance(PlayerProfile.class).inputType == 1 || GameConfig.lowPerformance) {
                    String str = RealNameDialog.this.idField.getText();
                    if (str == null || str.trim().length() == 0) {
                        str = RealNameDialog.this.idField.getMessageText();
                    }

                    Gdx.input.getTextInput(RealNameDialog.this.idInputListener, GameUtil.getText("text_input"), RealNameDialog.this.idField.getText(), "");
                }

            }
        });
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        Drawable btnDrawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(btnDrawable);
        btnStyle.up = btnDrawable;
        btnStyle.font = fontAssets.getMainFont();
        this.confirmButton = new TouchTextButton("立即认证", btnStyle);
        this.confirmButton.addListener(this.submitListener);
        layoutTable.add(this.nameField).expandX().fillX();
        layoutTable.row();
        Table idTitleTable = new Table();
        idTitleTable.defaults().space(16.0F);
        Drawable pLeftBorder2 = Assets.getDrawable("pleft");
        idTitleTable.add(new Image(pLeftBorder2));
        Label idLabel = new Label("身份证号", fontAssets.getLabelStyle());
        idTitleTable.add(idLabel);
        idLabel.setFontScale(0.8F);
        idLabel.setColor(textColor);
        Drawable checkBoxDrawable = Assets.getDrawable("pright");
        idTitleTable.add(new Image(checkBoxDrawable));
        layoutTable.add((idTitleTable)).expandX().center().padTop(20.0F);
        layoutTable.row();
        layoutTable.add(this.idField).expandX().fillX();
        layoutTable.row();

        // The agreement row is built inside a try block; any exception while loading the atlas or
        // building the row is only printed, and the layout continues with the confirm button.
        try {
            TextureAtlas atlas = fontAssets.loadAtlas("pack/home.atlas");
            Table agreeTable = new Table();
            Drawable checkboxUncheckDrawable = Assets.getDrawable("checkbox2_uncheck");
            Drawable checkboxCheckedDrawable = Assets.getDrawable("checkbox2_checked");
            // The checked drawable marks the tick state that submit tests through isChecked.
            this.agreeCheckbox = new PressableButton(checkboxUncheckDrawable, null, checkboxCheckedDrawable);
            agreeTable.add(this.agreeCheckbox).size(34.0F);
            Label agreeLabel = new Label("我已阅读并同意", fontAssets.getLabelStyle());
            agreeTable.add(agreeLabel).padLeft(10.0F);
            agreeLabel.setFontScale(0.8F);
            agreeLabel.setColor(GameConfig2.darkTextColor);
            // Tapping the label toggles the box too, so the text is part of the touch target.
            agreeLabel.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    RealNameDialog.this.agreeCheckbox.toggle();
                }
            });
            // Each of the two text images opens its own document page through Gdx.net.openURI.
            Image privacyImage = new Image(atlas.findRegion("txt_ysxy"));
            agreeTable.add(privacyImage).size(95.0F, 26.0F).padLeft(10.0F);
            privacyImage.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.net.openURI("http://www.studio.example/yszc.html");
                }
            });
            Image userAgreementImage = new Image(atlas.findRegion("txt_yhxy"));
            agreeTable.add(userAgreementImage).size(95.0F, 26.0F).padLeft(20.0F);
            userAgreementImage.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.net.openURI("http://www.studio.example/yhxy.html");
                }
            });
            layoutTable.add(agreeTable).expandX().center().padTop(20.0F).padBottom(10.0F);
            layoutTable.row();
            // lowPerformance starts with the agreement ticked, though refresh clears it again.
            if (GameConfig.lowPerformance) {
                this.agreeCheckbox.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Added last so the confirm button sits below the agreement row, ahead of the content
        // padding and title set next.
        layoutTable.add(this.confirmButton).size(205.0F, 60.0F).expandX().center().padTop(20.0F).padBottom(10.0F);
        this.setContent(layoutTable, 110.0F, 70.0F, 20.0F, 70.0F);
        this.resetButtons();
        this.setMessage("实名认证");
    }

    @Override
    public void act(float delta) {
        // Time accrues only while the dialog is acting on a stage, which feeds the five-second
        // check in submit.
        super.act(delta);
        this.elapsed += delta;
    }

    @Override
    protected void setParent(Group parent) {
        // A null parent means the dialog was removed from the stage; the base dialog then posts
        // event 1033 so the focus moves back to the screen.
        super.setParent(parent);

    }
}
