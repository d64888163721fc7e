/*
 * Exports the player's save to another device through a server-issued transfer code. buildUi shows
 * a Spine preview of the current hero, stats, owned pets and notes. Below them, two panels share
 * one stacked cell: requestTable holds the get-code button, and codeTable shows the code with
 * confirm and cancel buttons. The get-code path (alert, then requestTransferCode, then
 * handleTransferResult) stores the code in PlayerProfile.transferCode and switches panels. Confirm
 * calls queryTransfer, and cancel (after an alert) calls cancelTransfer. All three requests send
 * JSON encrypted with the device id through ServerInstructions. refresh copies the profile into
 * the labels and must run to replace the placeholder texts set in buildUi.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;

import java.io.StringWriter;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable.PetLevel;
import app.data.table.PetTable2.PetInfo;
import app.data.table.SkeletonConfigs.SkeletonConfig;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.ui.widgets.EffectActor;
import app.util.StringUtils;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

public class TransferDialog extends BaseConfirmDialog {
    /**
     * Filled by refresh; until then they show placeholder texts such as "Lv.10", "5" and "110M".
     */
    Label nameLabel, levelLabel, prestigeLabel, reincarnationLabel, coinLabel, diamondLabel, longzuLabel;
    EffectActor heroActor;
    /**
     * itemsTable holds one icon per owned pet. codeTable and requestTable are stacked so that
     * exactly one of them is visible.
     */
    Table itemsTable, codeTable, requestTable;
    /**
     * The disabled flags of getCodeButton and confirmButton act as in-flight guards, checked by
     * clickListener.
     */
    TouchTextButton getCodeButton, confirmButton, cancelButton;

    Label transferCodeLabel;
    /**
     * One listener serves all three buttons and dispatches on the identity of the listener actor.
     * The isDisabled checks make clicks on a disabled button do nothing, so a second request is
     * not started while one is pending.
     */
    ClickListener clickListener = new ClickListener () {

        @Override
        public void clicked (InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();

            if (actor == getCodeButton) {
                if (getCodeButton.isDisabled()) return;
                final PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // A code already held in the profile is shown directly, with no server call and no
                // alert.
                if (!StringUtils.isBlank(playerProfile.transferCode)) {
                    showCode(playerProfile.transferCode);
                } else {
                    screen.showAlert(GameUtil.localize("tip_confirm_transfer_data"), new Runnable() {
                        @Override
                        public void run () {
                            // The button is disabled before the request is sent, and it is enabled
                            // again once the request ends or the player returns to the request panel.
                            getCodeButton.setDisabled(true);
                            requestTransferCode();
                        }
                    });
                }
            } else if (actor == confirmButton) {
                if (confirmButton.isDisabled()) return;
                queryTransfer();
            } else if (actor == cancelButton) {
                // cancelTransfer runs only from this alert's Runnable, so the player is asked
                // before the code is withdrawn.
                screen.showAlert(GameUtil.localize("tip_confirm_cancel_transfer"), new Runnable() {
                    @Override
                    public void run () {
                        cancelTransfer();
                    }
                });
            }
        }
    };
    /**
     * Supplies the skin, alerts, confirm dialogs and the app overlay used for messages.
     */
    PopupManager screen;

    public TransferDialog (PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    /**
     * Requires a non-blank hero name. Otherwise it shows a message and re-enables the button that
     * the alert callback disabled, because no callback will do it. Every callback of the request
     * re-enables getCodeButton, so the button cannot stay disabled after the request ends.
     */
    private void requestTransferCode () {
        final PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (StringUtils.isBlank(playerProfile.playerData.heroName)) {
            screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_cannot_transfer_data1"));
            getCodeButton.setDisabled(false);
            return;
        }

        final ServerInstructions serverInstructions = ServiceLocator.getContainer().getInstance(ServerInstructions.class);
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl("getTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);
        screen.getApp();
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtil.getDeviceId());
        // The cast truncates the game time, so 1234.9 is sent as 1234.
        json.writeValue("gameTime", (int)playerProfile.playerData.gameTime, int.class);
        json.writeValue("userName", playerProfile.playerData.heroName);

        // The whole profile JSON is Base64-encoded so it travels as a single string field inside
        // the outer JSON object.
        String userData = Base64Coder.encodeString(playerProfile.toJson());
        json.writeValue("userData", userData, String.class);
        json.writeObjectEnd();

        String content = writer.toString();

        // The body is encrypted with the device id as key, the same way as in cancelTransfer and
        // queryTransfer.
        request.setContent(GameUtil.encrypt(content, PlayerProfile.getDeviceId()));
        serverInstructions.post(request, new RequestCallback() {
            @Override
            public void onSuccess (Net.HttpResponse httpResponse, JsonValue result) {
                handleTransferResult(result);
            }

            @Override
            public void onData (Net.HttpResponse httpResponse, JsonValue result) {
                // onData reuses onSuccess, so both delivery paths parse the result through
                // handleTransferResult.
                onSuccess(httpResponse, result);
            }

            @Override
            public void onInstructionsApplied (Net.HttpResponse httpResponse) {
                // The tip is hidden here, in onInstructionsApplied, and not in failed or onConnectionError.
                screen.getApp().getOverlay().hideDialog();
                getCodeButton.setDisabled(false);
            }

            @Override
            public void failed (Throwable t) {
                screen.getApp().getOverlay().showMessage(GameUtil.format("tip_network_exception", t.getMessage()));
                getCodeButton.setDisabled(false);
            }

            @Override
            public void cancelled () {
                getCodeButton.setDisabled(false);
            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                // Posts the timeout text on the event bus under code 1031 instead of showing it
                // through the overlay.
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1031, GameUtil.localize("text_http_timeout"));
                getCodeButton.setDisabled(false);
            }
        }, true);
    }

    /**
     * Returns to the get-code panel after a cancel and re-enables the button so a new code can be
     * requested.
     */
    private void showRequestPanel () {
        codeTable.setVisible(false);
        requestTable.setVisible(true);
        getCodeButton.setDisabled(false);
    }

    private void buildUi () {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        Table content = new Table();
        content.defaults().space(4);
        // The preview skeleton comes from the avatar of the hero's current level entry. When no
        // level entry exists, the skeleton key "hero_Alvis" is used.
        PetLevel heroInfo = playerProfile.heroes.getLevel(playerProfile.playerData.getHeroLevel());
        AvatarInfo heroInfo2 = null;
        if (heroInfo != null) {
            heroInfo2 = playerProfile.resources.getAvatar(heroInfo.resId);
        }

        SkeletonConfig skeletonConfig = ServiceLocator.getContainer().getInstance(PlayerProfile.class).skeletonRes.get(heroInfo2 == null ? "hero_Alvis" :
                heroInfo2.skeleton);

        TextureAtlas atlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);
        // Loads the skeleton JSON against its atlas. The 0.2 second default mix blends any change
        // between animations.
        SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(skeletonConfig.skeletonFile));
        AnimationStateData stateData = new AnimationStateData(data);
        stateData.setDefaultMix(0.2f);
        AnimationState animationData = new AnimationState(stateData);

        Table heroTable = new Table();
        heroTable.pad(10);
        Drawable drawable = Assets.newDrawable("frame_bg4");
        UiUtils.fitDrawable(drawable);

        heroTable.setBackground(drawable);
        Skeleton skeleton = new Skeleton(stateData.getSkeletonData());

        heroActor = new EffectActor(fontAssets.batchPool, skeleton, animationData);
        heroActor.getScene().setAnimation(0, "idle", true);
        // The offsets 49 and 66 are half the 98 by 133 cell size the actor receives below, with
        // 66.5 rounded down.
        heroActor.setOffset(49, 66);
        
		// Applied here and again in refresh, so the preview matches the player's courage state at
		// build time and at every refresh.
		GameUtil.applyCourageState(heroActor.getModel(), playerProfile.playerData.isCourageWand(), playerProfile.playerData.isCourageActive());

        heroTable.add(heroActor).size(98, 133).pad(20, 20, 10, 20);

        Table rightTable = new Table();
        Label.LabelStyle labelStyle = fontAssets.getLabelStyle();
        rightTable.defaults().space(6);
        rightTable.padTop(15);
        
        Label label = new Label(GameUtil.localize("tip_hero_name"), labelStyle);
        rightTable.add(label);
        label.setFontScale(0.8f);
        rightTable.add(nameLabel = new Label(GameUtil.localize("text_hero_name"), labelStyle)).expandX().left();
        nameLabel.setFontScale(0.8f);
        
        label = new Label(GameUtil.localize("text_hero_level"), labelStyle);
        rightTable.add(label);
        label.setFontScale(0.8f);
        rightTable.add(levelLabel = new Label("Lv.10", labelStyle)).expandX().left();
        levelLabel.setFontScale(0.8f);
        
        rightTable.row();
        label = new Label(GameUtil.localize("text_stat_prestige"), labelStyle);
        rightTable.add(label);
        label.setFontScale(0.8f);
        
        rightTable.add(prestigeLabel = new Label("5", labelStyle)).expandX().left();
        prestigeLabel.setFontScale(0.8f);
        
        label = new Label(GameUtil.localize("text_stat_reincarnation"), labelStyle);
        rightTable.add(label);
        label.setFontScale(0.8f);
        
        rightTable.add(reincarnationLabel = new Label("5", labelStyle)).expandX().left();
        reincarnationLabel.setFontScale(0.8f);

        rightTable.row();

        Image line = new Image(Assets.newDrawable("line_white"));
        // Each stats row holds two label and value pairs, so the divider and the rows below it
        // span four columns.
        rightTable.add(line).height(1).expandX().fillX().colspan(4).pad(8, 4, 0, 10);
        rightTable.row();

        Table resTable = new Table();
        resTable.defaults().space(5);
        resTable.add(new Image(Assets.getDrawable("coin"), Scaling.fit)).size(25);
        resTable.add(coinLabel = new Label("110M", labelStyle)).expandX().left().padLeft(10);
        coinLabel.setFontScale(0.8f);
        resTable.add(new Image(Assets.getDrawable("diamond"), Scaling.fit)).size(25);
        resTable.add(diamondLabel = new Label("110M", labelStyle)).expandX().left().padLeft(10);
        diamondLabel.setFontScale(0.8f);
        resTable.add(new Image(Assets.getDrawable("longzu"), Scaling.fit)).size(25);
        resTable.add(longzuLabel = new Label("110M", labelStyle)).expandX().left().padLeft(10);
        longzuLabel.setFontScale(0.8f);
        
        rightTable.add(resTable).expandX().fillX().height(40).colspan(4);
        rightTable.row();
        itemsTable = new Table();
        rightTable.add(itemsTable).expandX().fillX().height(50).colspan(4);
        heroTable.add(rightTable).expand().fill().pad(10);

        content.add(heroTable).expandX().fillX().height(210);
        content.row();

        Color noteColor = Color.valueOf("59493f");

        Label descLabel = new Label(GameUtil.localize("tip_transfer_data_out1"), labelStyle);
        content.add(descLabel).width(800).padTop(10).padLeft(20).padRight(20);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setColor(noteColor);

        content.row();
        descLabel = new Label(GameUtil.localize("tip_transfer_data_out2"), labelStyle);
        content.add(descLabel).width(800).padLeft(20).padRight(20);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setColor(noteColor);

        content.row();
        descLabel = new Label(GameUtil.localize("tip_transfer_data_out3"), labelStyle);
        content.add(descLabel).width(800).padLeft(20).padRight(20);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setColor(noteColor);

        content.row();
        descLabel = new Label(GameUtil.localize("tip_transfer_data_out4"), labelStyle);
        content.add(descLabel).width(800).padLeft(20).padRight(20);
        descLabel.setFontScale(0.7f);
        descLabel.setWrap(true);
        descLabel.setColor(noteColor);

        content.row();

        requestTable = new Table();

        // customStyle serves the get-code and cancel buttons. okCustomStyle copies it and swaps
        // the up and disabled drawables for the confirm button, whose disabled look appears during
        // the cooldown.
        TextButton.TextButtonStyle customStyle = new TextButton.TextButtonStyle();
        Drawable buttonUpDrawable = Assets.newDrawable("btn_lv_up");
        UiUtils.fitDrawable(buttonUpDrawable);

        customStyle.up = buttonUpDrawable;
        customStyle.font = fontAssets.getMainFont();

        Drawable buttonDisableDrawable = Assets.newDrawable("btn_bg_gray");
        UiUtils.fitDrawable(buttonDisableDrawable);
        customStyle.disabled = buttonDisableDrawable;

        TextButton.TextButtonStyle okCustomStyle = new TextButton.TextButtonStyle(customStyle);
        Drawable pinkDiamondDrawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.fitDrawable(pinkDiamondDrawable);
        okCustomStyle.up = pinkDiamondDrawable;

        Drawable disableDrawable = Assets.newDrawable("btn_bg_gray");
        UiUtils.fitDrawable(disableDrawable);
        okCustomStyle.disabled = disableDrawable;

        getCodeButton = new TouchTextButton(GameUtil.localize("text_get_transfer_code"), customStyle);
        getCodeButton.addListener(clickListener);
        requestTable.add(getCodeButton).size(330, 60);

        codeTable = new Table();
        // The initial text is only the localization key; showCode replaces it with the formatted
        // message containing the code.
        codeTable.add(transferCodeLabel = new Label("tip_your_transfer_code", labelStyle)).expandX().center();

        codeTable.add(confirmButton = new TouchTextButton(GameUtil.localize("tip_transfer_ok"), okCustomStyle))
                .size(200, 60).padLeft(40).padRight(15);

        codeTable.add(cancelButton = new TouchTextButton(GameUtil.localize("text_cancel"), customStyle)).size(100, 60).padRight(15);
        // The code panel starts hidden, so the dialog opens on the request panel unless refresh
        // finds a code.
        codeTable.setVisible(false);

        // stack overlays both panels in one 800-wide cell. showCode and showRequestPanel toggle
        // their visibility together.
        content.stack(codeTable, requestTable).expandX().center().padTop(10).width(800);

        cancelButton.addListener(clickListener);
        confirmButton.addListener(clickListener);

        setContent(content, 80, 40, 10, 40);
        resetButtons();

        setMinSize(780, 480);
        // Back does not close the dialog, so it is left only through its buttons.
        setBackClosable(false);

        setMessage(GameUtil.localize("tip_save_file_title"));
    }

    /**
     * Seconds left before the confirm button is enabled again. queryTransfer sets it to 2.0 on
     * success, and act counts it down.
     */
    float cooldown = 0;

    @Override
    public void act(float delta) {
        super.act(delta);

        // The check on a positive value makes the re-enable happen once, on the frame where the
        // countdown crosses zero. For example, with delta 0.5 that is the fourth frame after the
        // query.
        if (cooldown > 0) {
            cooldown -= delta;
            if (cooldown <= 0) {
                confirmButton.setDisabled(false);
            }
        }
    }

    /**
     * Does nothing without a stored code. It sends the code and hero name. Status 0 or -2 both
     * drop the local code, post event 1007 and return to the request panel; other statuses only
     * show a message.
     */
    protected void cancelTransfer () {
        final PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (!playerProfile.hasTransferCode()) return;

        final ServerInstructions serverInstructions = ServiceLocator.getContainer().getInstance(ServerInstructions.class);
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl("cancelTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);

        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeValue("transferCode", playerProfile.transferCode, String.class);
        json.writeValue("userName", playerProfile.playerData.heroName, String.class);
        json.writeObjectEnd();

        String content = writer.toString();

        request.setContent(GameUtil.encrypt(content, PlayerProfile.getDeviceId()));
        serverInstructions.post(request, new RequestCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue result) {
                int status = result.getInt("status");
                if (status == 0 || status == -2) {
                    playerProfile.transferCode = null;
                    ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
                    showRequestPanel();
                } else if (status == -1) {
                    // code cannot be found
                    screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_code_miss"));
                } else if (status == -3) {
                    // transfer code has been used
                    screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_code_used"));
                } else {
                    screen.getApp().getOverlay().showMessage("Unknown status=" + status);
                }
            }

            @Override
            public void onData(Net.HttpResponse httpResponse, JsonValue result) {
                onSuccess(httpResponse, result);
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {

            }

            @Override
            public void failed(Throwable t) {
                // Unlike requestTransferCode, these failure callbacks do not touch any button
                // state, because the cancel button is never disabled.
                GameUtil.showNetworkError(t.getMessage());
                screen.getApp().getOverlay().hideDialog();
            }

            @Override
            public void cancelled() {
                screen.getApp().getOverlay().hideDialog();
            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1031, GameUtil.localize("text_http_timeout"));
            }
        }, true);
    }

    /**
     * Does nothing without a stored code. On status 0 it shows the in-progress message with the
     * code and disables confirm for the 2 second cooldown. On status -3 it clears the local save
     * and offers only an exit and restart.
     */
    protected void queryTransfer () {
        final PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (!playerProfile.hasTransferCode()) return;

        final ServerInstructions serverInstructions = ServiceLocator.getContainer().getInstance(ServerInstructions.class);
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl("queryTransferCode"));
        Json json = new Json(JsonWriter.OutputType.json);

        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeValue("transferCode", playerProfile.transferCode, String.class);
        json.writeObjectEnd();

        String content = writer.toString();

        request.setContent(GameUtil.encrypt(content, PlayerProfile.getDeviceId()));
        serverInstructions.post(request, new RequestCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue result) {
                int status = result.getInt("status");

                if (status == 0) {
                    screen.getApp().getOverlay().showMessage(GameUtil.format("tip_transfer_data_doing", playerProfile.transferCode));
                    confirmButton.setDisabled(true);
                    cooldown = 2.0f;
                } else if (status == -1) {
                    // code cannot be found
                    screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_code_miss"));
                } else if (status == -2) {
                    // code is invalid
                    screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_code_invalid"));
                } else if (status == -3) {
                    // The local save is cleared before the confirm dialog appears, so it is gone
                    // whatever the player does with the dialog.
                    PlayerProfile.clearSave();
                    screen.showConfirmDialog2(GameUtil.localize("tip_game_data_clear"), new Runnable() {
                        @Override
                        public void run () {
                            Gdx.app.exit();
                            screen.getApp().restart();
                        }
                    });
                } else {
                    screen.getApp().getOverlay().showMessage("Unknown status=" + status);
                }
            }

            @Override
            public void onData(Net.HttpResponse httpResponse, JsonValue result) {
                onSuccess(httpResponse, result);
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {

            }

            @Override
            public void failed(Throwable t) {
                GameUtil.showNetworkError(t.getMessage());
            }

            @Override
            public void cancelled() {

            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1031, GameUtil.localize("text_http_timeout"));
            }
        }, true);
    }

    /**
     * Rebuilds every dynamic part from PlayerProfile and can be called repeatedly. clear and reset
     * drop the previous icons and cell defaults, so the defaults and left alignment are set again
     * right after.
     */
    public void refresh () {
        PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        int value = playerProfile.playerData.getDiamond();
        long moneyValue = playerProfile.playerData.getMoney();
        long longzuValue = playerProfile.playerData.getLongzhu();
        int level = playerProfile.playerData.getHeroLevel();
        int prestige = playerProfile.playerData.prestigeCount;
        int soulCount = playerProfile.playerData.getReincarnationCount();
        reincarnationLabel.setText(String.valueOf(soulCount));
        diamondLabel.setText(String.valueOf(value));
        // Coins and longzu use the short number format, while diamonds and the counters are shown
        // as plain integers.
        longzuLabel.setText(GameUtil.formatNumberShort(longzuValue));

        levelLabel.setText(GameUtil.format("tip_lv", level));
        coinLabel.setText(GameUtil.formatNumberShort(moneyValue));
        prestigeLabel.setText(String.valueOf(prestige));
        nameLabel.setText(GameUtil.getUserName());

		GameUtil.applyCourageState(heroActor.getModel(), playerProfile.playerData.isCourageWand(), playerProfile.playerData.isCourageActive());

        itemsTable.clear();
        itemsTable.reset();

        itemsTable.defaults().space(8);
        itemsTable.left();
        // Adds one 40-pixel icon per owned pet, taken from the avatar of the pet's first level.
        // Pets with no table entry are skipped.
        IntMap.Entries entries = playerProfile.playerData.dragons.entries();
        while (entries.hasNext) {
            IntMap.Entry entry = entries.next();
            PetInfo petBean = playerProfile.pets.getPet(entry.key);
            if (petBean != null) {
                AvatarInfo petInfo2 = playerProfile.resources.getAvatar(petBean.levels.get(0).resId);
                Image petIcon = new Image(Assets.getDrawable(petInfo2.avatar), Scaling.fit);
                itemsTable.add(petIcon).size(40);
            }
        }
        // The empty expanding cell takes the spare width, keeping the icons packed to the left.
        itemsTable.add().expandX();
        // Only switches to the code panel; without a code the currently visible panel is left as
        // it is.
        if (playerProfile.hasTransferCode()) {
            showCode(playerProfile.transferCode);
        }
    }

    private void showCode (String transferCode) {
        codeTable.setVisible(true);
        requestTable.setVisible(false);
        transferCodeLabel.setText(GameUtil.format("tip_your_transfer_code", transferCode));
    }

    /**
     * Reads "recordStatus", unlike the "status" key used by the other two requests. Status 0 or 4
     * stores the code, posts event 1007 and shows it. Statuses 1, 2 and 3 show messages, and any
     * other value only re-enables the button.
     */
    private void handleTransferResult(JsonValue jsonValue) {
        int status = jsonValue.getInt("recordStatus");
        // Re-enabled before branching, so the button is usable again whatever status arrives.
        getCodeButton.setDisabled(false);

        if (status == 0 || status == 4) {
            String code = jsonValue.getString("transferCode");
            final PlayerProfile playerProfile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            playerProfile.transferCode = code;
            ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);

            // success, save code
            showCode(code);
        } else if (status == 1) {
            // cheat
            screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_data_cheat"));
        } else if (status == 2) {
            // expire
            screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_game_data_expire"));
        } else if (status == 3) {
            ServiceLocator.getContainer().getInstance(EventBus.class).send(1031, GameUtil.localize("tip_transfer_data_doing"));
            screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_transfer_data_cheat"));
        }
    }
}
