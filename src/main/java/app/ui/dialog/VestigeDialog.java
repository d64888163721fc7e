/*
 * Builds and runs the entry dialog for the vestige challenge. The dialog shows a banner, three
 * localized tips, a row of VestigeIcon pet previews taken from category-3 store items, and a
 * challenge button. Pressing the button asks ServerClient for the server time, and onServerTime
 * uses that time to decide whether a free attempt is open. A free attempt opens on a new day of
 * the month, or after noon when the last attempt started before noon. If an attempt is open, the
 * dialog records the day and hour, hides itself and starts the stage. Otherwise it offers to pay
 * 100 diamonds for an extra attempt. Separately, act calls updateChallengeButton about once per
 * second. That method applies the same day and noon rule to the GameScreen clock, switching the
 * button between its normal and grey looks and showing a countdown.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.Calendar;
import java.util.Locale;

import di.EventBus;
import di.ServiceLocator;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.asset.loader.StageLoader;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable2;
import app.data.table.SkeletonConfigs;
import app.data.table.StoreConfigs;
import app.data.table.WaveTable;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.ShaderImage;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import game.skill.GameUtil;
import game.skill.ServerClient;
import ui.touch.TouchTextButton;

public class VestigeDialog extends BaseConfirmDialog{
    PopupManager screen;

    Image avatarImage;
    AnimatedImage dragonEyeActor;

    TouchTextButton challengeButton;
    /**
     * Two backgrounds for the challenge button; updateChallengeButton swaps them into the shared
     * button style instead of disabling the button, so clicks still reach the server check.
     */
    Drawable challengeUpDrawable, challengeDisabledDrawable;

    GridGroup iconGroup;

    Label tipLabel1, tipLabel2, tipLabel3;

    public VestigeDialog(PopupManager screen){
        super(screen.getSkin());
        this.screen = screen;

        buildLayout();
    }


    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
        Table contentTable = new Table();
        contentTable.defaults().space(6);
        // The banner is the first content row; the tip labels and the button follow below it.
        contentTable.add(new Image(Assets.getDrawable("thumb_vestige"), Scaling.fit)).size(747, 231);
        contentTable.row();

        Color brownColor = Color.valueOf("292f34");
        contentTable.add(tipLabel1 = new Label(GameUtil.localize("tip_vestige_intro1"), fontAssets.getLabelStyle())).left();
        tipLabel1.setFontScale(0.7f);
        tipLabel1.setColor( brownColor);
        contentTable.row();
        contentTable.add(tipLabel2 = new Label(GameUtil.localize("tip_vestige_intro2"), fontAssets.getLabelStyle())).left();
        tipLabel2.setFontScale(0.7f);
        tipLabel2.setColor( brownColor);
        contentTable.row();
        contentTable.add(tipLabel3 = new Label(GameUtil.localize("tip_vestige_intro3"), fontAssets.getLabelStyle())).left();
        tipLabel3.setFontScale(0.7f);
        tipLabel3.setColor( brownColor);
        contentTable.row();

        Drawable upDrawable = challengeUpDrawable = Assets.newDrawable( "btn_lv_up");
        UiUtils.fixDrawable( upDrawable);
        Drawable disabledDrawable = challengeDisabledDrawable = Assets.newDrawable( "btn_bg_gray");
        UiUtils.fixDrawable( disabledDrawable);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = challengeUpDrawable;
        textButtonStyle.font = fontAssets.getMainFont();

        challengeButton = new TouchTextButton(GameUtil.localize("text_start_fight"), textButtonStyle);
        challengeButton.addListener( new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                ServerClient serverClient = ServiceLocator.getLocator().getInstance(ServerClient.class);

                ActionParams actionParams = new ActionParams( 4);
                actionParams.paramInt1 = profile.playerData.getReincarnationCount();
                actionParams.paramInt2 = profile.playerData.getHeroLevel();

                // The server reply, not the local clock, decides the attempt: onSuccess passes
                // result.time to onServerTime, while onFailure does nothing, so the dialog simply
                // stays open.
                serverClient.connectServer( actionParams, true, new ServerClient.ConnectCallback(){

                    @Override
                    public void onSuccess( ActivityRecord result){
                        onServerTime(result.time);
                    }

                    @Override
                    public void onFailure( ActivityRecord result){
                    }
                });
            }
        });
        contentTable.add( challengeButton).size( 400, 60).padBottom( 8).padTop( 20);

        // The avatar and the dragon eye are added to the dialog itself rather than to the content
        // table, so layout positions them by hand.
        avatarImage = new Image(Assets.getDrawable( "vestige_avatar"));
        avatarImage.pack();
        avatarImage.setTouchable( Touchable.disabled);
        addActor(avatarImage);

        TextureAtlas uiAtlas = fontAssets.loadAtlas("pack/ui.atlas");
        Animation dragonEyeAnimation = new Animation( 0.1f, uiAtlas.findRegions( "dragon_eye_fire"));
        dragonEyeAnimation.setPlayMode( Animation.PlayMode.LOOP);
        dragonEyeActor = new AnimatedImage( new AnimationDrawable( dragonEyeAnimation));
        dragonEyeActor.pack();
        addActor(dragonEyeActor);



        // Icons are created once, at construction; refreshIcons later only toggles their shader
        // according to whether the player owns the matching badge.
        iconGroup = new GridGroup( 1, 11);
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        int count = profile.stores.getItems().size;
        for( int i = 0; i < count; i++){
            StoreConfigs.StoreItem item = profile.stores.getItems().get( i);
            if( item.category == 3){
                int slotId = item.parami1;
                // Slot ids 12 and 13 are left out of the row even when they are category-3 store
                // items.
                if( slotId == 12 || slotId == 13) continue;

                iconGroup.addActor( new VestigeIcon( slotId));
            }
        }
        iconGroup.setSize( 750, 100);
        iconGroup.setPosition( 10, 200);
        contentTable.addActor( iconGroup);

        // The content is inset 155 pixels from the top, leaving room for the avatar image that
        // layout pins to the top edge.
        setContent( contentTable, 155, 10, 0, 10);

        resetButtons();

        setMinSize( 780, 400);
    }

    private void startChallenge() {
        FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
        PlayerProfile playerProfile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        // The stage is always chapter 100, so the wave data is loaded from
        // data/chapter_wave100.json.
        ChapterTable.ChapterInfo chapterInfo = playerProfile.chapters.findById( 100);
        String bgmName = chapterInfo .bgm;
        BitFlags.addFlag( 1024);

        // If the chapter music is already loaded, the wave table is loaded synchronously with
        // finishLoading and the battle starts immediately.
        if( fontAssets.isLoaded(bgmName, Music.class)) {
            StageLoader.StageLoaderParameters stageLoaderParameters = new StageLoader.StageLoaderParameters();
            stageLoaderParameters.stageId = chapterInfo.id;
            fontAssets.load( String.format("data/chapter_wave%d.json", stageLoaderParameters.stageId), WaveTable.class, stageLoaderParameters);
            fontAssets.finishLoading();
            ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playMusic( fontAssets.get(bgmName, Music.class));

            MessageEvent msg = MessageEvent.create(3);
            msg.arg1 = 100L;
            msg.arg2 = 1;
            ServiceLocator.getLocator().getInstance(GameScreen.class).eventBus.post(msg);
            ServiceLocator.getLocator().getInstance(EventBus.class).post(1008, null);

            ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
        }else {
            // Otherwise the music and wave table are only queued, and the start steps are wrapped
            // in a Runnable posted as event 1001. That Runnable calls fontAssets.get for the
            // queued music, so it must run only after the queued loads have completed.
            fontAssets.load(bgmName, Music.class);

            StageLoader.StageLoaderParameters stageLoaderParameters = new StageLoader.StageLoaderParameters();
            stageLoaderParameters.stageId = chapterInfo.id;
            fontAssets.load( String.format("data/chapter_wave%d.json", stageLoaderParameters.stageId), WaveTable.class, stageLoaderParameters);

            ServiceLocator.getLocator().getInstance(EventBus.class).post(1001, new Runnable(){
                @Override
                public void run() {
                    ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playMusic( fontAssets.get(bgmName, Music.class));

                    MessageEvent msg = MessageEvent.create(3);
                    msg.arg1 = 100L;
                    msg.arg2 = 1;
                    ServiceLocator.getLocator().getInstance(GameScreen.class).eventBus.post(msg);
                    ServiceLocator.getLocator().getInstance(EventBus.class).post(1008, null);

                    ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
                }
            });
        }

        // This runs in both branches as soon as startChallenge returns, even when the battle start
        // is still waiting in the posted Runnable.
        GameUtil.markStartTime();
    }

    /**
     * Shows one vestige pet as a looping idle Spine skeleton inside a 75 by 100 cell, with its
     * 30-pixel badge icon centered on top.
     */
    private class VestigeIcon extends WidgetGroup{
        ShaderImage icon;
        EffectActor spineActor;
        int slotId;

        public VestigeIcon( int slotId) {
            this.slotId = slotId;

            PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);

            PetSkillTable.SkillEntry badgeData = profile.badges.getEntry( slotId);
            icon = new ShaderImage(Assets.getDrawable( badgeData.icon), Scaling.fit);
            icon.setSize( 30, 30);

            PetTable2.PetInfo pet =  profile.pets.getPet( slotId);
            // The skeleton comes from the pet's level-50 entry, so pets must define a level 50 for
            // the icon to be built.
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar( pet.levels.get( 50).resId);
            SkeletonConfigs.SkeletonConfig skeletonConfig = profile.skeletonRes.get( avatarInfo.skeleton);
            TextureAtlas atlas = fontAssets.loadAtlas( skeletonConfig.skeletonAtlas);

            // The scale fits the avatar's native size into a 75 by 65 box. The same scale is
            // applied to the loaded skeleton and to the height offset below.
            float scale = GameUtil.computeScale( 75, 65, avatarInfo.width, avatarInfo.height);
            SkeletonJson loader = new SkeletonJson(atlas);
            loader.setScale(scale);
            SkeletonData atlasData  = loader.readSkeletonData( Gdx.files.internal( skeletonConfig.skeletonFile));
            AnimationStateData skeletonData = new AnimationStateData(atlasData);
            skeletonData.setDefaultMix( 0.2f);
            AnimationState animationData = new AnimationState(skeletonData);
            animationData.setAnimation( 0, "idle", true);

            float actualHeight = scale * avatarInfo.height;
            spineActor = new EffectActor(fontAssets.batchPool, new Skeleton(atlasData), animationData);
            spineActor.getModel().setFlip( true, false);
            // With the skeleton flipped horizontally, an x offset of 37 is about half the 75-pixel
            // cell width, and the y offset is half the scaled avatar height.
            spineActor.setOffset(  37, actualHeight / 2);
            GameUtil.setSkeletonVisibility( spineActor.getModel(), true);

            addActor(spineActor);
            addActor( icon);
        }

        public void setActive( boolean active){
            // The icon's shader is enabled when the badge is not owned and disabled when it is
            // owned.
            icon.setShaderEnabled( !active);
        }

        @Override
        public void layout() {
            super.layout();

            float width = getWidth();
            float height = getHeight();

            Actor avatarActor = icon;
            // The badge icon is centered horizontally and touches the top of the cell; the
            // skeleton stays at the cell origin and relies on its own offset.
            avatarActor.setPosition( (width-avatarActor.getWidth())/  2,
                    height-avatarActor.getHeight());

            spineActor.setPosition( 0, 0);
        }

        @Override
        public float getPrefHeight() {
            return 100;
        }

        @Override
        public float getPrefWidth() {
            return 75;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsedTime += delta;
        // Time is accumulated and reset to 0 rather than reduced by 1, so the leftover is dropped.
        // For example, frames of 0.3 s trigger the update at 1.2 s, then count again from 0.
        if( elapsedTime > 1){
            elapsedTime = 0;
            updateChallengeButton();
        }
    }

    /**
     * Accumulated seconds since the last periodic button update; only act reads and writes it.
     */
    float elapsedTime;

    public void refreshIcons(){
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);

        Array<Actor> children = iconGroup.getChildren();
        int count = children.size;
        for( int i = 0; i < count; i++){
            // The cast holds because buildLayout adds only VestigeIcon instances to iconGroup.
            VestigeIcon icon = (VestigeIcon) children.get( i);
            icon.setActive( profile.playerData.hasBadge( icon.slotId));
        }

        updateChallengeButton();
    }

    public void updateChallengeButton() {
        PlayerProfile playerProfile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        GameScreen gameScreen = ServiceLocator.getLocator().getInstance(GameScreen.class);
        long serverTime = gameScreen.getTimeMillis();

        // A zero time from GameScreen means no clock is available yet, so the button shows the
        // grey look with an explanatory text.
        if( serverTime == 0){
            challengeButton.getStyle().up = challengeDisabledDrawable;
            challengeButton.setText( GameUtil.localize("tip_cannot_get_vestige_time"));
        }else {

            Calendar serverCal = Calendar.getInstance(Locale.getDefault());
            serverCal.setTimeInMillis(serverTime);

            int day = serverCal.get(Calendar.DAY_OF_MONTH);
            int hour = serverCal.get(Calendar.HOUR_OF_DAY);
            int minute = serverCal.get(Calendar.MINUTE);
            int second = serverCal.get(Calendar.SECOND);

            // A new attempt opens on a new day and again at noon
            PlayerData playerData = playerProfile.playerData;
            // Only the day of the month is compared with the stored vestigeDate; month and year
            // are not stored or checked.
            if( day != playerData.vestigeDate){
                challengeButton.getStyle().up = challengeUpDrawable;
                challengeButton.setText( GameUtil.localize("text_start_fight"));
            }else {
                if( playerData.vestigeHour < 12 && hour >= 12){
                    challengeButton.getStyle().up = challengeUpDrawable;
                    challengeButton.setText( GameUtil.localize("text_start_fight"));
                }else {
                    challengeButton.getStyle().up = challengeDisabledDrawable;
                    // The countdown runs to noon if the last attempt started before noon, and to
                    // midnight otherwise. For example, with vestigeHour 9 at 10:15:20 the result
                    // is 12-10-1=1, then 59-15=44 and 59-20=39, giving 01:44:39. With vestigeHour
                    // 14 at 15:00:00 the result is 08:59:59.
                    int hourDiff = playerProfile.playerData.vestigeHour < 12 ? (12-hour-1) : (24-hour-1);
                    int minuteDiff = (59-minute);
                    int secondDiff = (59 - second);
                    String sTime = String.format("%02d:%02d:%02d", hourDiff, minuteDiff, secondDiff);
                    challengeButton.setText( GameUtil.localizeFormat("tip_vestige_challenge_cd", sTime));
                }
            }
        }
    }

    @Override
    protected void init() {
        // Set before super.init() so the value is already in place while the base initialization
        // runs.
        closeDrawableName = "ic_close_white";

        super.init();

        // The skin's nine-patch is wrapped in a new NinePatchDrawable before fixDrawable is
        // applied, and that new object becomes the dialog background.
        backgroundDrawable = new NinePatchDrawable((NinePatchDrawable) Assets.getDrawable( "vestige_dialog_bg"));
        UiUtils.fixDrawable( backgroundDrawable);
        setBackground( backgroundDrawable);
    }

    @Override
    public void layout() {
        super.layout();

        float width = getWidth();
        float height = getHeight();

        Actor closeButton2 = closeButton;
        if (closeButton2 != null) {
            // The close button is placed at a fixed offset from the top-right corner; the null
            // check covers dialogs built without one.
            closeButton2.setPosition(width - 90, height - 158);
        }

        avatarImage.setPosition( (width-avatarImage.getWidth())/2,
                height-avatarImage.getHeight());

        // The dragon eye is centered horizontally and sits 60 pixels above the avatar image's
        // bottom edge, overlaying it.
        dragonEyeActor.setPosition( (width-dragonEyeActor.getWidth())/2,
                avatarImage.getY()+60);

    }

    @Override
    public Dialog show(Stage stage) {
        super.show(stage);


        // Re-centers the dialog vertically after the base show, then raises it by 40 pixels, since
        // the stage's y axis points up.
        setY(Math.round((stage.getHeight() - getHeight()) / 2)+40);

        return this;
    }

    protected void onServerTime( long serverTime) {
        final PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);

        BattleState state = ServiceLocator.getLocator().getInstance(BattleState.class);
        // Nothing happens while a battle is active or when the currency consistency check fails;
        // the dialog stays open in both cases.
        if( state.active) return;

        boolean consistent = GameUtil.checkCurrencyConsistent();
        if( !consistent) return;

        Calendar serverCal = Calendar.getInstance( Locale.getDefault());
        serverCal.setTimeInMillis( serverTime);

        int day = serverCal.get( Calendar.DAY_OF_MONTH);
        int hour = serverCal.get( Calendar.HOUR_OF_DAY);

        PlayerData playerData = profile.playerData;
        // The same rule as updateChallengeButton, checked against the server time. For example,
        // with vestigeDate equal to today, vestigeHour 9 and a server hour of 13, the attempt is
        // free and vestigeHour becomes 13. That blocks a second free attempt until the day of the
        // month changes.
        if( day != playerData.vestigeDate || playerData.vestigeHour < 12 && hour >= 12){
            playerData.vestigeDate = day;
            playerData.vestigeHour = hour;
            hide();

            startChallenge();

            ServiceLocator.getLocator().getInstance(EventBus.class).post( 1007, null);
        }else {
            // When no free attempt is open, the Runnable checks the diamond balance only after the
            // spend dialog confirms. A successful spend starts the challenge without updating
            // vestigeDate or vestigeHour.
            screen.showSpendDiamondDialog(GameUtil.localize("tip_challenge_vestige_immediately"), 100, new Runnable() {
                @Override
                public void run() {
                    if (profile.playerData.spendDiamond(100, 10)) {
                        hide();

                        startChallenge();

                        ServiceLocator.getLocator().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.getLocator().getInstance(EventBus.class).post( 1007, null);
                    } else {
                        screen.showDiamondShortage();
                    }
                }
            });
        }
    }
}
