/*
 * Builds the vestige event dialog. It has a header image, three tip lines and a start button.
 * Below them is a row of chest widgets, each a looping Spine character with a chest drawn over it.
 * An avatar image and a looping fire animation sit on top of the dialog and are placed in
 * layout(). When hasAllItemsOfType(2) passes, pressing start sends a server request. On success,
 * tryStartBattle() checks battle and currency state again, consumes the chapter items, hides the
 * dialog and starts chapter 104 through loadChapter(). refreshChests() maps each chest's item id
 * to a trigger and switches the chest drawable according to whether that trigger has fired.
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
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import ui.touch.TouchTextButton;
import app.ui.widgets.EffectActor;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.BattleState;
import app.artifact.TriggerTracker;
import app.asset.loader.StageLoader;
import app.battle.MessageEvent;
import app.data.table.ChapterTable;
import app.data.table.AvatarTable;
import app.data.table.EventTable;
import app.data.table.PetTable2;
import app.data.table.SkeletonConfigs;
import app.data.table.StoreConfigs;
import app.data.table.WaveTable;
import game.skill.GameUtil;
import game.skill.ServerClient;
import di.ServiceLocator;
import di.EventBus;

/**
 * 遗骸活动弹窗
 */
public class VestigeDialog3 extends BaseConfirmDialog {

    // chest item id -> trigger parameter
    IntIntMap itemIdMap = new IntIntMap() {{
               // Keys 1 to 11 map to 301 to 311, but not in order: item 3 gives 302 and item 4
               // gives 309. An item missing from the map yields 0 in refreshChests.
               put(1, 301);
               put(3, 302);
               put(2, 303);
               put(6, 304);
               put(5, 305);
               put(7, 306);
               put(8, 307);
               put(9, 308);
               put(4, 309);
               put(10, 310);
               put(11, 311);
           }};

    Label tipLabel1;
    Label tipLabel2;
    Label tipLabel3;

    TouchTextButton startButton;
    Drawable buttonDrawable;

    /**
     * avatarImage and dragonPreview are children of the dialog itself, not of the content table,
     * so layout() has to position them.
     */
    Image avatarImage;

    /**
     * Holds only ChestWidget children, since refreshChests casts every child to ChestWidget.
     */
    GridGroup chestRow;

    AnimatedImage dragonPreview;

    PopupManager context;

