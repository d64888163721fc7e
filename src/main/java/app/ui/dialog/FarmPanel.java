/*
 * Shows the farming state of one land, passed in as a ChapterInfo: its required DPS, its maximum
 * farming time, the pet farming there, the elapsed time and the coins and diamonds earned so far.
 * setLand stores the land and must come before refresh can fill the labels, because every label is
 * derived from the land field. act calls refresh about once a second, so the timer and rewards
 * count up while the dialog is shown. ClaimButton either opens pet selection or claims through a
 * server request. The three bottom buttons close the dialog and run server requests that send idle
 * pets out to farm or collect all rewards at once.
 */
package app.ui.dialog;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.PetRecord;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.sprite.AnimationLibrary.AnimationDefinition;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.ChapterTable.ChapterInfo;
import app.data.table.PetTable2.PetInfo;
import app.data.table.PetTable2.PetLevel;
import app.ui.widgets.IconFrame;
import app.ui.widgets.ChapterView;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;

/**
 * Extends BaseConfirmDialog but clears its built-in buttons, so every action goes through the
 * claim button and the three bottom buttons.
 */
public class FarmPanel extends BaseConfirmDialog {
    Label emptyLabel;
    Label tipLabel;
    Image coinIcon;
    Image diamondIcon;
    IconFrame avatar;
    ClaimButton claimButton;
    TouchTextButton oneKeyFarmingButton;
    TouchTextButton idleFarmingButton;
    TouchTextButton oneKeyClaimButton;
    /**
     * Land currently shown. It is null until setLand runs, and refresh, claimListener and the icon
     * choice all read it.
     */
    ChapterInfo land;
    Table infoTable;
    /**
     * Seconds accumulated since the last refresh, reset each time act refreshes.
     */
    float elapsed;
    /**
     * Owner used to open the pet selection dialog, reach the overlay for reward messages and reach
     * its farmPanel after a claim.
     */
    PopupManager screen;

    Image dragonImage;
    Label requireLabel;
    Label maxTimeLabel;
    Label dpsLabel;
    Label timeLabel;
    Label coinLabel;
    Label diamondLabel;

    /**
     * Stores the manager before building the UI, because the listeners built into the UI use
     * screen when clicked.
     */
    public FarmPanel(PopupManager screen){
        super(screen.getSkin());
        this.screen = screen;
        this.buildUi();
    }

