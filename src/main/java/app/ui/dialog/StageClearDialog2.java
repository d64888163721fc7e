/*
 * Shows the result dialog after a battle stage and lets the player restart, go on or return home.
 * present() must run before each show(): it fills labels and icons from the shared BattleState and
 * rebuilds the pet row from pooled EffectActors and cached Spine objects. It then either calls
 * refreshState() at once or hides the content behind LoadingPanel until the server time is
 * fetched, refreshing only if BattleState.isTimeOff accepts that time. refreshState() sets the
 * next button, plays the star, combo and MVP-decoration animations and may start a ten-second
 * auto-advance countdown that act() runs down. A capture listener added in show() and removed in
 * hide() stops that countdown on any touch, and every route to the next stage goes through
 * tryAdvance() and advanceStage().
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;

import app.artifact.BattleState;
import app.artifact.StageStats;
import app.assets.BitFlags;
import app.assets.DateCallback;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import di.EventBus;
import di.ServiceLocator;
import app.ui.AnimationDrawable;
import app.ui.ScaleTextButton;
import app.ui.grid.GridGroup;
import app.ui.widgets.EffectActor;
import app.util.UiUtils;
import game.skill.GameUtil;
import ui.touch.TouchTextButton;

/**
 * present() resets per-show state such as advancing and the pet row, so one instance can be shown
 * more than once.
 */
public class StageClearDialog2 extends BaseConfirmDialog {
    private GridGroup starRow;
    private Table contentTable;
    private Label timeLabel;
    private Label coinLabel;
    private Label diamondLabel;
    private Label levelLabel;
    private Label gemLabel;
    private Image diamondIcon;
    private Image coinIcon;
    private ComboWidget comboPanel;
    private Label stageTitleLabel;
    private Table rewardTable;
    private ScaleTextButton restartButton;
    public ScaleTextButton nextButton;
    public ScaleTextButton homeButton;
    /**
     * Set by advanceStage and cleared only by present(), so at most one advance happens per
     * showing even if the countdown and a click both fire.
     */
    private boolean advancing;
    /**
     * Supplies the skin, the app for the ending screen, ads and the illegal-time message.
     */
    private PopupManager host;
    private LoadingPanel loadingPanel;
    /**
     * True while a server-time request started here is pending; taps on the loading panel are
     * ignored until its callback clears it.
     */
    private boolean fetchingTime;
    private Image decoImage;
    /**
     * Despite the name, it is stamped when advanceStage runs; tryAdvance refuses another advance
     * within 2000 ms of it.
     */
    private long lastShowTime;
    /**
     * Recomputed at the end of every present(); drawBackground draws the promo panel only while
     * this is true.
     */
    private boolean showPromoQr;
    private PromoPanel promoPanel;

    /**
     * Field initializers declared further down (buttonListener, actorPool, the Spine caches,
     * captureListener) run before this body, so initialize() can already use them.
     */
    public StageClearDialog2(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        initialize();
        // The panel is created only if showQRCodeBattle is set at construction time; it is never
        // added as a child, so it takes no part in layout or input and is drawn from
        // drawBackground.
        if (GameState.world.showQRCodeBattle && promoPanel == null) {
            promoPanel = new PromoPanel();
            promoPanel.pack();
            promoPanel.setPosition(695, -35);
        }
    }


    /**
     * Moves to the next stage, or at the last stage finishes the chapter, then closes the dialog.
     */
    private void advanceStage() {
        // Guards against a second advance in the same showing; present() clears the flag.
        if (this.advancing) {
            return;
        }
        this.advancing = true;
        // Starts the 2-second window that tryAdvance checks.
        this.lastShowTime = TimeUtils.millis();
        BattleState battleState = ServiceLocator.getContainer().getInstance(BattleState.class);
        ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
        // Stages run from 1 to 4: below 4 the stage number is raised and the same message the
        // restart button posts is sent, so the battle starts again at the new stage.
        if (battleState.stage < 4) {
            battleState.stage++;
            MessageEvent msg = MessageEvent.create(19);
            (ServiceLocator.getContainer().getInstance(GameScreen.class)).eventBus.post(msg);
        } else {
            // At stage 4 the chapter ends: the same two events as the home button are fired, then
            // the reward for the chapter with the next id is granted.
            ServiceLocator.getContainer().getInstance(EventBus.class).fire(1076, Integer.valueOf(battleState.levelData.id));
            ServiceLocator.getContainer().getInstance(EventBus.class).fire(1077, null);
            GameUtil.grantChapterReward((ServiceLocator.getContainer().getInstance(PlayerProfile.class)).chapters.findById(battleState.levelData.id + 1), 1);
        }
        // hide() also removes the capture listener from the stage.
        hide();
    }

    /**
     * Besides stopping the timer in act(), it puts back the plain label that act() replaced with
     * the countdown text.
     */
    public void stopCountdown() {
        this.countingDown = false;
        nextButton.setText(GameUtil.getString("text_next_stage"));
    }