    public VestigeDialog3(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    private void buildUi() {
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(6);
        Image title = new Image(skin.getDrawable("thumb_vestige"), Scaling.fit);
        content.add(title).size(747, 231);
        content.row();

        Color color = Color.valueOf("292f34");

        tipLabel1 = new Label(GameUtil.localize("tip_vestige_golden1"), assets.getLabelStyle());
        content.add(tipLabel1).left();
        tipLabel1.setFontScale(0.7f);
        tipLabel1.setColor(color);
        content.row();

        tipLabel2 = new Label(GameUtil.localize("tip_vestige_golden2"), assets.getLabelStyle());
        content.add(tipLabel2).left();
        tipLabel2.setFontScale(0.7f);
        tipLabel2.setColor(color);
        content.row();

        tipLabel3 = new Label(GameUtil.localize("tip_vestige_golden3"), assets.getLabelStyle());
        content.add(tipLabel3).left();
        tipLabel3.setFontScale(0.7f);
        tipLabel3.setColor(color);
        content.row();

        Drawable buttonDrawable1 = skin.newDrawable("btn_lv_up");
        UiUtils.prepare(buttonDrawable1);
        buttonDrawable = buttonDrawable1;
        Drawable disableDrawable = skin.newDrawable("btn_bg_gray");
        UiUtils.prepare(disableDrawable);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        // Only the up drawable is set, so the button looks the same when pressed.
        buttonStyle.up = buttonDrawable;
        buttonStyle.font = assets.getMainFont();
        startButton = new TouchTextButton(GameUtil.localize("text_start_fight"), buttonStyle);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float sx, float sy) {
                // The battle only starts when the boss item of every type-2 chapter is held; otherwise a toast is shown and
                // no request is sent.
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                if (profile.playerData.hasAllItemsOfType(2)) {
                    ServerClient client = ServiceLocator.getInjector().getInstance(ServerClient.class);
                    // Request type 5 carries the reincarnation count in paramInt1 and the hero
                    // level in paramInt2.
                    ActionParams params1 = new ActionParams(5);
                    params1.paramInt1 = profile.playerData.getReincarnationCount();
                    params1.paramInt2 = profile.playerData.getHeroLevel();
                    client.connectServer(params1, true, new ServerClient.ConnectCallback() {
                        @Override
                        public void onSuccess(ActivityRecord record) {
                            // The battle starts only from this success callback; on failure
                            // nothing happens and the dialog stays open.
                            tryStartBattle();
                        }

                        @Override
                        public void onFailure(ActivityRecord record) {
                        }
                    });
                } else {
                    context.getApp().getToast().show("boss item is not full");
                }
            }
        });
        content.add(startButton).size(400, 60).padBottom(8).padTop(20);

        avatarImage = new Image(skin.getDrawable("vestige_golden_avatar"));
        avatarImage.pack();
        // With touch disabled, clicks on the overlaid avatar pass through to the actors beneath
        // it.
        avatarImage.setTouchable(Touchable.disabled);
        addActor(avatarImage);

        // The dragon_eye_fire frames from pack/ui.atlas play at 0.1 s each and loop forever.
        Animation animation = new Animation(0.1f, assets.loadAtlas("pack/ui.atlas").findRegions("dragon_eye_fire"));
        animation.setPlayMode(Animation.PlayMode.LOOP);
        dragonPreview = new AnimatedImage(new AnimationDrawable(animation));
        dragonPreview.pack();
        addActor(dragonPreview);

        chestRow = new GridGroup(1, 11);
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        // Only store items of category 3 become chests, with the chest's item id taken from
        // parami1. Ids 12 and 13 are skipped, and chests are added in store order.
        for (int i = 0, n = profile.stores.getItems().size; i < n; i++) {
            StoreConfigs.StoreItem item = profile.stores.getItems().get(i);
            if (item.category == 3) {
                int itemId = item.parami1;
                if (itemId != 12 && itemId != 13) {
                    ChestWidget box = new ChestWidget(itemId);
                    chestRow.addActor(box);
                }
            }
        }

        // chestRow is added with addActor, so the table layout does not set its size or its
        // position (10, 200) inside content; both are fixed here.
        chestRow.setSize(750, 100);
        chestRow.setPosition(10, 200);
        content.addActor(chestRow);
        setContent(content, 155, 10, 0, 10);

        resetButtons();
        setMinSize(780, 400);
    }

    /**
     * Starts chapter 104. If its music is already loaded, the wave table is loaded right away and
     * the start sequence runs immediately. Otherwise the music and wave data are queued, and the
     * same sequence is sent as a Runnable with event 1001.
     */
    private void loadChapter() {

        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        ChapterTable.ChapterInfo chapter = profile.chapters.findById(104);
        String bgm = chapter.bgm;
        if (assets.isLoaded(bgm, Music.class)) {
            StageLoader.StageLoaderParameters params = new StageLoader.StageLoaderParameters();
            params.stageId = chapter.id;
            // The wave data path is built from the stage id, so stage 104 gives
            // data/chapter_wave104.json; it is loaded through StageLoader with that id.
            assets.load(String.format("data/chapter_wave%d.json", params.stageId), WaveTable.class, params);
            // This branch waits for the queued loads here because it dispatches the chapter event
            // right away.
            assets.finishLoading();
            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playMusic(assets.get(bgm, Music.class));

            // Message type 3 carries the chapter id in arg1 and 1 in arg2. It goes to the game
            // screen's own bus first; event 1008 then goes to the global EventBus.
            MessageEvent messageEvent = MessageEvent.create(3);
            messageEvent.arg1 = chapter.id;
            messageEvent.arg2 = 1;
            ServiceLocator.getInjector().getInstance(GameScreen.class).eventBus.dispatch(messageEvent);
            ServiceLocator.getInjector().getInstance(EventBus.class).send(1008, null);
            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
        } else {
            assets.load(bgm, Music.class);
            StageLoader.StageLoaderParameters params = new StageLoader.StageLoaderParameters();
            params.stageId = chapter.id;
            assets.load(String.format("data/chapter_wave%d.json", params.stageId), WaveTable.class, params);
            ServiceLocator.getInjector().getInstance(EventBus.class).send(1001, new Runnable() {
                @Override
                public void run() {
                    SoundPlayer2 playerGame = ServiceLocator.getInjector().getInstance(SoundPlayer2.class);
                    playerGame.playMusic(assets.get(bgm, Music.class));
                    MessageEvent messageEvent = MessageEvent.create(3);
                    messageEvent.arg1 = 104;
                    messageEvent.arg2 = 1;
                    ServiceLocator.getInjector().getInstance(GameScreen.class).eventBus.dispatch(messageEvent);
                    ServiceLocator.getInjector().getInstance(EventBus.class).send(1008, null);
                    ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                }
            });
        }
        // This runs in both branches, right after the start sequence has either run or been handed
        // off.
        GameUtil.markStartTime();
    }

    /**
     * Each guard returns silently: an active battle or a failed currency check stops the start
     * without any message.
     */
    protected void tryStartBattle() {

        BattleState battleState = ServiceLocator.getInjector().getInstance(BattleState.class);
        if (battleState.active) {
            return;
        }
        if (!GameUtil.checkCurrencyConsistent()) {
            return;
        }

        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        // The dialog is hidden and the chapter loaded only when consumeChapterItems() returns
        // true; event 1007 is sent after loadChapter() returns.
        if (profile.playerData.consumeChapterItems()) {
            hide();
            loadChapter();
            ServiceLocator.getInjector().getInstance(EventBus.class).send(1007, null);
        }
    }

    /**
     * Each chest goes from item id to trigger parameter to trigger. For example, item id 3 looks
     * up param 302 and opens if that trigger's id is marked as triggered. A chest whose id is
     * unmapped (param 0), or whose trigger is not found, keeps its current drawable.
     */
    public void refreshChests() {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        TriggerTracker tracker = ServiceLocator.getInjector().getInstance(TriggerTracker.class);
        Array<Actor> actors = chestRow.getChildren();
        for (int i = 0; i < actors.size; i++) {
            ChestWidget w = (ChestWidget) actors.get(i);
            int triggerParam = itemIdMap.get(w.itemId, 0);
            EventTable.EventInfo trigger = profile.triggers.findByParam1(triggerParam);
            if (trigger != null) {
                boolean open = tracker.isTriggered(trigger.id);
                w.setOpen(open);
            }
        }
    }

    @Override
    protected void init() {
        // This is assigned before super.init() so it is already set when the base init runs.
        closeDrawableName = "ic_close_white";
        super.init();

        // A copy of the skin's nine-patch, so prepare() changes only this dialog's background; the
        // skin entry must be a NinePatchDrawable or the cast throws.
        backgroundDrawable = new NinePatchDrawable((NinePatchDrawable) skin.getDrawable("vestige_dialog_bg"));
        UiUtils.prepare(backgroundDrawable);
        setBackground(backgroundDrawable);
    }

    @Override
    public void layout() {
        // The positions below are set after super.layout() so they take the place of what the base
        // layout computed.
        super.layout();

        float contentWidth = getWidth();
        float contentHeight = getHeight();

        Actor closeButton = this.closeButton;
        if (closeButton != null) {
            // The close button sits 90 in from the right edge and 158 below the top, measured from
            // the dialog's own size.
            closeButton.setPosition(contentWidth - 90, contentHeight - 158);
        }

        // The avatar is centered horizontally against the top edge: width 780 and avatar width 200
        // give x = 290. The fire animation is also centered, placed 60 above the avatar's bottom.
        avatarImage.setPosition((contentWidth - avatarImage.getWidth()) / 2, contentHeight - avatarImage.getHeight());
        dragonPreview.setPosition((contentWidth - dragonPreview.getWidth()) / 2, avatarImage.getY() + 60);
    }

    @Override
    public Dialog show(Stage stage) {
        super.show(stage);
        // Re-centers vertically after the base show, then moves up 40: stage height 720 and dialog
        // height 400 give y = 160 + 40 = 200.
        setY(Math.round((stage.getHeight() - getHeight()) / 2) + 40);
        return this;
    }

    /**
     * A 75 by 100 cell showing a Spine character of the pet for itemId, with a chest image drawn
     * over it.
     */
    private class ChestWidget extends WidgetGroup {

        int itemId;
        Image chestImage;
        EffectActor spineActor;

        public ChestWidget(int itemId) {
            // This item id is also the key refreshChests uses in itemIdMap.
            this.itemId = itemId;
            PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            chestImage = new Image(skin.getDrawable("boss_chest_normal"), Scaling.fit);
            chestImage.setSize(40, 44);

            PetTable2.PetInfo petInfo = profile.pets.getPet(itemId);
            // The skeleton comes from the resId of the pet's levels entry at index 50, resolved
            // through the avatar and skeleton tables.
            AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(petInfo.levels.get(50).resId);
            SkeletonConfigs.SkeletonConfig config = profile.skeletonRes.get(avatar.skeleton);
            TextureAtlas atlas = assets.loadAtlas(config.skeletonAtlas);
            // The scale comes from GameUtil.calcScale with 75, 65 and the avatar's size. The
            // scaled height computed below supplies half its value as the actor's vertical offset.
            float scaleFactor = GameUtil.calcScale(75, 65, avatar.width, avatar.height);
            SkeletonJson loader = new SkeletonJson(atlas);
            loader.setScale(scaleFactor);
            SkeletonData skelData = loader.readSkeletonData(Gdx.files.internal(config.skeletonFile));
            AnimationStateData stateData = new AnimationStateData(skelData);
            // Sets a 0.2 s default blend between animations; track 0 then loops idle.
            stateData.setDefaultMix(0.2f);
            AnimationState animationState = new AnimationState(stateData);
            animationState.setAnimation(0, "idle", true);
            float height = scaleFactor * avatar.height;

            spineActor = new EffectActor(assets.batchPool, new Skeleton(skelData), animationState);
            // Flips the skeleton horizontally and leaves its vertical orientation unchanged.
            spineActor.getModel().setFlip(true, false);
            spineActor.setOffset(37, height / 2);
            GameUtil.setBodyVisibility(spineActor.getModel(), true);
            addActor(spineActor);

            // Added after the Spine actor so the chest is drawn on top of it.
            addActor(chestImage);
        }

        public void setOpen(boolean open) {
            // The chest starts with boss_chest_normal from the constructor; from the first call
            // here on, it shows magic_box_open or magic_box_normal.
            chestImage.setDrawable(skin.getDrawable(open ? "magic_box_open" : "magic_box_normal"));
        }

        @Override
        public void layout() {
            super.layout();

            float contentWidth = getWidth();
            float contentHeight = getHeight();

            // The chest is centered horizontally at the top of the cell; the Spine actor stays at
            // the origin and relies on its offset.
            chestImage.setPosition((contentWidth - chestImage.getWidth()) / 2, contentHeight - chestImage.getHeight());
            spineActor.setPosition(0, 0);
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
}