    /**
     * Builds the layout from top to bottom: land image, requirement labels, pet info row with
     * claim button, action buttons and tip. emptyLabel floats outside this table.
     */
    private void buildUi() {
        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Table content = new Table();

        // Starts with no drawable; refresh sets it from land.thumb.
        content.add(dragonImage = new Image((Drawable) null, Scaling.fit)).size(500, 250).pad(10,10,10,10);
        content.row();

        requireLabel = new Label(GameUtil.formatText("tip_dps_require", "19998"), fonts.getLabelStyle());
        content.add(requireLabel).expandX().left();
        requireLabel.setFontScale(0.8f);
        content.row();

        maxTimeLabel = new Label(GameUtil.formatText("tip_max_farming_time", "02:00:00"), fonts.getLabelStyle());
        content.add(maxTimeLabel).expandX().left();
        maxTimeLabel.setFontScale(0.8f);
        content.row();

        Table top = new Table();

        // newDrawable gives this table its own drawable instance, separate from the skin's shared
        // one.
        Drawable tBkg = skin.newDrawable("farm_dragon_bg");
        UiUtils.prepareDrawable(tBkg);
        top.setBackground(tBkg);
        top.pad(10);

        Drawable avatarBackground = skin.newDrawable("bg_road_avatar_bg");
        UiUtils.prepareDrawable(avatarBackground);
        Drawable avatarIcon = skin.getDrawable("avatar_red_big");

        // The avatar frame shows the pet's avatar, or nothing when no pet is farming.
        top.add(avatar = new IconFrame(avatarBackground, avatarIcon, 8));

        // infoTable is hidden as a whole when no pet farms this land, which hides the DPS, timer
        // and reward labels together.
        infoTable = new Table();
        infoTable.defaults().left();

        infoTable.add(dpsLabel = new Label(GameUtil.formatText("tip_dps_is", "10k"), fonts.getLabelStyle())).colspan(2).expandX();
        dpsLabel.setColor(Color.valueOf("ddb234"));
        dpsLabel.setFontScale(0.8f);
        infoTable.row();
        infoTable.add(new Image(skin.getDrawable("ic_time"),Scaling.fit)).size(20);
        infoTable.add(timeLabel =  new Label("00:20:00", fonts.getLabelStyle())).expandX().padLeft(10);
        timeLabel.setFontScale(0.8f);
        infoTable.row();
        Table t = new Table();
        t.add(coinIcon = new Image(skin.getDrawable("coin"),Scaling.fit)).size(20);
        // The fixed width keeps the diamond icon in place as the coin text grows or shrinks each
        // second.
        t.add(coinLabel = new Label("120.2K", fonts.getLabelStyle())).expandX().padLeft(10).width(90);
        coinLabel.setFontScale(0.8f);coinLabel.setAlignment(Align.left);
        t.add(diamondIcon = new Image(skin.getDrawable("diamond"),Scaling.fit)).size(20);
        t.add(diamondLabel = new Label("8", fonts.getLabelStyle())).padLeft(15);
        infoTable.add(t).expandX().colspan(2);

        top.add(infoTable).expand().fillY().padTop(10).padBottom(10).padLeft(15).width(160).left();

        diamondLabel.setFontScale(0.8f);
        top.add(claimButton = new ClaimButton()).pad(0,0,0,10).size(120,70).center();
        // claimListener and buttonListener are field initializers, so they are already set when
        // the constructor body calls buildUi.
        claimButton.addListener(claimListener);

        content.add(top).expandX().fillX().pad(10).height(100);
        content.row();

        /** --- ação de farmar --- */
        Table bot = new Table();

        TextButtonStyle btnStyleGreen = new TextButtonStyle();
        Drawable btnGreen = skin.getDrawable("btn_bg_green");
        UiUtils.prepareDrawable(btnGreen);
        btnStyleGreen.up = btnGreen;
        btnStyleGreen.font = fonts.getMainFont();

        TextButtonStyle btnStylePurple = new TextButtonStyle();
        Drawable btnPurple = skin.getDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(btnPurple);
        btnStylePurple.up = btnPurple;
        btnStylePurple.font = fonts.getMainFont();

        TextButtonStyle btnStyleUpgrade = new TextButtonStyle();
        Drawable btnUpgrade = skin.getDrawable("btn_lv_up");
        UiUtils.prepareDrawable(btnUpgrade);
        btnStyleUpgrade.up = btnUpgrade;
        btnStyleUpgrade.font = fonts.getMainFont();

        bot.defaults().space(10);

        // Both farming buttons share buttonListener, which tells them apart by comparing the
        // listener actor with these fields.
        bot.add(oneKeyFarmingButton = new TouchTextButton(GameUtil.localize("text_one_key_farming"), btnStyleGreen)).size(245, 50);
        oneKeyFarmingButton.getLabel().setFontScale(0.8f);
        bot.add(idleFarmingButton = new TouchTextButton(GameUtil.localize("text_idle_dragon_farming"), btnStyleUpgrade)).size(245, 50);
        idleFarmingButton.getLabel().setFontScale(0.8f);
        bot.row();
        bot.add(oneKeyClaimButton = new TouchTextButton(GameUtil.localize("text_one_key_claim"), btnStylePurple)).size(500, 50).colspan(2);
        oneKeyClaimButton.getLabel().setFontScale(0.8f);

        oneKeyFarmingButton.addListener(buttonListener);
        oneKeyClaimButton.addListener(buttonListener);
        idleFarmingButton.addListener(buttonListener);

        content.add(bot).expandX().center().padTop(4).padBottom(10);
        content.row();

        tipLabel = new Label(GameUtil.localize("tip_farming"), fonts.getLabelStyle());
        content.add(tipLabel).expandX().left().pad(5).padTop(0);
        tipLabel.setFontScale(0.6f);
        content.row();

        // mensagem sem dragão
        emptyLabel = new Label(GameUtil.localize("tip_none_dragon"), fonts.getLabelStyle());
        emptyLabel.pack();
        emptyLabel.setVisible(false);
        addActor(emptyLabel);

        // The dialog's own buttons are cleared; the claim button in the content is the only action.
        resetButtons();
        // setContent runs after the content table is fully built.
        setContent(content, 70,30,0, 30);
    }