    /**
     * Fills the dialog from BattleState; the caller shows it afterwards.
     */
    public void present() {
        BattleState battleState = ServiceLocator.getContainer().getInstance(BattleState.class);
        this.advancing = false;
        // Elapsed seconds are truncated; minutes are capped at 99, for example 3725 s gives 62:05,
        // while 6000 s gives 99:00 because the seconds still come from the remainder.
        int totalElapsedSec = (int) battleState.elapsedA;
        int minutes = Math.min(99, totalElapsedSec / 60);
        int remainSec = totalElapsedSec % 60;
        boolean isOnline = battleState.isMultiplayer();
        int level = battleState.levelData.id;
        // In multiplayer the level id is shifted down by 23 for the title, so id 25 at stage 3
        // shows "2-3. ".
        int chapter = isOnline ? level - 23 : level;

        // Multiplayer swaps both currency icons, and the labels below read the matching pair of
        // BattleState totals.
        this.diamondIcon.setDrawable(this.skin.getDrawable(isOnline ? "diamond_pink" : "diamond"));
        this.coinIcon.setDrawable(this.skin.getDrawable(isOnline ? "scoin" : "coin"));
        ComboWidget comboWidget = this.comboPanel;
        comboWidget.rankImage.setVisible(false);
        this.timeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(remainSec)}));
        this.coinLabel.setText(GameUtil.formatNumberShort(isOnline ? battleState.totalTimeD : battleState.totalTimeC));
        this.diamondLabel.setText(GameUtil.formatNumberShort(isOnline ? battleState.totalTimeB : battleState.totalTimeA));
        this.levelLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeE));
        this.gemLabel.setText(GameUtil.formatNumberShort(battleState.totalTimeF));
        // missions is indexed by stage - 1, so it must hold an entry for each stage from 1 to 4.
        this.stageTitleLabel.setText(String.format("%d-%d. ", new Object[]{Integer.valueOf(chapter), Integer.valueOf(battleState.stage)}) + GameUtil.getString(battleState.levelData.missions[battleState.stage - 1]));
        // locked picks the clear title; otherwise the failure text is shown.
        if (battleState.locked) {
            setMessage(GameUtil.getString("title_stage_clear"));
        } else {
            setMessage(GameUtil.getString("text_mission_fail"));
        }

        // return the previous actors to the pool before rebuilding the row
        Array<Cell> oldCells = this.rewardTable.getCells();
        // Only cell actors are freed, and every cell here holds an EffectActor added in the loop
        // below; decoImage is a plain child without a cell, so the cast never meets it.
        for (int i = 0; i < oldCells.size; i++) {
            Cell cell = (Cell) oldCells.get(i);
            EffectActor effectActor = (EffectActor) cell.getActor();
            this.actorPool.free(effectActor);
        }

        // Table.clear removes both the cells and all children, including decoImage, which
        // showDecorFor re-adds when needed.
        this.rewardTable.clear();
        // Three slots; an id of 0 means an empty slot and adds no actor.
        int[] slotIds = new int[]{battleState.slot1Id, battleState.slot2Id, battleState.slot3Id};
        PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        HeroRepository heroes = ServiceLocator.getContainer().getInstance(HeroRepository.class);

        for (int i = 0; i < slotIds.length; i++) {
            int petId = slotIds[i];
            if (petId != 0) {
                // The pet's current level decides both the avatar resource and whether the level
                // marker shows.
                PetTable2.PetInfo currentPet = player.pets.getPet(petId);
                PetTable2.PetLevel currentLevel = currentPet.getCurrentLevel();
                EffectActor actor = (EffectActor) this.actorPool.obtain();
                AvatarTable.AvatarInfo avatarInfo = player.resources.getAvatar(currentLevel.resId);
                // One AnimationState per avatar id is built on first use, set to loop "idle" on
                // track 0, and then shared by every later showing.
                com.esotericsoftware.spine.AnimationState animationData = this.animations.get(avatarInfo.avatarId);
                if (animationData == null) {
                    animationData = new com.esotericsoftware.spine.AnimationState(heroes.getSkeleton(avatarInfo.skeleton));
                    animationData.setAnimation(0, "idle", true);
                    this.animations.put(avatarInfo.avatarId, animationData);
                }

                com.esotericsoftware.spine.Skeleton display = this.animStates.get(avatarInfo.avatarId);
                if (display == null) {
                    // Tall avatars are scaled down to 130 units, for example height 160 gives 130
                    // / 160 = 0.8125; heights of 130 or less keep scale 1.
                    float scale = 1.0F;
                    if ((float) avatarInfo.height > 130.0F) {
                        scale = 130.0F / (float) avatarInfo.height;
                    }

                    // The skeleton is cached per avatar id, so the scale and the pet-12 star
                    // setting are applied once, when it is created.
                    display = new com.esotericsoftware.spine.Skeleton(animationData.getData().getSkeletonData());
                    display.getRootBone().setScale(scale);
                    this.animStates.put(avatarInfo.avatarId, display);
                    if (currentPet.petId == 12) {
                        GameUtil.setStarVisibility(display, false);
                    }
                }

                // Evaluated on every present because the cached skeleton keeps whatever was set
                // last time.
                GameUtil.setLevelVisibility(display, currentLevel.level > 120);
                actor.setScene(animationData);
                actor.setModel(display);
                // Lifts the model by half its capped height plus 20, for example height 160 gives
                // 65 + 20 = 85.
                actor.setOffset(0.0F, Math.min(130.0F, avatarInfo.height) / 2.0F + 20.0F);
                // showDecorFor matches this pet id to place the MVP decoration above the right
                // actor.
                actor.setUserObject(petId);
                // The actor is drawn grayed when findTargetByLine finds nothing for the pet.
                actor.setGrayed(GameUtil.findTargetByLine(petId) == null);
                this.rewardTable.add(actor);
            }
        }

        // With recharge available and more than one sync error, results are held back until the
        // server time is checked; all three buttons stay disabled and the content is hidden
        // meanwhile.
        if (GameUtil.isRechargeAvailable() && battleState.syncErrors > 1) {
            this.homeButton.setDisabled(true);
            this.nextButton.setDisabled(true);
            this.restartButton.setDisabled(true);
            this.contentTable.setVisible(false);
            this.loadingPanel.setVisible(true);
            // Stops any countdown left over from a previous showing.
            this.stopCountdown();
            this.fetchingTime = true;
            // Same callback body as verifyTimeAndRefresh, which the loading panel runs on a tap.
            GameUtil.fetchServerTime(new DateCallback() {
                @Override
                public void onCalendarChanged(Calendar calendar) {
                    fetchingTime = false;
                    if (calendar != null) {
                        loadingPanel.setVisible(false);
                        // Only an accepted time restores the buttons and content and records the
                        // sync time; updateButtons runs before refreshState, so refreshState's
                        // next-button choice wins.
                        if (!battleState.isTimeOff(calendar.getTimeInMillis())) {
                            updateButtons();
                            refreshState();
                            battleState.lastSyncTime = calendar.getTimeInMillis();
                        } else {
                            // A rejected time counts a timeout and reports it through the host;
                            // the content stays hidden.
                            player.playerData.mapTimeout++;
                            host.showIllegalSyncTime();
                        }
                    } else {
                        // With no time at all the loading panel stays up, so the player can tap it
                        // to try again.
                        player.playerData.mapTimeout++;
                    }

                    // Fired after every outcome, including a failed fetch.
                    ServiceLocator.getContainer().getInstance(EventBus.class).fire(1007, null);
                }
            }, false);
        } else {
            this.refreshState();
        }

        // && binds tighter than ||, so the panel shows on low performance or after any prestige,
        // or else only when all three of the last conditions hold together.
        this.showPromoQr = GameConfig.lowPerformance
                || player.playerData.prestigeCount > 0
                || player.playerData.hasResultStep(1, 3) && GameState.world.showQRCodeBattle && GameUtil.getLanguage() == 2;
    }

    /**
     * Re-enables home and restart after a time check, which present() had disabled; the next
     * button is enabled only for a finished, locked battle.
     */
    private void updateButtons() {
        BattleState battleState = ServiceLocator.getContainer().getInstance(BattleState.class);
        this.homeButton.setDisabled(false);
        this.restartButton.setDisabled(false);
        if (battleState.finished && battleState.locked) {
            if (battleState.stage < 4) {
                this.nextButton.setDisabled(false);
            } else {
                PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // At stage 4 going on needs both a result value of 1 for the next level id and a
                // chapter with that id; only then does the countdown start.
                if (player.playerData.hasResultValue(battleState.levelData.id + 1, 1) && player.chapters.findById(battleState.levelData.id + 1) != null) {
                    this.nextButton.setDisabled(false);
                    this.startCountdown();
                } else {
                    this.nextButton.setDisabled(true);
                }
            }
        } else {
            this.nextButton.setDisabled(true);
        }
    }

    /**
     * Builds the widget tree once: the result panel stacked with the loading panel, the pet panel
     * and the button row, all placed with setContent.
     */
    private void initialize() {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        Table mainLayout = new Table();
        // 主框
        this.contentTable = new Table();
        this.contentTable.defaults().space(5.0F);
        // Each background and button drawable is a fresh copy from newDrawable and is passed
        // through UiUtils.prepare before use.
        Drawable contentBg = skin.newDrawable("jiesuanbg");
        UiUtils.prepare(contentBg);
        this.contentTable.setBackground(contentBg);
        HorizontalGroup stageTitleGroup = new HorizontalGroup();
        stageTitleGroup.space(10.0F);
        stageTitleGroup.addActor(new Image(skin.getDrawable("pleft")));
        stageTitleGroup.addActor(this.stageTitleLabel = new Label("", fonts.getLabelStyle()));
        stageTitleGroup.addActor(new Image(skin.getDrawable("pright")));
        this.contentTable.add(stageTitleGroup).expandX().center().padTop(10.0F);
        this.contentTable.row();
        // Holds exactly five StarWidgets; refreshState casts every child to StarWidget and
        // animates the first availableSlots of them.
        this.starRow = new GridGroup(1, 5);
        this.starRow.setSpacing(20.0F, 0.0F);
        for (int i = 0; i < 5; ++i) {
            StarWidget starWidget = new StarWidget();
            this.starRow.addActor(starWidget);
        }
        this.contentTable.add(this.starRow).expand().center();
        this.contentTable.row();
        HorizontalGroup timeGroup = new HorizontalGroup();
        timeGroup.space(50.0F);
        timeGroup.addActor(new Label(GameUtil.getString("text_time"), fonts.getLabelStyle()));
        timeGroup.addActor(this.timeLabel = new Label("", fonts.getLabelStyle()));
        this.contentTable.add(timeGroup).expandX().center();
        this.contentTable.row();
        Table statRow = new Table();
        TextureAtlas atlas = fonts.loadAtlas("pack/ui.atlas");
        // All frames of the gem icon come from this atlas region set and play at 0.1 s each
        // through AnimationDrawable.
        Array<TextureAtlas.AtlasRegion> icons = atlas.findRegions("gem_spirit1");
        Label incomeLabel = new Label(GameUtil.getString("text_income"), fonts.getLabelStyle());
        statRow.add(incomeLabel).padLeft(20.0F);
        incomeLabel.setFontScale(0.8F);
        // The empty expanding cell pushes the income label left and the currency group right.
        statRow.add().expandX();
        // The coin and diamond drawables set here are replaced in present() depending on
        // multiplayer.
        statRow.add(this.coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).padRight(20.0F).size(24.0F).center();
        // Placeholder texts are overwritten by present() before the dialog is seen.
        statRow.add(this.coinLabel = new Label("100", fonts.getLabelStyle())).width(120.0F);
        coinLabel.setFontScale(0.8F);
        statRow.add(new Image(skin.getDrawable("longzu"), Scaling.fit)).padRight(20.0F).size(24.0F).center();
        statRow.add(this.levelLabel = new Label("", fonts.getLabelStyle())).width(70.0F);
        levelLabel.setFontScale(0.8F);
        statRow.add(this.diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).padLeft(10.0F).padRight(20.0F).size(24.0F).center();
        statRow.add(this.diamondLabel = new Label("10", fonts.getLabelStyle())).width(70.0F).padRight(20.0F);
        this.diamondLabel.setFontScale(0.8F);
        Animation<TextureRegion> gemAnimation = new Animation(0.1F, icons);
        statRow.add(new Image(new AnimationDrawable(gemAnimation), Scaling.fit)).padRight(20.0F).size(30.0F).center();
        statRow.add(this.gemLabel = new Label("", fonts.getLabelStyle())).width(80.0F);
        gemLabel.setFontScale(0.8F);
        this.contentTable.add(statRow).expandX().fillX().height(42.0F);


        // Added as a plain child, not a cell, so the table layout ignores it and it sits at a
        // fixed point over the stats.
        this.contentTable.addActor(this.comboPanel = new ComboWidget());
        this.comboPanel.pack();
        this.comboPanel.setPosition(500.0F, 95.0F);
        // loadingPanel is assigned inside this array, which must happen before the addListener
        // call below; the two panels share the same 200-unit area and only one is visible at a
        // time.
        mainLayout.stack(new Actor[]{this.contentTable, this.loadingPanel = new LoadingPanel()}).expandX().fillX().height(200.0F);
        mainLayout.row();
        this.loadingPanel.setVisible(false);
        // 龙战群
        Table dragonPanel = new Table();
        Drawable dragonBg = skin.newDrawable("jiesuanbg");
        UiUtils.prepare(dragonBg);
        dragonPanel.setBackground(dragonBg);
        HorizontalGroup fightTitleGroup = new HorizontalGroup();
        fightTitleGroup.space(10.0F);
        fightTitleGroup.addActor(new Image(skin.getDrawable("pleft")));
        fightTitleGroup.addActor(new Label(GameUtil.getString("text_dragons_infight"), fonts.getLabelStyle()));
        fightTitleGroup.addActor(new Image(skin.getDrawable("pright")));
        dragonPanel.add(fightTitleGroup).expandX().center().padTop(10.0F);
        dragonPanel.row();
        this.rewardTable = new Table();
        // Each pet actor gets an equal column and is aligned to the bottom, so the models stand on
        // one line.
        this.rewardTable.defaults().expandX().bottom().expandY().fillY();
        dragonPanel.add(this.rewardTable).expand().fill().pad(28.0F, 30.0F, 0.0F, 30.0F);
        dragonPanel.row();
        Label mvpTipLabel = new Label(GameUtil.getString("tip_win_5_star"), fonts.getLabelStyle());
        dragonPanel.add(mvpTipLabel).expandX().left().padLeft(20.0F).padBottom(6.0F);
        mvpTipLabel.setFontScale(0.8F);
        dragonPanel.row();

        mainLayout.add(dragonPanel).expandX().fillX().height(240.0F).padTop(10.0F);


        mainLayout.row();
        Table commandTable = new Table();
        commandTable.defaults().space(10.0F).expandY().fillY();

        // Up and disabled drawables are set; the down and checked states are left null.
        Drawable restartUp = skin.newDrawable("btn_bg_purple");
        UiUtils.prepare(restartUp);
        TextButton.TextButtonStyle restartStyle = new TextButton.TextButtonStyle(
                restartUp, null, null, fonts.getMainFont());
        Drawable nextUp = skin.newDrawable("btn_lv_up");
        UiUtils.prepare(nextUp);
        TextButton.TextButtonStyle nextStyle = new TextButton.TextButtonStyle(
                nextUp, null, null, fonts.getMainFont());
        Drawable homeUp = skin.newDrawable("btn_bg_green");
        UiUtils.prepare(homeUp);
        TextButton.TextButtonStyle homeStyle = new TextButton.TextButtonStyle(
                homeUp, null, null, fonts.getMainFont());
        Drawable restartDisabled = skin.newDrawable("btn_bg_gray");
        UiUtils.prepare(restartDisabled);
        restartStyle.disabled = restartDisabled;
        Drawable nextDisabled = skin.newDrawable("btn_bg_gray");
        UiUtils.prepare(nextDisabled);
        nextStyle.disabled = nextDisabled;
        Drawable homeDisabled = skin.newDrawable("btn_bg_gray");
        UiUtils.prepare(homeDisabled);
        homeStyle.disabled = homeDisabled;

        this.restartButton = new TouchTextButton(GameUtil.getString("text_restart"), restartStyle);
        commandTable.add(this.restartButton).width(160.0F);
        this.nextButton = new TouchTextButton(GameUtil.getString("text_next_stage"), nextStyle);
        commandTable.add(this.nextButton).expandX().fillX().padLeft(20.0F).padRight(20.0F);
        this.homeButton = new TouchTextButton(GameUtil.getString("text_return_home"), homeStyle);
        commandTable.add(this.homeButton).width(160.0F);

        // One listener serves all four actors and tells them apart by the listener actor.
        restartButton.addListener(buttonListener);
        nextButton.addListener(buttonListener);
        homeButton.addListener(buttonListener);
        // Makes the whole loading panel a retry target for the server-time check.
        loadingPanel.addListener(buttonListener);

        mainLayout.add(commandTable).expandX().fillX().height(60.0F).padTop(20.0F).padBottom(10.0F);
        // With no close button and back disabled, the dialog can only be left through its own
        // buttons.
        setCloseButtonVisible(false);
        setBackClosable(false);
        resetButtons();
        setMinSize(800.0F, 620.0F);
        // Sets 800 by 620 as the minimum size and places mainLayout with the given paddings.
        setContent(mainLayout, 80.0F, 40.0F, 0.0F, 40.0F);
        setMessage(GameUtil.getString("title_stage_clear"));
    }

    /**
     * Shows the result content and plays its animations; it does not touch the home and restart
     * buttons.
     */
    private void refreshState() {
        BattleState battle = ServiceLocator.getContainer().getInstance(BattleState.class);
        this.loadingPanel.setVisible(false);
        this.contentTable.setVisible(true);
        // Only a finished, locked battle shows the combo panel and can enable the next button.
        if (battle.finished && battle.locked) {
            this.comboPanel.setVisible(true);
            if (battle.stage < 4) {
                this.nextButton.setDisabled(false);
            } else {
                PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // Level 23 at stage 4 never enables the next button; it starts mission 24 instead.
                if (battle.levelData.id == 23 && battle.stage == 4) {
                    this.nextButton.setDisabled(true);
                    player.playerData.startMission(24, 1, 0);
                } else if (!player.playerData.hasResultValue(battle.levelData.id + 1, 1) || player.chapters.findById(battle.levelData.id + 1) == null) {
                    this.nextButton.setDisabled(true);
                } else {
                    this.nextButton.setDisabled(false);
                }
            }

            // Levels of type 6 also refresh StageStats.
            if (battle.levelData.type == 6) {
                (ServiceLocator.getContainer().getInstance(StageStats.class)).refresh();
            }
        } else {
            this.comboPanel.setVisible(false);
            this.nextButton.setDisabled(true);
        }

        Array<Actor> stars = this.starRow.getChildren();
        // The combo starts 0.4 s after the first star plus 0.25 s per lit star, for example 3
        // stars play at 1.0, 1.25 and 1.5 s, and the combo at 1.4 + 0.75 = 2.15 s.
        float comboDelay = 1.4F;

        int i;
        for (i = 0; i < stars.size; ++i) {
            StarWidget effect = (StarWidget) stars.get(i);
            // Every star is hidden first, so stars beyond availableSlots stay empty.
            effect.hideStar();
            if (i < battle.availableSlots) {
                effect.playStarIn(1.0F + (float) i * 0.25F);
                comboDelay += 0.25F;
            }
        }

        // The combo counter, event 1052 and the flag-32 countdown apply only to a locked battle.
        if (battle.locked) {
            this.comboPanel.showCombo(comboDelay, battle.swipeCombo);
            ServiceLocator.getContainer().getInstance(EventBus.class).fire(1052, Integer.valueOf(battle.swipeCombo));
            if (BitFlags.hasFlag(32)) {
                this.startCountdown();
            }
        }

        this.showDecorFor(battle.damageSource);
    }

    /**
     * Shows the MVP decoration above the pet in the given slot, or hides it when the slot is 0.
     */
    private void showDecorFor(final int showSlot) {
        if (showSlot == 0) {
            if (this.decoImage != null) {
                this.decoImage.clearActions();
                this.decoImage.setVisible(false);
            }
        } else {
            // Created on first use with its origin at the centre (Align.center is 1), so the scale
            // animation grows from the middle.
            if (this.decoImage == null) {
                this.decoImage = new Image(this.skin.getDrawable("deco_mvp"), Scaling.fit);
                this.decoImage.pack();
                this.decoImage.setOrigin(1);
            }

            // present() clears rewardTable, which removes the image, so it is re-added as a plain
            // child on each call.
            if (!this.decoImage.hasParent()) {
                this.rewardTable.addActor(this.decoImage);
            }

            // Kept fully transparent until the delayed step has found the pet actor and moved the
            // image there.
            this.decoImage.getColor().a = 0.0F;
            this.decoImage.clearActions();
            this.decoImage.setVisible(true);
            // The 3-second delay leaves time for the table layout, so actor positions are valid
            // when read.
            this.decoImage.addAction(Actions.sequence(
                    Actions.delay(3.0F, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            BattleState battleState = ServiceLocator.getContainer().getInstance(BattleState.class);
                            int petId = battleState.getSlotId(showSlot);
                            Array<Actor> cells = rewardTable.getChildren();

                            for (int i = 0; i < cells.size; ++i) {
                                Actor actor = (Actor) cells.get(i);
                                // Skips children without a user object, such as decoImage itself;
                                // if no pet matches, the image stays transparent while the scale
                                // steps still run.
                                if (actor.getUserObject() != null && ((Integer) actor.getUserObject()).intValue() == petId) {
                                    decoImage.setVisible(true);
                                    decoImage.getColor().a = 1.0F;
                                    // Centres the image above the actor, for example x 100 and
                                    // width 120 with an image width of 60 gives x 130, at the
                                    // actor's top edge.
                                    decoImage.setPosition(actor.getX() + (actor.getWidth() - decoImage.getWidth()) / 2.0F, actor.getY() + actor.getHeight());
                                    break;
                                }
                            }
                        }
                    })),
                    Actions.scaleTo(3.0F, 3.0F),
                    Actions.scaleTo(1.0F, 1.0F, 0.5f, Interpolation.swingOut)
            ));
        }
    }


    /**
     * Starts the auto-advance only if the next button is enabled; a running countdown is restarted
     * at 10.
     */
    private void startCountdown() {
        if (!nextButton.isDisabled()) {
            this.countingDown = true;
            this.countdownLeft = 10.0F;
        }
    }

    /**
     * Runs the auto-advance timer each frame while countingDown is set.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.countingDown) {
            this.countdownLeft -= delta;
            if (this.countdownLeft > 0.0F) {
                // The label shows the whole seconds left, for example 9.7 shows 9, and the last
                // second shows 0.
                this.nextButton.setText(GameUtil.getString("tip_next_stage", new Object[]{Integer.valueOf((int) this.countdownLeft)}));
            } else {
                this.stopCountdown();
                // When time runs out, the advance goes through tryAdvance like a click, so the
                // 2-second guard and the server-time check still apply.
                this.tryAdvance();
            }

        }
    }

    /**
     * The capture listener is added to the whole stage, so a touch anywhere stops the countdown;
     * hide() removes it.
     */
    @Override
    public Dialog show(Stage stage) {
        stage.addCaptureListener(captureListener);
        super.show(stage);
        return this;
    }

    /**
     * Set by startCountdown and cleared by stopCountdown; countdownLeft holds the seconds left.
     */
    private boolean countingDown;
    private float countdownLeft;
    /**
     * Draws an empty star with a full star stacked over it; the full star is hidden or animated
     * in.
     */
    private static class StarWidget extends Stack {
        Image starImage;
        public StarWidget() {
            Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
            addActor(new Image(skin.getDrawable("star_empty")));
            addActor(starImage = new Image(skin.getDrawable("star_full")));
        }

        /**
         * Clears earlier actions so a new showing restarts the animation from scale 0; after the
         * delay the sound plays and the star springs to full size in 0.4 s.
         */
        public void playStarIn(float delay) {
            starImage.clearActions();
            starImage.setVisible(true);
            SequenceAction action = Actions.sequence(
                    Actions.scaleTo(0, 0),
                    Actions.delay(delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("a.mp3");
                        }
                    }),
                    Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut));
            starImage.addAction(action);
        }

        /**
         * Only hides the image; pending actions are dropped by the next playStarIn.
         */
        public void hideStar() {
            starImage.setVisible(false);
        }

        /**
         * Keeps the scale origin at the centre whenever the size changes; the check skips calls
         * made while the full-star image is not yet created.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            if (starImage != null) {
                starImage.setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);
            }
        }
    }

    /**
     * Shows the swipe-combo count rising from 0 and an optional rank image, laid out at fixed
     * positions inside a 220 by 80 area.
     */
    private static class ComboWidget extends WidgetGroup {
        private Image swipeImage;
        private Label comboLabel;
        private boolean counting;
        private int comboCount;
        private float elapsed;
        /**
         * The count-up always lasts one second.
         */
        private float duration = 1;
        private Image rankImage;

        public ComboWidget() {
            FontAssets gameScreen = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = gameScreen.getSkin();
            swipeImage = new Image(skin.getDrawable(GameUtil.getString("img_swipe_combo")));
            // The placeholder text is cleared by showCombo before the count starts.
            comboLabel = new Label("155", new Label.LabelStyle(gameScreen.getBignFont(), Color.WHITE));
            comboLabel.setFontScale(0.8F);
            comboLabel.setSize(120.0F, 64.0F);
            comboLabel.setAlignment(Align.bottomRight);
            rankImage = new Image(skin.getDrawable("lv4_cn"));
            rankImage.setSize(87.0F, 36.0F);
            rankImage.setOrigin(1);
            addActor(swipeImage);
            addActor(comboLabel);
            addActor(rankImage);
        }

        @Override
        public float getPrefHeight() {
            return 80.0F;
        }

        @Override
        public float getPrefWidth() {
            return 220.0F;
        }

        /**
         * Children are placed at fixed coordinates after the default layout.
         */
        @Override
        public void layout() {
            super.layout();
            swipeImage.setPosition(56.0F, 0.0F);
            comboLabel.setPosition(0.0F, 4.0F);
            rankImage.setPosition(130.0F, 31.0F);
        }

        /**
         * Starts the count-up towards count and hides the rank image until its delayed entrance.
         */
        public void showCombo(float delay, int count) {
            this.elapsed = 0.0F;
            this.counting = true;
            this.comboCount = count;
            this.comboLabel.setText("");
            this.rankImage.clearActions();
            this.rankImage.setVisible(false);
            // A null image name means no rank is shown for this count.
            String rcName = GameUtil.getSwipeRateImage(count);
            if (rcName != null) {
                FontAssets gameScreen = ServiceLocator.getContainer().getInstance(FontAssets.class);
                this.rankImage.setDrawable(gameScreen.getSkin().getDrawable(rcName));
                // After the delay the rank appears with a sound, jumps to triple size and settles
                // to normal size in 0.5 s.
                this.rankImage.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.show(),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playSfx("crrect_answer2.mp3");
                            }
                        }),
                        Actions.scaleTo(3, 3),
                        Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
            }
        }

        /**
         * Counts up with a pow2Out ease, for example count 200 at 0.5 s gives 1 - 0.5 squared =
         * 0.75, so 150.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            if (counting) {
                this.elapsed += delta;
                float progress = this.elapsed / this.duration;
                if (progress < 1.0F) {
                    int rate = (int) (Interpolation.pow2Out.apply(progress) * (float) this.comboCount);
                    this.comboLabel.setText(String.valueOf(rate));
                } else {
                    // The exact final value is set at the end, since the truncated eased value can
                    // stop short of it.
                    this.comboLabel.setText(String.valueOf(this.comboCount));
                    this.counting = false;
                }
            }
        }
    }

    /**
     * This is stacked over the content table with the same background. Clicks on it go to
     * buttonListener, which asks for the server time again.
     */
    private class LoadingPanel extends Table {
        Image bgImage, spinner;
        Stack spinnerStack;
        Label hintLabel;

        public LoadingPanel() {
            FontAssets gameScreen = ServiceLocator.getContainer().getInstance(FontAssets.class);
            bgImage = new Image(StageClearDialog2.this.skin.getDrawable("pic_loading_bg"), Scaling.fit);
            spinner = new Image(StageClearDialog2.this.skin.getDrawable("pic_loading"), Scaling.fit);
            spinner.pack();
            spinner.setOrigin(1);
            // The spinner turns by -360 degrees every second for as long as the panel exists.
            spinner.addAction(Actions.forever(Actions.rotateBy(-360, 1)));
            spinnerStack = new Stack();
            spinnerStack.add(bgImage);
            spinnerStack.add(spinner);
            hintLabel = new Label(GameUtil.getString("tip_cannot_get_internet_time"), gameScreen.getLabelStyle());
            hintLabel.setFontScale(0.8F);
            add(spinnerStack).size(90, 90).padTop(30.0F);
            row();
            add(hintLabel).expandY().bottom().padBottom(6.0F);
            Drawable panelBg = StageClearDialog2.this.skin.newDrawable("jiesuanbg");
            UiUtils.prepare(panelBg);
            setBackground(panelBg);
            UiUtils.prepare(this);
        }
    }

    /**
     * The promo panel is drawn here, as part of the dialog's background, only while showPromoQr is
     * true.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);
        if (promoPanel != null && showPromoQr) {
            promoPanel.draw(batch, batch.getColor().a);
        }
    }

    /**
     * The capture listener is removed only while the dialog is still on a stage.
     */
    @Override
    public void hide() {
        if (getStage() != null) {
            getStage().removeCaptureListener(captureListener);
        }
        super.hide();
    }

    /**
     * Promotional panel with a QR image and three fixed lines of text, right-aligned by the cell
     * defaults.
     */
    private class PromoPanel extends Table {

        public PromoPanel() {
            final FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            defaults().space(4).right();
            TextureAtlas atlas = assets.loadAtlas("pack/stuff.atlas");
            add(new Image(atlas.findRegion("qrcode"))).size(200).padBottom(6);
            row();
            Label text5 = new Label("手机扫一扫", assets.getLabelStyle());
            add(text5);
            text5.setFontScale(.7f);

            row();
            Label text4 = new Label("下载安卓&iOS版", assets.getLabelStyle());
            add(text4);
            text4.setFontScale(.7f);

            row();
            Label text3 = new Label("安全码登录可转移当前存档到手机版", assets.getLabelStyle());
            add(text3);
            text3.setFontScale(.7f);
        }
    }

    /**
     * Cache of AnimationState by avatar id, filled in present() and never cleared here.
     */
    IntMap<com.esotericsoftware.spine.AnimationState> animations = new IntMap();
    /**
     * Cache of Skeleton by avatar id, built from the matching AnimationState's skeleton data.
     */
    IntMap<com.esotericsoftware.spine.Skeleton> animStates = new IntMap();
    /**
     * Reuses EffectActors across showings; present() frees the old row before obtaining new ones.
     */
    Pool<EffectActor> actorPool = new Pool<EffectActor>() {
        @Override
        protected EffectActor newObject() {
            FontAssets game = ServiceLocator.getContainer().getInstance(FontAssets.class);
            return new EffectActor(game.batchPool, null, null);
        }
    };


    ClickListener buttonListener = new ClickListener() {
        // The click sound plays before the disabled checks, so it also plays on a disabled button.
        public void clicked(InputEvent e, float x, float y) {
            Actor listenerActor = e.getListenerActor();
            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            if (listenerActor == restartButton) {
                if (restartButton.isDisabled()) {
                    return;
                }
                // Posts the message that starts the battle again without changing the stage
                // number.
                MessageEvent msg = MessageEvent.create(19);
                (ServiceLocator.getContainer().getInstance(GameScreen.class)).eventBus.post(msg);
                StageClearDialog2.this.hide();
            } else if (listenerActor == homeButton) {
                if (homeButton.isDisabled()) {
                    return;
                }

                final BattleState battle = ServiceLocator.getContainer().getInstance(BattleState.class);
                final PlayerProfile player = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

                GameState.flagZ = false;

                // The last stage of the normal land won (where refreshState opens the foreign
                // land): the ending plays over the battle, and leaving it ends the battle and
                // shows home (EndingPanel posts message 26 and event 1024).
                if (battle.locked && battle.levelData.id == 23 && battle.stage == 4) {
                    StageClearDialog2.this.hide();
                    host.getApp().getMainScreen().showEnding();
                    return;
                }

                // An ad is offered only for a locked battle beyond level 1 or with divisorCount
                // above 0, when auto-save is off and the profile allows it.
                if ((battle.levelData.id > 1 || battle.divisorCount > 0)
                        && !GameConfig.autoSave && battle.locked && player.playerData.canShowAd()) {
                    host.getApp().getPlatform().showAd();
                }
                ServiceLocator.getContainer().getInstance(EventBus.class).fire(1076, Integer.valueOf(battle.levelData.id));
                ServiceLocator.getContainer().getInstance(EventBus.class).fire(1077, null);

                StageClearDialog2.this.hide();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                // This message goes through dispatch, while the restart and next paths use post.
                MessageEvent msg = MessageEvent.create(20);
                GameScreen gameScreen = ServiceLocator.getContainer().getInstance(GameScreen.class);
                gameScreen.eventBus.dispatch(msg);

                ServiceLocator.getContainer().getInstance(EventBus.class).fire(1024, null);
            } else if (listenerActor == nextButton) {
                if (!nextButton.isDisabled()) {
                    // The click path goes through tryAdvance like the countdown does.
                    tryAdvance();
                }
            } else if (listenerActor == loadingPanel) {
                // Ignored while a time fetch is pending, so repeated taps do not start parallel
                // requests.
                if (!fetchingTime) {
                    verifyTimeAndRefresh();
                }
            }
        }
    };

    InputListener captureListener = new InputListener() {
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            stopCountdown();
            // Returning false leaves the touch unhandled, so it still reaches the actor under it.
            return false;
        }
    };

    /**
     * Advances unless the previous advance was less than 2000 ms ago, for example a call 1500 ms
     * after it is dropped.
     */
    protected void tryAdvance() {
        if (TimeUtils.millis() - this.lastShowTime < 2000L) {
            return;
        }

        // With recharge available and more than one sync error the server time must be fetched
        // first; a null result shows a tip and does not advance.
        if (GameUtil.isRechargeAvailable()) {
            int errors = (ServiceLocator.getContainer().getInstance(BattleState.class)).syncErrors;
            if (errors > 1) {
                GameUtil.fetchServerTime(new DateCallback() {
                    @Override
                    public void onCalendarChanged(Calendar calendar) {
                        if (calendar == null) {
                            GameUtil.showTip(GameUtil.getString("tip_cannot_get_internet_time"));
                        } else {
                            advanceStage();
                        }
                    }
                }, false);
            } else {
                this.advanceStage();
            }
        } else {
            this.advanceStage();
        }
    }

    /**
     * Retries the server-time check after a tap on the loading panel; the callback handles
     * success, a rejected time and a failed fetch the same way as present().
     */
    protected void verifyTimeAndRefresh() {
        final BattleState battle = ServiceLocator.getContainer().getInstance(BattleState.class);
        this.fetchingTime = true;
        GameUtil.fetchServerTime(new DateCallback() {
            @Override
            public void onCalendarChanged(Calendar calendar) {
                // Cleared first so any outcome allows another tap.
                fetchingTime = false;
                if (calendar != null) {
                    loadingPanel.setVisible(false);
                    if (!battle.isTimeOff(calendar.getTimeInMillis())) {
                        updateButtons();
                        refreshState();
                        battle.lastSyncTime = calendar.getTimeInMillis();
                    } else {
                        ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.mapTimeout++;
                        host.showIllegalSyncTime();
                    }
                } else {
                    ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.mapTimeout++;
                }

                // Fired after every outcome, as in present().
                ServiceLocator.getContainer().getInstance(EventBus.class).fire(1007, null);
            }
        }, false);
    }
}
