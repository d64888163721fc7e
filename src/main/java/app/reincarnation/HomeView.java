/*
 * Builds and runs the home screen. It shows a tiled top background, a player card, a settings bar,
 * three currency bars, a tab bar over a scroll pane of eight chapter views, timed reward boxes, a
 * gem box, a nest with a pet dragon and a slide panel. The constructor builds everything once:
 * initBackground runs first, then initUi, which ends by calling updateEgg and setPremium.
 * setPremium switches between the normal tab codes 1, 2, 6 and the premium codes 101, 102, 103
 * through setTab, which retypes the chapters, the background and the vestige bar. refresh pulls
 * every shown value from the PlayerProfile in the ServiceLocator; act runs it every ten seconds,
 * and setTab and setPremium run it after they change state. A single shared clickListener serves
 * most widgets and picks its action by comparing the listener actor with the widget fields.
 * Several handlers also write playerData fields back, such as courageCountdown, lastGemDay,
 * hcollapsed and goBackTime.
 */
package app.reincarnation;

import app.assets.BitFlags;
import app.assets.DateCallback;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameState;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.GameScreen;
import app.assets.SoundPlayer2;
import app.artifact.PlayerData;
import app.artifact.TriggerTracker;
import app.artifact.GemBag.GemInfo;
import app.data.table.AvatarTable;
import app.data.table.ChapterTable;
import app.data.table.EggUpgradeTable;
import app.data.table.ArtifactTable3;
import app.network.ServerInstructions;
import app.network.SessionInfo;
import app.screens.HomeScreen;
import app.support.HttpListener;
import app.ui.ShaderImage;
import app.ui.dialog.MainDialog;
import app.ui.grid.GridGroup;
import app.ui.widgets.ChapterView;
import app.ui.widgets.ClickableActor;
import app.ui.widgets.DragonPet;
import app.ui.widgets.EffectActor;
import app.ui.widgets.SlidePanel;
import app.ui.widgets.SpinningBadge;
import app.ui.widgets.TalkLabel;
import app.util.UiUtils;
import framework.ui.BaseScreen;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;
import ui.touch.Touchable2;
import di.EventBus;
import di.ServiceLocator;
import com.kusoman.game.core.ScreenSize;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Scaling;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HomeView extends BaseScreen implements TouchMarker
{
    /**
     * Shared calendar used by refresh and by the gem-box click handler to turn a server timestamp
     * into a day of year. refresh sets its zone to GMT+8 before each use.
     */
    Calendar calendar = new GregorianCalendar();
    TabBar tabBar;
    HomeScreen controller;
    /**
     * Seconds added up by act since the last periodic refresh. It goes back to zero once it passes
     * 10.
     */
    float elapsed;
    /**
     * Chapter type shown now: 1, 2 or 6 in normal mode and 101, 102 or 103 in premium mode. It is
     * set to 1 before initUi runs, so the setTab(1) reached from setPremium(false) at startup
     * returns at once. setPremium then calls refresh itself.
     */
    int currentTab;
    GridGroup grid;
    public PlayerInfo playerInfo;
    VestigeBar vestigeBar;
    CurrencyBar coinBar;
    CurrencyBar diamondBar;
    CurrencyBar essenceBar;
    Image topBackground;
    /**
     * The default texture loads up front. The elder and dark textures load on their first use in
     * updateBackground and are kept after that.
     */
    TiledDrawable defaultBackground, elderBackground, darkBackground;
    SpinningBadge challengeButton;
    SpinningBadge unlimitButton;
    NestWidget nestWidget;
    SpinningBadge unlimitButton2;
    BoxWidget boxWidget1, boxWidget2, boxWidget3;
    JadeBoxWidget jadeBox;
    SixDayBoxWidget sixDayBox;
    ClickableActor gemBox;
    DragonPet eggWidget;
    Table gridTable;
    SlidePanel slidePanel;
    /**
     * Copy of the flag last passed to setPremium. It selects currency icons, tab codes, shop
     * popups and the level source shown on the player card.
     */
    boolean premium;

    public HomeView(HomeScreen screen)
    {
        // initBackground runs before initUi so topBackground becomes the first child and is drawn
        // under every widget initUi adds.
        controller = screen;
        currentTab = 1;

        initBackground();
        initUi();
    }

    /**
     * Only types 1, 2 and 6 change the drawable. Any other code, such as the premium 101 to 103,
     * matches no case and leaves the current background in place. So a premium start keeps the
     * default texture.
     */
    private void updateBackground(int type)
    {
        switch(type)
        {
            case 1:
                topBackground.setDrawable(defaultBackground);
                break;

            case 2:
                // The texture loads only on the first switch to this tab. Later switches reuse the
                // stored drawable.
                if (elderBackground == null) {
                    Texture bgTexture = ServiceLocator.getContainer().getInstance(FontAssets.class).loadTexture("textures/game_top_bg_elder.png");
                    elderBackground = new TiledDrawable(new TextureRegion(bgTexture));
                }
                topBackground.setDrawable(elderBackground);
                break;

            case 6:
                if (darkBackground == null) {
                    Texture bgTexture = ServiceLocator.getContainer().getInstance(FontAssets.class).loadTexture("textures/game_top_bg_dark.png");
                    darkBackground = new TiledDrawable(new TextureRegion(bgTexture));
                }
                topBackground.setDrawable(darkBackground);
                break;
        }
    }

    private void initBackground()
    {
        Texture bgTexture = ServiceLocator.getContainer().getInstance(FontAssets.class).loadTexture("textures/game_top_bg.png");
        defaultBackground = new TiledDrawable(new TextureRegion(bgTexture));

        topBackground = new Image(defaultBackground);
        // Touch is disabled so presses on the full-screen background reach the widgets stacked
        // above it.
        topBackground.setTouchable(Touchable.disabled);
        // Sized from the screen's own width and height so the tiled drawable repeats across the
        // whole view.
        topBackground.setSize(getWidth(), getHeight());
        addActor(topBackground);
    }

    /**
     * The order here matters. The widgets read by updateEgg, setTab and refresh (nestWidget,
     * tabBar, slidePanel, the bars and the grid) must all exist before updateEgg and setPremium
     * run at the end.
     */
    private void initUi()
    {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        Table table = new Table();
        table.setFillParent(true);
        addActor(table);

        playerInfo = new PlayerInfo();
        playerInfo.setSize(240, 100);
        playerInfo.addListener(clickListener);
        // Pinned top-left. With the 100 px height, y = screen height - 110.
        playerInfo.setPosition(20, getHeight() - playerInfo.getHeight() - 10);
        addActor(playerInfo);

        // Same test as in the VestigeBar constructor: stage 6 complete or at least one
        // reincarnation. It widens the bar from 200 to 260 so the 60 px challenge button cell
        // fits.
        boolean isSwordman = profile.playerData.isStage6Complete() || profile.playerData.getReincarnationCount() > 0;
        vestigeBar = new VestigeBar();
        vestigeBar.setSize(isSwordman ? 260 : 200, 100);
        vestigeBar.setPosition(getWidth() - vestigeBar.getWidth() - 10, getHeight() - vestigeBar.getHeight() - 10);
        addActor(vestigeBar);

        coinBar = new CurrencyBar(skin.getDrawable("coin"));
        diamondBar = new CurrencyBar(skin.getDrawable("diamond"));
        essenceBar = new CurrencyBar(skin.getDrawable("longzu"));

        coinBar.setSize(200, 51);
        diamondBar.setSize(200, 51);
        essenceBar.setSize(200, 51);

        // All three bars share y = screen height - 51 - 10. Their x values 320, 540 and 760 leave
        // a 20 px gap between each pair of 200 px bars.
        float y = getHeight() - coinBar.getHeight() - 10;
        coinBar.setPosition(320, y);
        diamondBar.setPosition(540, y);
        essenceBar.setPosition(760, y);

        addActor(coinBar);
        addActor(diamondBar);
        addActor(essenceBar);

        // The click on the plus button opens a shop only while GameConfig.musicEnabled is true.
        // Then premium picks the silver-coin purchase popup over the buy-coin tip. Otherwise the
        // pause dialog opens with 2.
        coinBar.addButtonListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                if (GameConfig.musicEnabled) {
                    if (premium) {
                        controller.getApp().getPopups().showSilverCoinPurchase();
                    }
                    else {
                        controller.getApp().getPopups().showBuyCoin("tip_purchase_coin2");
                    }
                }
                else {
                    controller.getApp().getPopups().showPause(2);
                }
            }
        });

        // Same gate as the coin bar. Premium opens the pink diamond shop, normal mode shows a
        // purchase tip, and the false branch opens the pause dialog with 2.
        diamondBar.addButtonListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                if (GameConfig.musicEnabled) {
                    if (premium) {
                        controller.getApp().getPopups().showPinkDiamondShop();
                    }
                    else {
                        controller.getApp().getPopups().showTip("tip_purchase_diamond2");
                    }
                }
                else {
                    controller.getApp().getPopups().showPause(2);
                }
            }
        });

        // Unlike the other two bars, this one ignores GameConfig.musicEnabled. Only premium
        // decides between the prestige dialog and the prestige panel.
        essenceBar.addButtonListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                if (!premium) {
                    controller.getApp().getPopups().showPrestigePanel();
                }
                else {
                    controller.getApp().getPopups().showPrestigeDialog();
                }
            }
        });

        gridTable = new Table();
        ScrollPane pane = new ScrollPane(gridTable);

        // Eight ChapterView children go in, indexed 0 to 7. getTabCenter later reaches them by
        // 1-based position. 100 px spacing separates them and 400 px padding sits on two sides.
        grid = new GridGroup(1, 8, true);
        grid.setSpacing(100, 0);
        grid.setPadding(0, 400, 10, 400);

        for(int i = 0; i < 8; ++i) {
            ChapterView view = new ChapterView(i);
            // Every chapter starts as type 1 to match currentTab. setTab retypes all of them
            // together.
            view.setType(1);
            grid.addActor(view);
        }

        // Width is columns times 520, plus 100 for each gap, plus the two 400 px paddings. With 8
        // columns that is 4160 + 700 + 800 = 5660.
        float gridWidth = grid.getColumns() * 520 + (grid.getColumns() - 1) * 100 + 400 + 400;
        float gridHeight = 590;
        gridTable.add(grid).size(gridWidth, gridHeight);

        Drawable buttonBackground = skin.getDrawable("entrance_challenge_circle");
        Drawable buttonIcon = skin.getDrawable("entrance_challenge");
        challengeButton = new SpinningBadge(buttonBackground, buttonIcon);

        buttonBackground = skin.getDrawable("entrance_unlimit_circle");
        buttonIcon = skin.getDrawable("entrance_unlimit");
        unlimitButton = new SpinningBadge(buttonBackground, buttonIcon);

        // The unlimit button sits at (40, 10), so the challenge button lands at x = 40 + 93 + 15 =
        // 148 on the same baseline.
        challengeButton.setSize(93, 115);
        unlimitButton.setSize(challengeButton.getWidth(), challengeButton.getHeight());
        unlimitButton.setPosition(40, 10);
        challengeButton.setPosition(40 + unlimitButton.getWidth() + 15, unlimitButton.getY());
        // Shown only while BitFlags flag 16384 is set. refresh applies the same test again on each
        // pass.
        challengeButton.setVisible(BitFlags.hasFlag(16384));

        buttonBackground = skin.getDrawable("entrance_unlimit_circle");
        buttonIcon = skin.getDrawable("entrance_unlimit");
        unlimitButton2 = new SpinningBadge(buttonBackground, buttonIcon);
        unlimitButton2.setSize(challengeButton.getWidth(), challengeButton.getHeight());
        // The second unlimit button sits near the right end of the grid content at x = gridWidth -
        // 186 - 75. It reuses the challenge button's size.
        unlimitButton2.setPosition(gridWidth - challengeButton.getWidth() * 2 - 75, 10);

        nestWidget = new NestWidget();
        nestWidget.setSize(80, 78);
        // Starts in the challenge button's slot at (148, 10) and stays hidden until updateEgg
        // finds an egg entry. refresh then moves it to x 262 when flag 16384 is set and back to
        // 148 when it is not.
        nestWidget.setPosition(40 + unlimitButton.getWidth() + 15, unlimitButton.getY());
        nestWidget.setVisible(false);

        // These four widgets, the boxes and the player card all share one clickListener, which
        // tells them apart by the listener actor.
        unlimitButton.addListener(clickListener);
        unlimitButton2.addListener(clickListener);
        challengeButton.addListener(clickListener);
        nestWidget.addListener(clickListener);

        // They are added as free actors, not table cells. They keep absolute coordinates inside
        // gridTable and scroll together with the chapter row.
        gridTable.addActor(unlimitButton);
        gridTable.addActor(challengeButton);
        gridTable.addActor(unlimitButton2);
        gridTable.addActor(nestWidget);

        // all timed boxes share the same slot above the chapters
        float boxY = 480;

        // Each box is built only if its timer qualifies at build time: box 1 needs giftboxTime > 0
        // and box 3 needs goBackTime > 0. Box 2 also appears at a countdown of exactly 0, where
        // its timer label is hidden. addBox2 and addBox3 can add boxes later.
        if (profile.playerData.giftboxTime > 0) {
            boxWidget1 = new BoxWidget(1);
            boxWidget1.setSize(180, 110);
            boxWidget1.setPosition(30, boxY);
            boxWidget1.addListener(clickListener);
            gridTable.addActor(boxWidget1);
        }

        if (profile.playerData.courageCountdown >= 0) {
            boxWidget2 = new BoxWidget(2);
            boxWidget2.setSize(180, 110);
            boxWidget2.setPosition(30, boxY);
            boxWidget2.addListener(clickListener);
            gridTable.addActor(boxWidget2);
        }

        if (profile.playerData.goBackTime > 0) {
            boxWidget3 = new BoxWidget(3);
            boxWidget3.setSize(180, 110);
            boxWidget3.setPosition(30, boxY);
            boxWidget3.addListener(clickListener);
            gridTable.addActor(boxWidget3);
        }

        // The six-day box sits at y 410, just under the timed-box slot. It appears only when
        // GameUtil.canUpgradeHero holds.
        addSixDayBox();

        // An empty 64 px spacer row pushes the tab bar below the top row of bars, which sits
        // outside this table.
        table.add().height(64);
        table.row();

        tabBar = new TabBar();
        table.add(tabBar).size(660, 60);
        table.row();
        // The scroll pane takes the remaining space with a 600 px height, so the chapter row
        // scrolls inside it.
        table.add(pane).height(600).expand().fill().center();

        slidePanel = new SlidePanel(this);
        slidePanel.setSize(325, 440);
        // Stays hidden until setTab finds the quest type of the current tab done, or until slideIn
        // shows it.
        slidePanel.setVisible(false);
        addActor(slidePanel);

        // hcollapsed is saved by slideIn and moveNestAway. When collapsed, the panel starts at x =
        // -325 + 60 = -265, so only a 60 px strip stays on screen.
        if (profile.playerData.hcollapsed) {
            slidePanel.setPosition(-325 + 60, 150);
            slidePanel.setExpanded(false);
        }
        else {
            slidePanel.setExpanded(true);
            slidePanel.setPosition(20, 150);
        }

        // updateEgg needs nestWidget from above. setPremium runs last because its setTab and
        // refresh calls touch nearly every widget built here.
        updateEgg();
        setPremium(profile.playerData.foreignLand);
    }

    public void setBackgroundVisible(boolean visible)
    {
        topBackground.setVisible(visible);
    }

    @Override
    public void act(float delta)
    {
        // The periodic refresh sits on top of the normal actor update. Resetting to 0 rather than
        // subtracting 10 drops the overshoot, so the period stretches slightly with frame length.
        super.act(delta);
        elapsed += delta;
        if (elapsed > 10) {
            elapsed = 0;
            refresh();
        }
    }

    /**
     * Returns without any refresh when the tab is unchanged. Otherwise it updates the background,
     * the chapter types, the slide panel, the vestige bar size and icon, and then calls refresh.
     */
    public void setTab(int type)
    {
        if (currentTab == type) {
            return;
        }

        currentTab = type;
        updateBackground(currentTab);

        Array<Actor> children = grid.getChildren();
        for(int i = 0; i < children.size; ++i) {
            ChapterView chapter = (ChapterView)children.get(i);
            chapter.setType(type);
        }

        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // The slide panel is shown only once the quest type matching this tab is done.
        slidePanel.setVisible(profile.playerData.isQuestTypeDone(currentTab));

        // refresh at the end applies its own vestige rule again. In foreign-land mode that rule
        // decides the final size: tab 101 expands, tab 102 expands only if trigger 713 fired, and
        // every other tab collapses.
        if (profile.playerData.foreignLand) {
            vestigeBar.setExpanded(type != 103);
        }
        else {
            boolean b = isTabAvailable(currentTab);
            vestigeBar.setExpanded(b);
        }

        // Tab 103 matches no case, so the challenge button keeps whichever icon was set last.
        switch(type)
        {
            case 1:
                vestigeBar.setChallengeIcon();
                break;

            case 2:
                vestigeBar.setGoldenIcon();
                break;

            case 6:
                vestigeBar.setMirrorIcon();
                break;

            case 101:
                vestigeBar.setChallengeIcon();
                break;

            case 102:
                vestigeBar.setGoldenIcon();
                break;
        }

        refresh();
    }

    /**
     * Swaps the currency icons, shows or hides the jade box and boxes 1 and 2, and moves to the
     * first tab of the chosen mode. Box 3 is left as it is. The tab bar highlight is then reset to
     * the normal tab.
     */
    public void setPremium(boolean premium)
    {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        this.premium = premium;

        if (premium) {
            coinBar.setIcon(skin.getDrawable("scoin"));
            diamondBar.setIcon(skin.getDrawable("diamond_pink"));
            essenceBar.setIcon(skin.getDrawable("longyu"));

            // setTab runs before the box changes and already calls refresh once. The refresh at
            // the end of this method runs again after all changes are in.
            setTab(101); // special tab
            if (jadeBox != null) {
                jadeBox.setVisible(true);
            }
            if (boxWidget1 != null) {
                boxWidget1.setVisible(false);
            }
            if (boxWidget2 != null) {
                boxWidget2.setVisible(false);
            }
            // Runs after the existing jade box is shown. It creates a box only if none exists and
            // foreignBoxTime is still above zero.
            addJadeBox();
        }
        else {
            if (jadeBox != null) {
                jadeBox.setVisible(false);
            }
            if (boxWidget1 != null) {
                boxWidget1.setVisible(true);
            }
            if (boxWidget2 != null) {
                boxWidget2.setVisible(true);
            }

            coinBar.setIcon(skin.getDrawable("coin"));
            diamondBar.setIcon(skin.getDrawable("diamond"));
            essenceBar.setIcon(skin.getDrawable("longzu"));
            // On the startup call currentTab is already 1, so this setTab returns at once. The
            // refresh below does the work.
            setTab(1);
        }

        tabBar.normalTab.setSelected(true);
        tabBar.elderTab.setSelected(false);
        tabBar.challengeTab.setSelected(false);
        refresh();
    }

    /**
     * Shared by the player card, the entrance buttons, the nest, the timed boxes, the jade,
     * six-day and gem boxes. It matches event.getListenerActor against each field in turn.
     */
    ClickListener clickListener = new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            Actor source = event.getListenerActor();
            // While the hero has no name, every click routed here opens the hero name dialog
            // instead of the widget's own action.
            if (controller.getApp().getProfile().playerData.isHeroNameEmpty()) {
                controller.getApp().getPopups().showHeroNameDialog();
                return;
            }

            // The click sound plays only when PopupManager already holds a pause dialog at the
            // time of the click.
            if (source == playerInfo) {
                final PopupManager popup = controller.getApp().getPopups();
                if (popup.pauseDialog != null) {
                    ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                }

                // When BitFlags reports state 2, pause page 2 opens. Half a second later the
                // runnable checks the flag again, since it may have changed during the delay. If
                // it still holds, the runnable frames the selected dragon and, in low-performance
                // mode, stores it as GameState.stageActor.
                if (BitFlags.isCurrent(2)) {
                    final MainDialog main = popup.showPause(2);

                    UiUtils.showPopupAt(controller, 0.5f, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (BitFlags.isCurrent(2))
                            {
                                if (main.selectedDragon != null) {
                                    Rectangle r = UiUtils.getBounds(main.selectedDragon);
                                    popup.getApp().getOverlay().showFrame(r, true);
                                }
                                if (GameConfig.lowPerformance) {
                                    GameState.stageActor = main.selectedDragon;
                                }
                            }
                        }
                    });
                }
                else {
                    popup.showDefaultPause();
                }
            }
            else if (source == boxWidget1) {
                controller.getApp().getPopups().showSplash();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            }
            else if (source == jadeBox && jadeBox != null) {
                controller.getApp().getPopups().showGuide();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            }
            else if (source == boxWidget2 && boxWidget2 != null) {
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // The click does nothing once the courage wand is owned or while result 14 is
                // incomplete.
                if (profile.playerData.isCourageWand() || !profile.playerData.isResultComplete(14)) {
                    return;
                }
                // A countdown of 0 restarts at 99 * 3600 = 356400 seconds. BoxWidget type 2 then
                // shows 99:00:00 on its next tick.
                if (profile.playerData.courageCountdown == 0) {
                    profile.playerData.courageCountdown = 99 * 3600;
                }
                controller.getApp().getPopups().showCourageWandDialog();
            }
            else if (source == boxWidget3 && boxWidget3 != null) {
                controller.getApp().getPopups().showTreasure();
            }
            else if (source == sixDayBox && sixDayBox != null) {
                // Opens the daily reward panel with the calendar delivered by GameUtil.pickDate.
                // The handling of a null calendar is covered below.
                GameUtil.pickDate(new DateCallback()
                {
                    @Override
                    public void onCalendarChanged(Calendar calendar)
                    {
                        // Without the server's day (no network) the rewards stay shut.
                        if (calendar == null) {
                            GameUtil.showNoInternetTimeTip();
                            return;
                        }
                        controller.getApp().getPopups().showDailyRewardPanel(calendar);
                    }
                }, true);
            }
            else if (source == challengeButton) {
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // The travel-time dialog gets the opposite of the foreign-land flag.
                controller.getApp().getPopups().showTravelTimeDialog(!profile.playerData.foreignLand);
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            }
            else if (source == unlimitButton || source == unlimitButton2) {
                controller.getApp().getPopups().showEndlessModeDialog();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
            }
            else if (source == nestWidget) {
                // The nest needs a time above zero from GameScreen. With the egg already active, a
                // click opens the level-up dialog. Otherwise the egg is placed at the center of
                // the nest bounds, reset and activated, and the nest's sleeping dragon is hidden.
                long timeMillis = ServiceLocator.getContainer().getInstance(GameScreen.class).getTimeMillis();
                if (timeMillis > 0) {
                    if (eggWidget.isActive()) {
                        controller.getApp().getPopups().showLevelUpDialog();
                    }
                    else {
                        Rectangle r = UiUtils.getBounds(nestWidget);
                        eggWidget.setPosition(r.x + r.width / 2, r.y + r.height / 2);
                        eggWidget.reset();
                        eggWidget.setActive(true);
                        setNestPanelVisible(false);
                    }
                }
                else {
                    nestWidget.showNoNetworkTip();
                }
            }
            else if (source == gemBox && gemBox != null) {
                final PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                // The click sound plays before the guards, so a click that the guards stop still
                // gives feedback.
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();

                // Guards in order: the gem feature must be on, the gem bag must have room
                // (otherwise a tip shows), and today's day of year must differ from lastGemDay.
                if (!profile.playerData.gemStone) {
                    return;
                }
                if (profile.playerData.gemModel.isFull()) {
                    GameUtil.showTip(GameUtil.getString("tip_gem_bag_full"));
                    return;
                }

                // Uses SessionInfo.getServerTime, while refresh reads GameState.serverTime for the
                // same day comparison.
                long serverTime = SessionInfo.getServerTime();
                calendar.setTimeInMillis(serverTime);

                if (calendar.get(Calendar.DAY_OF_YEAR) == profile.playerData.lastGemDay) {
                    return;
                }

                // The day is fixed before the asynchronous request, so the callback records the
                // day of the click even if the answer arrives later.
                final int gemDay = calendar.get(Calendar.DAY_OF_YEAR);
                Net.HttpRequest req = GameUtil.createRequest(GameUtil.buildUrl("getDailyGem"));
                // The body is a JSON object with uuid and userName. GameUtil.encrypt then
                // transforms it with the device id before setContent.
                Json out = new Json(JsonWriter.OutputType.json);
                StringWriter writer = new StringWriter();
                out.setWriter(writer);
                out.writeObjectStart();
                out.writeValue("uuid", GameUtil.getDeviceId());
                out.writeValue("userName", profile.playerData.heroName, String.class);
                out.writeObjectEnd();
                String content = writer.toString();
                content = GameUtil.encrypt(content, PlayerProfile.getDeviceId());
                req.setContent(content);

                ServiceLocator.getContainer().getInstance(ServerInstructions.class).post(req, new HttpListener()
                {
                    @Override
                    public void onSuccess(Net.HttpResponse response, JsonValue result)
                    {
                        // A refusal (say, today's gem was already given) has no gem: its message is shown.
                        if (!result.has("gemLevel")) {
                            GameUtil.onServerResponse(response, result);
                            return;
                        }
                        int gemLevel = result.getInt("gemLevel");
                        int extraAttrChance = result.getInt("extraAttrChance");
                        // extraAttrChance is read as a percentage. For example, 25 gives
                        // randomBoolean(0.25), and on success a random attribute id is picked.
                        // Otherwise 0 is passed to createGem.
                        int extraAttrId = MathUtils.randomBoolean(extraAttrChance / 100.f) ? profile.gemAttributes.pickRandom().id : 0;

                        GemInfo gem = profile.playerData.gemModel.createGem(gemLevel, extraAttrId);
                        // When createGem returns null, lastGemDay stays as it was, so the box
                        // remains and a later click can request again.
                        if (gem != null) {
                            // Today's gem is taken: refresh hides the box until the next server day.
                            profile.playerData.lastGemDay = gemDay;
                            // The tip names the gem through its level's entry in the gemNames
                            // table.
                            ArtifactTable3.ArtifactEntry entry = profile.gemNames.getEntry(gemLevel);
                            controller.getApp().getPopups().showGem(gem);
                            GameUtil.showTip(GameUtil.formatString("tip_get_something", new Object[]{GameUtil.getString(entry.name)}));
                            ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
                            ServiceLocator.getContainer().getInstance(EventBus.class).send(2003, null);
                        }
                    }
                }, true);
            }
        }
    };

    /**
     * Updates everything from the profile: the chapter views, unlimit button visibility, the
     * player card, the slide panel, the currency values, the vestige size, the egg badge, the nest
     * and challenge button positions, and last the gem box. The gem section can return early
     * without affecting anything earlier.
     */
    public void refresh()
    {
        int i;
        Array<Actor> array;
        Actor actor;

        array = grid.getChildren();
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        for(i = 0; i < array.size; ++i) {
            actor = array.get(i);
            ChapterView chapterView = (ChapterView)actor;
            chapterView.refresh();
        }

        // Both unlimit buttons are hidden in premium mode and, otherwise, until stage 6 is
        // complete or a reincarnation has happened.
        if ((!profile.playerData.isStage6Complete() && profile.playerData.getReincarnationCount() <= 0) || premium) {
            unlimitButton.setVisible(false);
            unlimitButton2.setVisible(false);
        }
        else {
            unlimitButton.setVisible(true);
            unlimitButton2.setVisible(true);
        }

        playerInfo.refresh();
        slidePanel.refresh();

        PlayerData data = profile.playerData;

        // Reads foreignLand directly rather than the premium field. Coins, pink diamonds and
        // longzhu are shown in foreign-land mode; money, diamonds and longyu otherwise.
        if (data.foreignLand) {
            TriggerTracker trigger = ServiceLocator.getContainer().getInstance(TriggerTracker.class);
            coinBar.setValue(GameUtil.formatNumberShort(profile.playerData.getCoin()));
            // Diamonds are shown in full through string concatenation, while the coin and essence
            // values go through formatNumberShort.
            diamondBar.setValue("" + profile.playerData.getPinkDiamond());
            essenceBar.setValue(GameUtil.formatNumberShort(profile.playerData.getLongzhu()));

            switch(currentTab)
            {
                case 101:
                    vestigeBar.setExpanded(true);
                    break;

                case 102:
                    vestigeBar.setExpanded(trigger.isTriggered(713));
                    break;

                default:
                    vestigeBar.setExpanded(false);
            }
        }
        else {
            coinBar.setValue(GameUtil.formatNumberShort(data.getMoney()));
            diamondBar.setValue("" + profile.playerData.getDiamond());
            essenceBar.setValue(GameUtil.formatNumberShort(profile.playerData.getLongyu()));
            // In normal mode the bar expands only when isTabAvailable holds for the current tab.
            vestigeBar.setExpanded(isTabAvailable(currentTab));
        }

        if (eggWidget != null) {
            eggWidget.updateBadge();
        }
        if (nestWidget != null) {
            nestWidget.refreshNetwork();
            // With flag 16384 set the challenge button occupies x 148, so the nest moves to 262.
            // Without it the nest takes that slot.
            if (BitFlags.hasFlag(16384)) {
                nestWidget.setPosition(262, 10);
            }
            else {
                nestWidget.setPosition(148, 10);
            }
        }

        challengeButton.setVisible(BitFlags.hasFlag(16384));
        challengeButton.setPosition(40 + unlimitButton.getWidth() + 15, unlimitButton.getY());

        // A server time of 0 means it is not known yet. The gem box is hidden and the method stops
        // there.
        long time = GameState.serverTime;

        if (time == 0) {
            if (gemBox != null) {
                gemBox.setVisible(false);
            }
            return;
        }
        else {
            // The day of year is computed in GMT+8. If it equals lastGemDay, the box hides. On a
            // different day the box is added when the gem feature is on; addGemBox does nothing if
            // the box already exists.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            calendar.setTimeInMillis(time);
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

            if (dayOfYear == profile.playerData.lastGemDay) {
                if (gemBox != null) {
                    gemBox.setVisible(false);
                }
                return;
            }
            else if (data.gemStone) {
                addGemBox();
            }
        }
    }

    /**
     * Detaches the box and clears the field so addSixDayBox can build a new one and clickListener
     * stops matching the old actor.
     */
    public void removeSixDayBox()
    {
        if (sixDayBox != null) {
            sixDayBox.remove();
            sixDayBox = null;
        }
    }

    /**
     * Same pattern for the jade box. Clearing the field lets addJadeBox create it again.
     */
    public void removeJadeBox()
    {
        if (jadeBox != null) {
            jadeBox.remove();
            jadeBox = null;
        }
    }

    /**
     * Detaches box 1 and clears the field. No method shown here rebuilds box 1 after that.
     */
    public void removeBox1()
    {
        if (boxWidget1 != null) {
            boxWidget1.remove();
            boxWidget1 = null;
        }
    }


    /**
     * Looks up the egg entry for the current color-dragon level and stops when none exists. In
     * that case the nest stays hidden, as set in initUi.
     */
    public void updateEgg()
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        EggUpgradeTable.EggUpgradeEntry entry = profile.colorDragons.findById(profile.playerData.colorDragonLevel.getValue());
        if (entry == null) {
            return;
        }

        // The DragonPet is created once, at a random point within ScreenSize, and reused on later
        // calls.
        if (eggWidget == null) {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            eggWidget = new DragonPet(controller, fonts.batchPool);
            eggWidget.setPosition(MathUtils.random(ScreenSize.width), MathUtils.random(ScreenSize.height));
            addActor(eggWidget);
        }

        // True when the table has no entry for the next level. It drives both the pet's badge and
        // the nest dragon's model visibility.
        boolean available = profile.colorDragons.findById(entry.level + 1) == null;
        eggWidget.setBadgeVisible(available);
        nestWidget.setNetworkAvailable(available);
        nestWidget.setVisible(true);

        // Once the server's time is known the egg is out, so the sleeping dragon in the nest is
        // hidden.
        if (GameState.serverTime != 0) {
            eggWidget.setActive(true);
            nestWidget.setDragonVisible(false);

            Calendar c = new GregorianCalendar();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTimeInMillis(GameState.serverTime);
            int dayOfYear = c.get(Calendar.DAY_OF_YEAR);

            // The egg day uses GMT+8, matching the gem-box day in refresh.
            if (profile.playerData.rollChapterEggs(dayOfYear)) {
                // rollChapterEggs is given the GMT+8 day. When it returns true, event 1007 is
                // sent.
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
            }
        }
        else {
            // Without server time the egg is inactive and the sleeping dragon shows in the nest.
            eggWidget.setActive(false);
            nestWidget.setDragonVisible(true);
        }
    }

    /**
     * The runnable passed to showAlert runs both exit calls.
     */
    public void confirmExit()
    {
        controller.getApp().getPopups().showAlert(GameUtil.getString("tip_exit_game"), new Runnable()
        {
            @Override
            public void run()
            {
                // The platform exit runs right after Gdx.app.exit. libGDX ends the application only
                // after the current frame, so this call still executes.
                Gdx.app.exit();
                controller.getApp().getPlatform().exit();
            }
        });
    }

    /**
     * A tab entry holding a 30 px icon and a 120x40 left-aligned label. It registers itself with
     * UiUtils as a Touchable2 and reports its bounds from UiUtils.getBounds.
     */
    private class TabButton extends Table implements Touchable2
    {
        Label label;
        boolean selected;
        Color selectedColor = Color.valueOf("fbcb3e");
        Color unselectedColor = Color.valueOf("b1b1b1");

        public TabButton(Drawable icon, String text)
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            add(new ShaderImage(icon, Scaling.fit)).size(30).padRight(6);
            add(label = new Label(text, fonts.getLabelStyle())).size(120, 40);
            label.setAlignment(Align.left);
            label.setFontScale(0.9f);
            UiUtils.registerTouchable(this);
        }

        /**
         * Colors the label gold (fbcb3e) for true and grey (b1b1b1) for false. It returns without
         * a change while the selected field is true.
         */
        public void setSelected(boolean value)
        {
            if (selected) {
                return;
            }
            label.setColor(value ? selectedColor : unselectedColor);
        }

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        /**
         * Handles no type and returns false.
         */
        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            return false;
        }
    }

    /**
     * Holds the three tab buttons. It maps each click to a tab code based on the outer view's
     * premium flag, moves the highlight, and sends event 1033 with the clicked button.
     */
    private class TabBar extends Table
    {
        TabButton normalTab;
        TabButton elderTab;
        TabButton challengeTab;

        public TabBar()
        {
            Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();

            Drawable background = skin.newDrawable("chapter_type_bg");
            UiUtils.prepareDrawable(background);
            setBackground(background);
            pad(0, 40, 0, 40);
            // The defaults make the three buttons share the width equally, with 10 px between
            // them.
            defaults().expandX().fillX().space(10);

            add(normalTab = new TabButton(skin.getDrawable("ic_type_dungeon1"), GameUtil.getString("text_chapter_type_normal")));
            add(elderTab = new TabButton(skin.getDrawable("ic_type_dungeon2_light"), GameUtil.getString("text_chapter_type_elder")));
            add(challengeTab = new TabButton(skin.getDrawable("ic_type_dungeon3"), GameUtil.getString("text_chapter_type_challenge")));

            normalTab.setSelected(true);
            elderTab.setSelected(false);
            challengeTab.setSelected(false);
            normalTab.addListener(tabListener);
            elderTab.addListener(tabListener);
            challengeTab.addListener(tabListener);
        }

        ClickListener tabListener = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                Actor source = event.getListenerActor();

                if (source == normalTab) {
                    // Normal mode maps normal, elder and challenge to 1, 2 and 6. Premium maps
                    // them to 101, 102 and 103.
                    setTab(getHome().premium ? 101 : 1);
                    normalTab.setSelected(true);
                    elderTab.setSelected(false);
                    challengeTab.setSelected(false);
                }
                else if (source == elderTab) {
                    setTab(getHome().premium ? 102 : 2);
                    normalTab.setSelected(false);
                    elderTab.setSelected(true);
                    challengeTab.setSelected(false);
                }
                else if (source == challengeTab) {
                    setTab(getHome().premium ? 103 : 6);
                    normalTab.setSelected(false);
                    elderTab.setSelected(false);
                    challengeTab.setSelected(true);
                }

                // Sent for every click on any of the three tabs, carrying the clicked button.
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1033, source);
            }
        };

        /**
         * Gives the listener field initializer the enclosing HomeView so it can read premium.
         */
        final HomeView getHome()
        {
            return HomeView.this;
        }
    }

    /**
     * Right-side bar with a challenge entrance, settings and feedback buttons. The challenge cell
     * collapses to zero width when hidden, so the bar can shrink from 260 to 200.
     */
    private class VestigeBar extends Table
    {
        Drawable mirrorIcon, goldenIcon, challengeIcon;
        Button challengeButton;
        Button settingButton;
        Button feedbackButton;

        public VestigeBar()
        {
            Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
            Drawable background = skin.newDrawable("shadow_bg");
            UiUtils.prepareDrawable(background);
            setBackground(background);
            defaults().expand().space(8).center();
            pad(0, 10, 0, 20);

            challengeIcon = skin.getDrawable("ic_vestige_challenge");
            goldenIcon = skin.getDrawable("ic_vestige_golden");
            mirrorIcon = skin.getDrawable("ic_vestige_mirror");

            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            boolean isSwordman = profile.playerData.isStage6Complete() || profile.playerData.getReincarnationCount() > 0;

            // Without the swordman condition the challenge cell is 0 wide, so the other two
            // buttons fill the 200 px bar.
            add(challengeButton = new TouchButton(challengeIcon)).width(isSwordman ? 60 : 0);
            add(settingButton = new TouchButton(skin.getDrawable("ic_setting")));
            add(feedbackButton = new TouchButton(skin.getDrawable("ic_feedback")));

            challengeButton.setVisible(isSwordman);
            settingButton.addListener(buttonListener);
            feedbackButton.addListener(buttonListener);
            challengeButton.addListener(buttonListener);
        }

        ClickListener buttonListener = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                Actor source = event.getListenerActor();
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();

                if (source == settingButton) {
                    getHome().controller.getApp().getPopups().showSettingsDialog();
                }
                else if (source == feedbackButton) {
                    getHome().controller.getApp().getPopups().showFeedbackDialog(false);
                }
                else if (source == challengeButton) {
                    // Same hero-name gate as clickListener. The settings and feedback buttons skip
                    // it.
                    if (getHome().controller.getApp().getProfile().playerData.isHeroNameEmpty()) {
                        controller.getApp().getPopups().showHeroNameDialog();
                        return;
                    }
                    // Picks a dialog from the current tab code. Tab 103 has no case and opens
                    // nothing.
                    switch(getCurrentTab())
                    {
                        case 1:
                            controller.getApp().getPopups().showVestigeDialog();
                            break;

                        case 2:
                            controller.getApp().getPopups().showVestigeDialog3();
                            break;

                        case 6:
                            controller.getApp().getPopups().showTreasure();
                            break;

                        case 101:
                            controller.getApp().getPopups().showVestigeDialog2(false);
                            break;

                        case 102:
                            controller.getApp().getPopups().showVestigeDialog2(true);
                            break;
                    }
                }
            }
        };

        /**
         * Changes the width and then recomputes x = screen width - width - 10, so the bar stays
         * anchored 10 px from the right edge. An expanded bar sits at x = W - 270, a collapsed one
         * at x = W - 210.
         */
        public void setExpanded(boolean value)
        {
            if (value) {
                setSize(260, 100);
                challengeButton.setVisible(true);
                getCell(challengeButton).width(60);
                padLeft(10);
                setPosition(HomeView.this.getWidth() - getWidth() - 10, HomeView.this.getHeight() - getHeight() - 10);
            }
            else {
                setSize(200, 100);
                padLeft(0);
                challengeButton.setVisible(false);
                getCell(challengeButton).width(0);
                setPosition(HomeView.this.getWidth() - getWidth() - 10, HomeView.this.getHeight() - getHeight() - 10);
            }
        }

        public void setGoldenIcon()
        {
            // Changes the up drawable of the button's style in place, so the new icon shows on the
            // next draw.
            challengeButton.getStyle().up = goldenIcon;
        }

        public void setMirrorIcon()
        {
            challengeButton.getStyle().up = mirrorIcon;
        }

        public void setChallengeIcon()
        {
            challengeButton.getStyle().up = challengeIcon;
        }

        final HomeView getHome()
        {
            return HomeView.this;
        }
    }

    /**
     * A shadowed bar with a currency icon, a right-aligned value and a plus button. Callers attach
     * the plus button's click handling through addButtonListener.
     */
    private class CurrencyBar extends Table
    {
        Label valueLabel;
        Image icon;
        Image addButton;

        public CurrencyBar(Drawable iconDrawable)
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            Drawable background = skin.newDrawable("shadow_bg");
            UiUtils.prepareDrawable(background);
            setBackground(background);

            add(icon = new Image(iconDrawable, Scaling.fit)).size(27).pad(5, 10, 5, 5);
            add(valueLabel = new Label("0", fonts.getLabelStyle())).size(100, 40);
            valueLabel.setAlignment(Align.right);
            valueLabel.setFontScale(0.8f);

            add(addButton = new TouchImage(skin.getDrawable("ic_btn_add")) {
                @Override
                public boolean onTouch(InputEvent event, int type)
                {
                    // onTouch also receives key codes here. BACK or ESCAPE stops the event and
                    // asks to exit; other types go to the default TouchImage handling.
                    if (type == Keys.BACK || type == Keys.ESCAPE) {
                        event.stop();
                        confirmExit();
                        return true;
                    }
                    return super.onTouch(event, type);
                }
            }).pad(0, 10, 0, 10);
            GameUtil.applyPressFeedback(addButton);
        }

        public void setIcon(Drawable icon)
        {
            this.icon.setDrawable(icon);
        }

        public void setValue(String text)
        {
            valueLabel.setText(text);
        }

        public void addButtonListener(EventListener listener)
        {
            addButton.addListener(listener);
        }
    }

    /**
     * Player card showing avatar, level and name. It is public and exposed through the playerInfo
     * field and getPlayerInfoBounds, so other code can locate it.
     */
    public class PlayerInfo extends Table implements Touchable2
    {
        Image avatar;
        Label levelLabel;
        Label nameLabel;

        public PlayerInfo()
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            Drawable background = skin.newDrawable("shadow_bg");
            UiUtils.prepareDrawable(background);
            setBackground(background);

            // Empty expanding cells on both sides center the avatar and level. The name row spans
            // those four columns.
            add().expandX();
            add(avatar = new Image(skin.getDrawable("avatar_player"), Scaling.fit)).size(50).pad(4);
            add(levelLabel = new Label("Lv.10", fonts.getLabelStyle())).padLeft(6);
            add().expandX();
            row();
            add(nameLabel = new Label(GameUtil.getUserName(), fonts.getLabelStyle())).colspan(4).expandX().fillX();
            nameLabel.setAlignment(Align.center);

            pad(4);
            UiUtils.registerTouchable(this);
            GameUtil.applyPressFeedback(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            // BACK or ESCAPE stops the event and opens the exit confirmation. Any other type
            // returns false.
            if (type == Keys.BACK || type == Keys.ESCAPE) {
                event.stop();
                confirmExit();
                return true;
            }
            return false;
        }

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        public void refresh()
        {
            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            // Premium shows the swordsman level. Normal mode shows the hero level, formatted
            // through the tip_lv string.
            levelLabel.setText(GameUtil.formatString("tip_lv", new Object[]{Integer.valueOf(premium ? profile.playerData.swordsman.getLevel() : profile.playerData.getHeroLevel())}));
            nameLabel.setText(GameUtil.getUserName());

            // The avatar id comes from the swordman table's roleId in premium mode and from the
            // hero table's resId otherwise. If no avatar entry exists, the previous drawable
            // stays.
            int avatarId = premium ? profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId : profile.heroes.getLevel(profile.playerData.getHeroLevel()).resId;
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(avatarId);
            if (avatarInfo != null) {
                Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
                avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            }
        }
    }

    /**
     * A timed reward box: a looping fly animation of the new_box skeleton with a countdown label.
     * boxType (1, 2 or 3) selects which playerData timer is shown and when the box removes itself.
     */
    private class BoxWidget extends Stack implements Touchable2
    {
        EffectActor boxView;
        Label timerLabel;
        int boxType;

        public BoxWidget(int type)
        {
            boxType = type;
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            HeroRepository repository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
            AnimationStateData data = repository.getSkeleton("new_box");

            AnimationState animationState = new AnimationState(data);
            animationState.setAnimation(0, "fly", true);
            boxView = new EffectActor(fonts.batchPool, new Skeleton(data.getSkeletonData()), animationState);
            boxView.setPosition(130, 570);
            boxView.setOffset(90, 76);

            timerLabel = new Label("", fonts.getLabelStyle());
            timerLabel.setAlignment(Align.bottom | Align.center);
            timerLabel.setFontScale(0.8f);
            addActor(boxView);
            addActor(timerLabel);

            UiUtils.registerTouchable(this);
        }

        @Override
        public void act(float delta)
        {
            super.act(delta);
            // Uses the box's own elapsed field declared below, not the outer view's, so this
            // one-second tick does not disturb the ten-second refresh timer.
            elapsed += delta;
            if (elapsed > 1) {
                elapsed = 0;
                refreshTimer();
            }
        }

        private void refreshTimer()
        {
            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            switch(boxType)
            {
                case 1:
                    int timer1 = (int)profile.playerData.giftboxTime;
                    if (timer1 > 0) {
                        // Seconds become h:m:s. For example, 3725 gives 1, (3725 / 60) % 60 = 2
                        // and 3725 % 60 = 5, shown as 01:02:05.
                        int hour = timer1 / 3600;
                        int minute = (timer1 / 60) % 60;
                        int second = timer1 % 60;
                        timerLabel.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    }
                    else {
                        // The box removes itself from gridTable when its time runs out. The
                        // HomeView field still refers to it.
                        remove();
                    }
                    break;

                case 2:
                    int timer2 = (int)profile.playerData.courageCountdown;
                    if (timer2 > 0) {
                        int hour = timer2 / 3600;
                        int minute = (timer2 / 60) % 60;
                        int second = timer2 % 60;
                        timerLabel.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                        timerLabel.setVisible(true);
                    }
                    else if (timer2 < 0) {
                        remove();
                    }
                    else {
                        timerLabel.setVisible(false);
                    }
                    break;

                case 3:
                    PlayerData data = profile.playerData;
                    int timer = data.goBackTime;
                    if (timer > 0) {
                        int hour = timer / 3600;
                        int minute = (timer / 60) % 60;
                        int second = timer % 60;
                        // Unlike the other two types, this one decreases goBackTime itself, by one
                        // each tick of just over a second.
                        data.goBackTime = timer - 1;
                        timerLabel.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                        timerLabel.setVisible(true);
                    }
                    else if (timer <= 0) {
                        remove();
                    }
                    break;
            }
        }

        float elapsed;

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            return false;
        }
    }

    /**
     * Premium counterpart of BoxWidget that shows foreignBoxTime over the Jade_box skeleton's
     * looping fly animation.
     */
    private class JadeBoxWidget extends Stack implements Touchable2
    {
        EffectActor boxView;
        Label timerLabel;

        public JadeBoxWidget()
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            HeroRepository repository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
            AnimationStateData data = repository.getSkeleton("Jade_box");
            String animName = "fly";

            AnimationState animationState = new AnimationState(data);
            animationState.setAnimation(0, animName, true);
            boxView = new EffectActor(fonts.batchPool, new Skeleton(data.getSkeletonData()), animationState);
            boxView.setPosition(130, 570);
            boxView.setOffset(90, 76);

            timerLabel = new Label("", fonts.getLabelStyle());
            timerLabel.setAlignment(Align.bottom | Align.center);
            timerLabel.setFontScale(0.8f);
            addActor(boxView);
            addActor(timerLabel);

            UiUtils.registerTouchable(this);
        }

        @Override
        public void act(float delta)
        {
            super.act(delta);
            elapsed += delta;
            if (elapsed > 1) {
                elapsed = 0;
                refreshTimer();
            }
        }

        private void refreshTimer()
        {
            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            int timer = (int)profile.playerData.foreignBoxTime;
            if (timer > 0) {
                int hour = timer / 3600;
                int minute = (timer / 60) % 60;
                int second = timer % 60;
                timerLabel.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                timerLabel.setVisible(true);
            }
            else if (timer < 0) {
                remove();
            }
            else {
                timerLabel.setVisible(false);
            }
        }

        /**
         * Tick counter for this box alone, separate from the outer view's elapsed.
         */
        float elapsed;

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            return false;
        }
    }

    /**
     * A single 190x81 cell holding the looping sixday_box animation. pack in addSixDayBox sizes
     * the table to that cell.
     */
    private class SixDayBoxWidget extends Table implements Touchable2
    {
        EffectActor boxView;

        public SixDayBoxWidget()
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            HeroRepository repository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
            AnimationStateData data = repository.getSkeleton("sixday_box");

            AnimationState animationState = new AnimationState(data);
            animationState.setAnimation(0, "fly", true);
            boxView = new EffectActor(fonts.batchPool, new Skeleton(data.getSkeletonData()), animationState);
            boxView.setOffset(90 + 4, 40);
            add(boxView).size(190, 81);
            UiUtils.registerTouchable(this);
        }

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            return false;
        }
    }

    /**
     * Adds the daily gem box only when the gem feature is on and no box exists yet. It sits at
     * (30, 310) in gridTable, below the six-day box at 410 and the timed-box slot at 480.
     */
    public void addGemBox()
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (!profile.playerData.gemStone) {
            return;
        }
        if (gemBox != null) {
            return;
        }
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        HeroRepository repository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
        AnimationStateData data = repository.getSkeleton("gemstone_box");
        String animName = "fly";

        gemBox = new ClickableActor(fonts.batchPool, new Skeleton(data.getSkeletonData()), new AnimationState(data));
        // The AnimationState above starts empty. The looping fly animation is set here through the
        // actor's scene.
        gemBox.getScene().setAnimation(0, animName, true);

        float startX = 30;
        float startY = 310;

        gemBox.setSize(180, 110);
        gemBox.setPosition(startX, startY);
        gemBox.setOffset(90 + 4, 40);
        gemBox.addListener(clickListener);
        gridTable.addActor(gemBox);
    }

    /**
     * Does nothing when a six-day box exists or GameUtil.canUpgradeHero is false.
     */
    public void addSixDayBox()
    {
        if (sixDayBox != null || !GameUtil.canUpgradeHero()) {
            return;
        }
        sixDayBox = new SixDayBoxWidget();
        sixDayBox.pack();
        sixDayBox.addListener(clickListener);
        sixDayBox.setPosition(30, 410);
        gridTable.addActor(sixDayBox);
    }

    /**
     * Puts the jade box in the shared 480 slot, only while foreignBoxTime is above zero and no
     * jade box exists.
     */
    public void addJadeBox()
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (profile.playerData.foreignBoxTime > 0 && jadeBox == null) {
            jadeBox = new JadeBoxWidget();
            jadeBox.setSize(180, 110);
            jadeBox.setPosition(30, 480);
            jadeBox.addListener(clickListener);
            gridTable.addActor(jadeBox);
        }
    }

    /**
     * Builds box 2 later, under the same condition initUi uses (countdown >= 0), and only when the
     * field is null.
     */
    public void addBox2()
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (profile.playerData.courageCountdown >= 0 && boxWidget2 == null) {
            boxWidget2 = new BoxWidget(2);
            boxWidget2.setSize(180, 110);
            boxWidget2.setPosition(30, 480);
            boxWidget2.addListener(clickListener);
            gridTable.addActor(boxWidget2);
        }
    }

    /**
     * Builds box 3 later, only while goBackTime > 0 and the field is null.
     */
    public void addBox3()
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        if (profile.playerData.goBackTime > 0 && boxWidget3 == null) {
            boxWidget3 = new BoxWidget(3);
            boxWidget3.setSize(180, 110);
            boxWidget3.setPosition(30, 480);
            boxWidget3.addListener(clickListener);
            boxWidget3.addListener(clickListener);
            gridTable.addActor(boxWidget3);
        }
    }

    /**
     * clearActions cancels a collapse still running. The panel then slides to (20, 150) in 0.35 s
     * with pow2Out and sends event 1033 when it arrives. hcollapsed is cleared and event 1007 is
     * sent at once, before the slide ends.
     */
    public void slideIn()
    {
        slidePanel.clearActions();
        slidePanel.setVisible(true);
        slidePanel.setExpanded(true);
        slidePanel.addAction(Actions.sequence(Actions.moveTo(20, 150, 0.35f, Interpolation.pow2Out), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1033, null);
            }
        })));
        ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.hcollapsed = false;
        ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
    }


    public Rectangle getPlayerInfoBounds()
    {
        return UiUtils.getBounds(playerInfo);
    }

    public Rectangle getNestBounds()
    {
        return UiUtils.getBounds(nestWidget);
    }

    /**
     * Slides the panel back to x -265 in 0.35 s with pow2In and marks it collapsed only at the end
     * of the move. hcollapsed is set and event 1007 is sent right away.
     */
    public void moveNestAway()
    {
        slidePanel.clearActions();
        slidePanel.addAction(Actions.sequence(Actions.moveTo(-325 + 60, 150, 0.35f, Interpolation.pow2In), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                slidePanel.setExpanded(false);
                ServiceLocator.getContainer().getInstance(EventBus.class).send(1033, null);
            }
        })));
        ServiceLocator.getContainer().getInstance(PlayerProfile.class).playerData.hcollapsed = true;
        ServiceLocator.getContainer().getInstance(EventBus.class).send(1007, null);
    }

    /**
     * type is a 1-based chapter position. For example, type 3 reads the third grid child. Values
     * outside 1 to size return false and leave result unchanged. The center is moved 20 px down.
     */
    public boolean getTabCenter(Vector2 result, int type)
    {
        Array<Actor> array = grid.getChildren();
        if (type <= 0 || type > array.size) {
            return false;
        }
        Rectangle bounds = UiUtils.getBounds(array.get(type - 1));
        bounds.getCenter(result);
        result.y -= 20;
        return true;
    }

    public int getCurrentTab()
    {
        return currentTab;
    }

    /**
     * Shows or hides only the nest's dragon; the nest icon stays.
     */
    public void setNestPanelVisible(boolean visible)
    {
        nestWidget.setDragonVisible(visible);
    }

    // a tab counts as available when none of its chapters is still at zero
    private boolean isTabAvailable(int type)
    {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // Tab 1 uses the same stage 6 or reincarnation test as the challenge button. Other types
        // fail as soon as one chapter of that type lacks a result or has zero stars. A type with
        // no chapters, such as 101, counts as available.
        if (type == 1) {
            return profile.playerData.isStage6Complete() || profile.playerData.getReincarnationCount() > 0;
        }
        for (ChapterTable.ChapterInfo entry : profile.chapters.getById().values()) {
            if (entry.type == type && (profile.playerData.getResult(entry.id) == null || profile.playerData.getResult(entry.id).totalStars() == 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nest button: a nest icon, a sleeping colour_dragon animation and a hidden speech tip.
     * setTransform lets the group's own scale and rotation apply to its children.
     */
    private class NestWidget extends WidgetGroup implements Touchable2
    {
        Image icon;
        EffectActor dragon;
        TalkLabel tipLabel;

        public NestWidget()
        {
            FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
            HeroRepository heroRepository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
            icon = new Image(fonts.getSkin().getDrawable("nest_color_dragon"), Scaling.fit);
            icon.setSize(80, 48);

            AnimationStateData stateData = heroRepository.getSkeleton("colour_dragon");
            dragon = new EffectActor(fonts.batchPool, new Skeleton(stateData.getSkeletonData()), new AnimationState(stateData));
            dragon.getScene().setAnimation(0, "sleep", true);
            dragon.setOffset(40, 70);

            addActor(icon);
            addActor(dragon);

            tipLabel = new TalkLabel(GameUtil.getString("tip_color_dragon_no_network"));
            tipLabel.setFontScale(0.6f);
            tipLabel.pack();
            tipLabel.setPosition(70, 80);
            // The tip starts fully transparent. showNoNetworkTip fades it in and out.
            tipLabel.getColor().a = 0;
            addActor(tipLabel);

            setTransform(true);

            UiUtils.registerTouchable(this);
            GameUtil.applyPressFeedback(this);
        }

        public void setDragonVisible(boolean visible)
        {
            dragon.setVisible(visible);
        }

        public void setNetworkAvailable(boolean value)
        {
            // Shows or hides the dragon's model through GameUtil.setModelVisible.
            GameUtil.setModelVisible(dragon.getModel(), value);
        }

        public void refreshNetwork()
        {
            PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
            // Same test as updateEgg: visible when the table has no entry for the level after the
            // current one.
            setNetworkAvailable(profile.colorDragons.findById(profile.playerData.colorDragonLevel.getValue() + 1) == null);
        }

        public void showNoNetworkTip()
        {
            tipLabel.clearActions();
            // Fades in over 0.6 s, holds for 3 s, then fades out over 0.8 s. clearActions restarts
            // this cycle on repeated clicks.
            tipLabel.addAction(Actions.sequence(Actions.alpha(1, 0.6f), Actions.delay(3), Actions.fadeOut(0.8f)));
        }

        @Override
        public Rectangle getHitBounds()
        {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int type)
        {
            return false;
        }
    }

    public GridGroup getGrid()
    {
        return grid;
    }
}