    /**
     * A foreign land uses the scoin and pink diamond icons. Setting the icons here rather than in
     * refresh means they change only when the land changes.
     */
    public void setLand(ChapterInfo land) {
        this.land = land;
        coinIcon.setDrawable(skin.getDrawable(land.isForeign() ? "scoin" : "coin"));
        diamondIcon.setDrawable(skin.getDrawable(land.isForeign() ? "diamond_pink" : "diamond"));
        this.refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshes once more than a second has built up; setting elapsed to zero instead of
        // subtracting drops the remainder, so updates come a little over a second apart.
        this.elapsed += delta;
        if (this.elapsed > 1){
            this.elapsed = 0;
            this.refresh();
        }
    }

    /**
     * Rebuilds every label from the player profile and the game clock. Any exception, such as a
     * null land before setLand, is printed, and the labels set after it are left as they were.
     */
    public void refresh() {
        try {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            // A null result means no pet is farming this land, which picks the empty state below.
            PetInfo petInfo = profile.playerData.getFarmingPetByMission(this.land.id);
            final int maxTime = land.farmingTime;
            // Splits seconds into a clock string; for example 5430 gives 1 h, (5430 % 3600) / 60 =
            // 30 m, 5430 % 60 = 30 s, shown as 01:30:30.
            int maxH = maxTime / 3600;
            int maxM= (maxTime % 3600) / 60;
            int maxS= maxTime % 60;
            dragonImage.setDrawable(skin.getDrawable(land.thumb));
            requireLabel.setText(GameUtil.formatText("tip_dps_require", GameUtil.formatNumberShort(land.farmingDps)));
            maxTimeLabel.setText(GameUtil.formatText("tip_max_farming_time",
                    String.format("%02d:%02d:%02d", maxH, maxM, maxS)));
            // Empty state: hides the info row and shows the message. The claim button, labelled
            // choose, leads to pet selection through claimListener.
            if (petInfo == null) {
                emptyLabel.setVisible(true);
                infoTable.setVisible(false);
                avatar.setDrawable((Drawable) null);
                claimButton.setText(GameUtil.localize("text_choose"));
                claimButton.showUpgradeState();
                tipLabel.setText(GameUtil.localize("tip_farming"));
            } else {
                GameScreen gameScreen = ServiceLocator.getInjector().getInstance(GameScreen.class);
                PetRecord stats = profile.playerData.getFarming(petInfo.petId);
                // A clock value of zero is treated as time not yet known, which picks the else
                // branch with a grayed button and an unknown reward.
                long time = gameScreen.getTimeMillis();
                PetLevel level = petInfo.getCurrentLevel();
                // Falls back to the first level when the pet has no current level, so an avatar
                // can still be found.
                if (level == null) level = petInfo.levels.get(0);
                AvatarInfo avatarInfo = profile.resources.getAvatar(level.resId);
                if (time != 0){
                    // Elapsed farming seconds since the pet's start time, capped at the land's
                    // maximum; for example with a 7200 s cap, 9000 s elapsed shows 02:00:00.
                    final int duration = (int) ((time - stats.startTime) / 1000);
                    int timeTotal = Math.min(duration, maxTime);
                    int timeH = timeTotal / 3600;
                    int timeM= (timeTotal % 3600) / 60;
                    int timeS = timeTotal % 60;
                    timeLabel.setText(String.format("%02d:%02d:%02d", timeH, timeM, timeS));
                    // Rewards count whole minutes only, so 119 seconds pays as one minute.
                    final int minsum = timeTotal / 60;
                    // timeH / 2 is integer division, so 3 hours gives 1 diamond, the same count
                    // the claim gives with minsum / 120.
                    int dsum =Math.round(timeH / 2);
                    // The cap has been reached: one extra diamond, a gray coin label, a red timer
                    // and the danger background.
                    if (timeTotal == maxTime) {
                        dsum++;
                        coinLabel.setColor(ChapterView.colorGray);
                        timeLabel.setColor(ChapterView.colorRed);
                        tipLabel.setText(GameUtil.localize("tip_exceed_farming_maximun"));
                        claimButton.showDangerState();
                    } else {
                        timeLabel.setColor(Color.WHITE);
                        coinLabel.setColor(Color.WHITE);
                        tipLabel.setText(GameUtil.localize("tip_farming"));
                        claimButton.showNormalState();
                    }
                    // The coin text is the land's reward formula for the whole minutes farmed,
                    // shortened for display.
                    coinLabel.setText(GameUtil.formatNumberShort(GameUtil.calcFarmingReward(land, petInfo, minsum)));
                    diamondLabel.setText(String.valueOf(dsum));
                } else {
                    timeLabel.setColor(Color.WHITE);
                    timeLabel.setText(String.format("%02d:%02d:%02d", 0,0,0));
                    coinLabel.setColor(Color.WHITE);
                    coinLabel.setText(GameUtil.localize("tip_unknown"));
                    tipLabel.setText(GameUtil.localize("tip_farming"));
                    claimButton.showNormalState();
                    // Applied after showNormalState, so the gray background is the one that stays.
                    claimButton.setGrayed(true);
                }

                emptyLabel.setVisible(false);
                infoTable.setVisible(true);
                // Set only in the farming branch, using the avatar resolved from the pet's level.
                avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
                dpsLabel.setText(GameUtil.formatText("tip_dps_is", GameUtil.formatNumberShort(petInfo.getFireRate())));
                claimButton.setText(GameUtil.localize("text_claim"));
            }
            // Both branches end here, so the dialog message always names the current land.
            setMessage(GameUtil.localize(land.name));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps emptyLabel centered horizontally, shifted 30 to the left, at a fixed height of 200,
     * re-placed on each layout pass.
     */
    @Override public void layout() {
        super.layout();
        float w = getWidth();
        emptyLabel.setPosition((w - emptyLabel.getWidth() ) / 2 - 30, 200);
    }

    /**
     * Table-based button whose background shows the state: green normal, level-up style for
     * choosing a pet, red when the cap is reached, gray when grayed.
     */
    private class ClaimButton extends Table implements Touchable2 {
        Drawable disabledBackground;
        Drawable normalBackground;
        Drawable upgradeBackground;
        Drawable dangerBackground;
        Label claimLabel;
        boolean grayed;

        public ClaimButton() {
            FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
            // Takes its drawables from the font service's skin, not from the dialog's skin field.
            Skin skin = fonts.getSkin();
            normalBackground = skin.newDrawable("btn_bg_green");
            UiUtils.prepareDrawable(normalBackground);

            upgradeBackground = skin.newDrawable("btn_lv_up");
            UiUtils.prepareDrawable(upgradeBackground);

            dangerBackground = skin.newDrawable("btn_bg_red");
            UiUtils.prepareDrawable(dangerBackground);

            disabledBackground = skin.newDrawable("btn_bg_gray");
            UiUtils.prepareDrawable(disabledBackground);

            setBackground(normalBackground);

            this.add(claimLabel = new Label("Claim" ,fonts.getLabelStyle())).expand().fill();

            claimLabel.setAlignment(Align.center);

            // Registers with the touch system and adds press feedback; the click itself reaches
            // claimListener through the listener added in buildUi.
            UiUtils.attachTouchable(this);
            GameUtil.addPressFeedback(this);
        }

        public void setText (String text) {
            claimLabel.setText(text);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getHitBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent e, int pointer) {
            // Returns false, so taps are not handled here and are left to the ClickListener.
            return false;
        }

        public void showUpgradeState() {
            setBackground(upgradeBackground);
        }

        public void showNormalState() {
            setBackground(normalBackground);
        }

        public void showDangerState() {
            setBackground(dangerBackground);
        }

        /**
         * Only true changes the background. Passing false just clears the flag, and the next state
         * method call sets the background again.
         */
        public void setGrayed(boolean grayed) {
            this.grayed = grayed;
            if (this.grayed) {
                setBackground(disabledBackground);
            }
        }
    }

    /**
     * Claims from the pet farming this land, or opens pet selection when none is. The reward is
     * computed from the server's time in the response, not from the local game clock that refresh
     * uses.
     */
    ClickListener claimListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            // Looked up at click time, so a pet assigned since the last refresh is seen.
            PetInfo petInfo = profile.playerData.getFarmingPetByMission(land.id);
            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
            if (petInfo == null){
                screen.showPetSelectDialog2(land);
            } else {
                ServerClient client = ServiceLocator.getInjector().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(9);
                params.paramInt1 = profile.playerData.getReincarnationCount();
                params.paramInt2 = profile.playerData.getHeroLevel();
                // Request type 9 is the same one oneKeyClaimButton sends. On failure nothing is
                // credited and the farming record stays.
                client.connectServer(params, true,new ServerClient.ConnectCallback(){
                    @Override public void onSuccess(ActivityRecord res) {
                        PetRecord stats = profile.playerData.getFarming(petInfo.petId);
                        // With no farming record, the callback returns before crediting or
                        // removing anything.
                        if (stats == null) return;
                        // Clamped at zero so a server time earlier than the start time cannot give
                        // negative minutes.
                        final long deltaTs = Math.max(0,(res.time - stats.startTime) / 1000L);
                        final int maxDuration = land.farmingTime;
                        int timeTotal = Math.min((int) deltaTs, maxDuration);
                        final int minsum = timeTotal / 60;
                        long coin = GameUtil.calcFarmingReward(land, petInfo, minsum);
                        // one diamond per 120 minutes, plus one when the maximum time is reached
                        int diamond =Math.round(minsum / 120);
                        // Matches refresh: at the cap, for example a 7200 s land farmed 7200 s,
                        // minsum is 120, giving 1 diamond, plus 1 for reaching the cap, 2 in all.
                        if (timeTotal == maxDuration){
                            diamond += 1;
                        }

                        // Coins and diamonds are credited only when the coin reward is positive,
                        // but the farming record is removed either way.
                        if (coin > 0) {
                            PlayerData data = profile.playerData;
                            // A foreign land pays scoin and pink diamonds, matching the scoin
                            // and pink diamond icons chosen in setLand.
                            if (data.foreignLand){
                                data.addCoin(coin, 5);
                                profile.playerData.addPinkDiamond(diamond, 7);
                                screen.getApp().getOverlay().showMessage(GameUtil.formatText("tip_get_farming_revenues", GameUtil.formatNumberShort(coin)), Color.WHITE);
                                final AnimationDefinition defn = profile.spriteRes.findAnimation("diamondp_light");
                                final Animation<TextureRegion> animation = ServiceLocator.getInjector().getInstance(SpriteAnimations.class).buildAnimation(defn);
                                ServiceLocator.getInjector().getInstance(GameScreen.class).owner.getOverlay().showLabelAnimation(animation, diamond);
                            } else {
                                data.addMoneySrc(coin, 5);
                                profile.playerData.addDiamondSrc(diamond, 5);
                                screen.getApp().getOverlay().showMessage(GameUtil.formatText("tip_get_farming_revenues", GameUtil.formatNumberShort(coin)), Color.WHITE);
                                final AnimationDefinition defn = profile.spriteRes.findAnimation("diamond_light");
                                final Animation<TextureRegion> animation = ServiceLocator.getInjector().getInstance(SpriteAnimations.class).buildAnimation(defn);
                                ServiceLocator.getInjector().getInstance(GameScreen.class).owner.getOverlay().showLabelAnimation(animation, diamond);
                            }
                        }
                        // update player data
                        profile.playerData.removeFarming(petInfo.petId);
                        refresh();
                        // update farm icon
                        screen.farmPanel.setLand(land);
                        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(2003, null);
                    }
                    @Override
                    public void onFailure(ActivityRecord res) {
                    }
                });
            }
        }
    };

    /**
     * Every bottom button hides the dialog first, so it closes whatever the server answers, then
     * sends a request based on which button was clicked.
     */
    ClickListener buttonListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            Actor button = event.getListenerActor();
            hide();
            if (button == oneKeyFarmingButton) {
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                ServerClient client = ServiceLocator.getInjector().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(8);
                params.paramInt1 = profile.playerData.getReincarnationCount();
                params.paramInt2 = profile.playerData.getHeroLevel();
                // Request type 8 with the same parameters as the idle button; the two differ only
                // in the flag passed to assignIdleHeroes.
                client.connectServer(params, true,new ServerClient.ConnectCallback(){
                    @Override public void onSuccess(ActivityRecord res) {
                        // immediate update if sever ok
                        if (GameUtil.assignIdleHeroes(res.time,false)){
                            GameUtil.showTip(GameUtil.localize("tip_send_all_dragons_farming_ok"));
                        }
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_send_farming.mp3");
                    }
                    @Override
                    public void onFailure(ActivityRecord res) {
                    }
                });
            }  else if (button == idleFarmingButton) {
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                ServerClient client = ServiceLocator.getInjector().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(8);
                params.paramInt1 = profile.playerData.getReincarnationCount();
                params.paramInt2 = profile.playerData.getHeroLevel();
                // Identical to the one-key farming request except for the true flag passed to
                // assignIdleHeroes.
                client.connectServer(params, true,new ServerClient.ConnectCallback(){
                    @Override public void onSuccess(ActivityRecord res) {
                        // immediate update if sever ok
                        if (GameUtil.assignIdleHeroes(res.time, true)){
                            GameUtil.showTip(GameUtil.localize("tip_send_all_dragons_farming_ok"));
                        }
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1030, null);
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_send_farming.mp3");
                    }
                    @Override
                    public void onFailure(ActivityRecord res) {
                    }
                });
            } else if (button == oneKeyClaimButton) {
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                ServerClient client = ServiceLocator.getInjector().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(9);
                params.paramInt1 = profile.playerData.getReincarnationCount();
                params.paramInt2 = profile.playerData.getHeroLevel();
                client.connectServer(params, true,new ServerClient.ConnectCallback(){
                    @Override public void onSuccess(ActivityRecord res) {
                        // Collects rewards from every farming land at the server time. Labels,
                        // sound and events update only when something was collected.
                        if (GameUtil.collectFarmingRewards(res.time)) {
                            refresh();
                            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_purchase_coin.mp3");
                            ServiceLocator.getInjector().getInstance(EventBus.class).post(1030, null);
                            ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                        }
                    }
                    @Override
                    public void onFailure(ActivityRecord res) {
                    }
                });
            }
        }
    };
}
