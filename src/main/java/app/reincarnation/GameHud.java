/*
 * Builds and runs the in-battle HUD over the battle screen: stage and timer labels, a pause
 * button, combo counter, skill slots, side panels, item bar and a lazily made summon popup. State
 * comes from the service locator on each use (BattleState, PlayerProfile, FontAssets), so the HUD
 * holds no copy of battle data. act updates the timer every frame and runs slower checks every
 * half second: pause state, idle power saving and the bonus display. refreshStage resets labels,
 * panels and slots for a new stage. Clicks on the pause button and skill slots go to the screen
 * controller's event bus.
 */
package app.reincarnation;

import app.artifact.BattleState;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.PayloadEvent;
import app.data.table.SkillTable;
import app.screens.EndingScreen2;
import app.ui.ScaleButton;
import app.ui.widgets.BattleHud;
import app.ui.widgets.BattleSpeedBar;
import app.ui.widgets.BossHud;
import app.ui.widgets.SkillCooldownIcon;
import app.ui.widgets.SummonPanel;
import app.ui.widgets.TalentBar;
import app.util.SecureInt;
import app.util.UiUtils;
import game.skill.DropGenerator;
import game.skill.GameUtil;
import ui.touch.TouchButton;
import ui.touch.TouchMarker;
import di.ServiceLocator;
import di.EventBus;
import framework.ui.BaseScreen;
import com.kusoman.game.core.RenderLoop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

public class GameHud extends BaseScreen implements TouchMarker {
    EndingScreen2 gameScreen;

    Label timerLabel;
    Label stageLabel;
    Label stageNameLabel;
    Button pauseButton;
    Button optionButton;

    Container<Label> comboContainer;
    Image comboImage;

    Image coverImage;

    HorizontalGroup slotGroup;

    BattleSpeedBar statusPanel;
    BattleHud leftPanel;
    BossHud rightPanel;

    SummonPanel popup;
    Label bonusLabel;
    Label timeLeftLabel;

    /**
     * Seconds since the last half-second check in act.
     */
    float elapsedTime;
    /**
     * Bounds of the popup as last shown, read by the capture listener to decide whether a touch
     * fell outside it.
     */
    Rectangle popupBounds = new Rectangle();

    TalentBar itemBar;
    Label powerSavingLabel;

    public GameHud(EndingScreen2 screen) {
        new Pool<Image>() {
            @Override
            protected Image newObject() {
                return new Image();
            }
        };
        this.gameScreen = screen;
        buildLayout();
    }

    /**
     * Shows one slot per entry in battle.counters and hides the rest. Example: with 2 counters,
     * slots 0 and 1 get the skills for enemyIds 0 and 1, and slots 2 and 3 are cleared and hidden.
     * The loop runs over the four slots built in buildLayout.
     */
    private void refreshSlots() {
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

        Array<Actor> slots = slotGroup.getChildren();
        for (int k = 0; k < slots.size; k++) {
            SkillCooldownIcon slot = (SkillCooldownIcon) slots.get(k);
            if (k < battle.counters.size) {
                SkillTable.SkillEntry skill = player.orbSkills.findById(battle.enemyIds.get(k));
                slot.setItem(skill);
                slot.setVisible(true);
            } else {
                slot.setItem(null);
                slot.setVisible(false);
            }
        }
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        Drawable bgbg = skin.newDrawable("bgbg");
        UiUtils.prepareBackground(bgbg);
        Image topBack = new Image(bgbg);
        topBack.setSize(550, 175);
        // Top-anchored actors are placed at getHeight() minus their height minus a drop. The drops
        // are 10 for the stage label, 45 for the stage name, 85 for the timer, 105 for pause, 170
        // for time left and 200 for bonus, stacked down the center.
        topBack.setPosition(0, getHeight() - topBack.getHeight());
        topBack.setTouchable(Touchable.disabled);
        addActor(topBack);

        statusPanel = new BattleSpeedBar(this);
        statusPanel.setSize(550, 80);
        statusPanel.setPosition(getWidth() - statusPanel.getWidth(), getHeight() - statusPanel.getHeight() - 0);
        addActor(statusPanel);
        leftPanel = new BattleHud(this);
        leftPanel.setSize(540, 180);
        leftPanel.setPosition(0, getHeight() - leftPanel.getHeight());
        addActor(leftPanel);
        rightPanel = new BossHud(this);
        rightPanel.setSize(620, 100);
        rightPanel.setPosition(getWidth() - rightPanel.getWidth(), getHeight() - rightPanel.getHeight() - 40);
        addActor(rightPanel);

        // The pause button uses TouchButton in low-performance mode and ScaleButton otherwise.
        // Both take the same pause and resume drawables.
        if (GameConfig.lowPerformance) {
            pauseButton = new TouchButton(skin.getDrawable("btn_pause"), null, skin.getDrawable("btn_resume"));
        } else {
            pauseButton = new ScaleButton(skin.getDrawable("btn_pause"), null, skin.getDrawable("btn_resume"));
        }
        pauseButton.pack();
        pauseButton.setPosition((getWidth() - pauseButton.getWidth()) / 2f, getHeight() - pauseButton.getHeight() - 105);
        pauseButton.addListener(pauseListener);
        addActor(pauseButton);

        comboContainer = new Container<>(new Label("150", new Label.LabelStyle(assets.getBignFont(), Color.WHITE)));
        comboContainer.getActor().setAlignment(Align.right);
        comboContainer.fill();
        comboContainer.setSize(120, 64);
        comboContainer.setOrigin(Align.center);
        // Transform must be on for the scale actions in showCombo to take effect. The center
        // origin makes the number grow around its middle.
        comboContainer.setTransform(true);
        comboContainer.setPosition(getWidth() - comboContainer.getWidth() - 150, rightPanel.getY() - comboContainer.getHeight() - 40);
        comboContainer.setVisible(false);
        comboContainer.setTouchable(Touchable.disabled);

        comboImage = new Image(skin.getDrawable(GameUtil.getText("img_swipe_combo")));
        comboImage.pack();
        comboImage.setTouchable(Touchable.disabled);
        comboImage.setPosition(getWidth() - comboImage.getWidth() - 60, comboContainer.getY() + 2);
        comboImage.setVisible(false);
        // The image is added before the container, so the combo number draws on top of it.
        addActor(comboImage);
        addActor(comboContainer);

        stageLabel = new Label("1 - 1", new Label.LabelStyle(assets.getSkillFont(), Color.WHITE));
        stageLabel.setColor(Color.valueOf("e6ca77"));
        stageLabel.setSize(100, 40);
        stageLabel.setTouchable(Touchable.disabled);
        stageLabel.setAlignment(Align.center);
        stageLabel.setPosition((getWidth() - stageLabel.getWidth()) / 2f, getHeight() - stageLabel.getHeight() - 10);
        addActor(stageLabel);
        stageNameLabel = new Label("", new Label.LabelStyle(assets.getSkillFont(), Color.WHITE));
        stageNameLabel.setColor(Color.valueOf("e6ca77"));
        stageNameLabel.setSize(100, 40);
        stageNameLabel.setTouchable(Touchable.disabled);
        stageNameLabel.setAlignment(Align.center);
        stageNameLabel.setPosition((getWidth() - stageNameLabel.getWidth()) / 2f, getHeight() - stageNameLabel.getHeight() - 45);
        addActor(stageNameLabel);

        timerLabel = new Label("10:00", new Label.LabelStyle(assets.getSkillFont(), Color.WHITE));
        timerLabel.setTouchable(Touchable.disabled);
        timerLabel.pack();
        timerLabel.setAlignment(Align.center);
        timerLabel.setPosition((getWidth() - timerLabel.getWidth()) / 2f, getHeight() - timerLabel.getHeight() - 85);
        addActor(timerLabel);

        bonusLabel = new Label("", new Label.LabelStyle(assets.getSkillFont(), Color.WHITE));
        bonusLabel.setTouchable(Touchable.disabled);
        bonusLabel.setSize(100, 30);
        bonusLabel.setFontScale(0.7f);
        bonusLabel.setAlignment(Align.center);
        bonusLabel.setPosition((getWidth() - bonusLabel.getWidth()) / 2f, getHeight() - bonusLabel.getHeight() - 200);
        bonusLabel.setVisible(false);
        bonusLabel.setColor(Color.GREEN);
        addActor(bonusLabel);

        timeLeftLabel = new Label("", new Label.LabelStyle(assets.getSkillFont(), Color.WHITE));
        timeLeftLabel.setTouchable(Touchable.disabled);
        timeLeftLabel.setSize(100, 30);
        timeLeftLabel.setFontScale(0.7f);
        timeLeftLabel.setAlignment(Align.center);
        timeLeftLabel.setPosition((getWidth() - timeLeftLabel.getWidth()) / 2f, getHeight() - timeLeftLabel.getHeight() - 170);
        timeLeftLabel.setVisible(false);
        addActor(timeLeftLabel);

        itemBar = new TalentBar(this);
        itemBar.pack();
        itemBar.setPosition(10, 10);

        slotGroup = new HorizontalGroup();
        slotGroup.space(25);
        for (int k = 0; k < 4; k++) {
            SkillCooldownIcon slot = new SkillCooldownIcon();
            slotGroup.addActor(slot);
            slot.addListener(slotClickListener);
        }
        slotGroup.fill();
        slotGroup.pack();
        // Sits directly under the left panel.
        slotGroup.setPosition(20, leftPanel.getY() - slotGroup.getHeight());
        addActor(slotGroup);

        powerSavingLabel = new Label(GameUtil.getText("text_power_saving_model"), assets.getLabelStyle());
        powerSavingLabel.setFontScale(0.6f);
        powerSavingLabel.pack();
        powerSavingLabel.setVisible(false);
        powerSavingLabel.setPosition(getWidth() - powerSavingLabel.getWidth() - 10, 2);
        addActor(powerSavingLabel);

        // Added last, so the item bar draws above every other HUD actor added so far.
        addActor(itemBar);

        // A capture listener sees touches before the HUD's children do, so a touch outside the
        // open popup closes it. The event still continues to whatever was touched.
        addCaptureListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isPopupVisible() && !popupBounds.contains(x, y)) {
                    hidePopup();
                }
                super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Lazily creates a full-size white cover once and reuses it. A null color keeps the previous
     * tint. The cover fades in over 0.5 s, then pulses between alpha 0.6 and 0 once per second for
     * (int) duration times, then fades out and hides. Example: duration 2.7 gives 2 pulses, about
     * 3 s in all.
     */
    public void showCover(Color color, float duration) {
        if (coverImage == null) {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            coverImage = new Image(assets.loadTexture("textures/cover_white.png"));
            coverImage.setSize(getWidth(), getHeight());
            coverImage.setTouchable(Touchable.disabled);
            addActor(coverImage);
        }

        if (color != null) {
            coverImage.setColor(color);
        }
        coverImage.setVisible(true);
        // Alpha is zeroed so the fadeIn that follows rises from transparent; fadeIn interpolates
        // from the current alpha.
        coverImage.getColor().a = 0f;
        coverImage.clearActions();
        coverImage.addAction(Actions.sequence(Actions.fadeIn(0.5f),
                Actions.repeat((int) duration, Actions.sequence(Actions.alpha(0.6f, 0.5f), Actions.alpha(0f, 0.5f))),
                Actions.fadeOut(0.5f), Actions.hide()));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsedTime += delta;
        // Throttles the checks below to about twice a second. The counter resets to 0, dropping
        // any remainder.
        if (elapsedTime > 0.5f) {
            elapsedTime = 0;

            boolean paused = ServiceLocator.get().getInstance(GameScreen.class).isPaused();
            pauseButton.setChecked(paused);

            // power saving mode

            long time = TimeUtils.millis();
            RenderLoop loop = ServiceLocator.get().getInstance(RenderLoop.class);
            long idleSince = GameState.idleSince;
            // An idleSince of 0 skips power saving. After more than 30000 ms idle, the label shows
            // and the render loop gets 40 fps (60 in low-performance mode) and is set active.
            // Otherwise it returns to 60 fps and is set inactive.
            if (idleSince != 0 && time - idleSince > 30000) {
                powerSavingLabel.setVisible(true);

                loop.setFrameRate(!GameConfig.lowPerformance ? 40 : 60);
                loop.setActive(true);
            } else {
                powerSavingLabel.setVisible(false);

                loop.setFrameRate(60);
                loop.setActive(false);
            }

            // unlimit challenge bonus display

            BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
            // Bonus and time-left text apply only to level id 102; the time-left label's
            // visibility is set in refreshStage.
            if (battle.levelData.id == 102) {
                PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);

                int bonusTime = player.playerData.getMinSpiritCount();
                if (bonusTime > 0) {
                    // The count is read as seconds. Example: 125 gives m=2, s=5 and shows "02:05".
                    int m = bonusTime / 60;
                    int s = bonusTime % 60;
                    int bonusPercent = player.playerData.getSpiritFlags();
                    bonusLabel.setVisible(true);
                    bonusLabel.setText(GameUtil.formatText("tip_gem_spirit_bonus_x",
                            bonusPercent,
                            String.format("%02d:%02d", m, s)));
                } else {
                    bonusLabel.setVisible(false);
                }

                int timeLeft = player.playerData.getEndlessModelTime();
                int m = timeLeft / 60;
                int s = timeLeft % 60;
                timeLeftLabel.setText(GameUtil.formatText("tip_time_left",
                        String.format("%02d:%02d", m, s)));
            } else {
                bonusLabel.setVisible(false);
            }
        }

        // Updated every frame, not throttled. The float is truncated to whole seconds first, so
        // 65.9 shows "01:05".
        int timer = (int) ServiceLocator.get().getInstance(BattleState.class).elapsedA;
        int min = timer / 60;
        int sec = timer % 60;
        timerLabel.setText(String.format("%02d:%02d", min, sec));
    }

    /**
     * clearActions restarts both timers, so a new combo extends the display. The image holds for
     * 5.3 s and fades over 1 s. The number pops to 1.3x in 0.2 s, settles in 0.1 s, holds 5 s and
     * fades over 1 s, so both hide after about 6.3 s.
     */
    public void showCombo(int n) {
        comboImage.setVisible(true);
        comboImage.clearActions();
        comboImage.addAction(Actions.sequence(Actions.alpha(1), Actions.delay(5.3f), Actions.fadeOut(1f), Actions.hide()));

        comboContainer.setVisible(true);
        comboContainer.clearActions();
        comboContainer.getActor().setText(String.valueOf(n));
        comboContainer.addAction(Actions.sequence(Actions.scaleTo(1, 1), Actions.alpha(1),
                Actions.scaleTo(1.3f, 1.3f, 0.2f, Interpolation.swingOut),
                Actions.scaleTo(1, 1, 0.1f, Interpolation.pow2Out),
                Actions.delay(5),
                Actions.fadeOut(1f), Actions.hide()));
    }

    public void showChallengeWave(int n) {
        stageLabel.setText(GameUtil.formatText("tip_unlimit_challenge_wave", n));
    }

    public BattleSpeedBar getStatusPanel() {
        return statusPanel;
    }

    public BattleHud getLeftPanel() {
        return leftPanel;
    }

    public EndingScreen2 getGameScreen() {
        return gameScreen;
    }

    public Rectangle getPopupBounds() {
        return popupBounds;
    }

    public TalentBar getItemBar() {
        return itemBar;
    }

    public void refreshRightPanel() {
        rightPanel.hideBoss();
    }

    /**
     * Posts event 1033 whenever a popup exists, even if it was already hidden.
     */
    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    /**
     * The back key in battle works as a press of the pause button: it clears queued actions or
     * opens the pause dialog.
     */
    public void pressBack() {
        // Setting the listener actor to pauseButton sends the call into the pause branch. The
        // click sound and the frozen check still apply; x and y are not read.
        InputEvent event = new InputEvent();
        event.setListenerActor(pauseButton);
        pauseListener.clicked(event, 0, 0);
    }

    /** Fades the HUD to half alpha while a dialog is shown over it; false restores it. */
    public void setDimmed(boolean dimmed) {
        getColor().a = dimmed ? 0.5f : 1f;
    }

    /** Tells the player the courage gift box is now waiting at home, and puts it there. */
    public void showCourage() {
        gameScreen.showTip(GameUtil.getText("tip_courage_wand_giftbox"), Color.YELLOW);
        gameScreen.getApp().getScreen().getBoard().addBox2();
    }

    public void refreshStatus() {
        statusPanel.pulse();
    }

    public void updatePopup() {
        if (popup != null) {
            popup.refreshCards();
        }
    }

    /**
     * Does nothing when there is no level or the level id is 0. Any cover pulse still running is
     * cancelled and hidden.
     */
    public void refreshStage() {
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

        if (battle.levelData == null || battle.levelData.id == 0) {
            return;
        }

        if (coverImage != null) {
            coverImage.clearActions();
            coverImage.setVisible(false);
        }

        if (battle.levelData.id != 102) {
            timeLeftLabel.setVisible(false);
            // In multiplayer, 23 is subtracted from the level id. Example: id 30 at stage 2 shows
            // "7 - 2".
            stageLabel.setText(String.format("%d - %d",
                    battle.isMultiplayer() ? battle.levelData.id - 23 : battle.levelData.id,
                    battle.stage));
            // The mission index is stage - 1, capped at the last mission. With 3 missions, stage 5
            // uses index 2.
            stageNameLabel.setText(GameUtil.getText(battle.levelData.missions[Math.min(battle.levelData.missions.length - 1, battle.stage - 1)]));
        } else {
            DropGenerator dropGenerator = ServiceLocator.get().getInstance(DropGenerator.class);
            stageLabel.setText(GameUtil.formatText("tip_unlimit_challenge_wave", dropGenerator.getLevel()));
            stageNameLabel.setText(GameUtil.getText(battle.levelData.name));
            timeLeftLabel.setVisible(true);
        }
        // Resets the side panels, item bar and combo display, then makes the HUD visible again.
        rightPanel.hideBossOnDeath();
        statusPanel.refresh();
        leftPanel.refreshAll();
        itemBar.refreshSlots();
        setVisible(true);
        comboImage.setVisible(false);
        comboContainer.setVisible(false);

        refreshSlots();
    }


    public BossHud getRightPanel() {
        return rightPanel;
    }

    /**
     * The popup is built and added once on first use and then reused. Its position is set again on
     * every call. popupBounds is taken after positioning, so the capture listener checks the
     * current spot.
     */
    public void showPopup(int index, float x, float y) {
        if (popup == null) {
            popup = new SummonPanel(this);
            addActor(popup);
            popup.pack();
            popup.setPosition(x, y);
        }
        popup.setSlotIndex(index);
        popup.refreshCards();
        popup.setVisible(true);
        popup.setPosition(x, y);
        popupBounds.set(UiUtils.getBounds(popup));
    }

    ClickListener pauseListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listenerActor = event.getListenerActor();

            BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
            SoundPlayer2 player = ServiceLocator.get().getInstance(SoundPlayer2.class);
            // The click sound plays before the frozen check, so it sounds even when the press is
            // ignored.
            player.playClick();

            if (battle.frozen) {
                return;
            }

            if (listenerActor == pauseButton) {
                // If events are queued, the first press only clears them; a press with an empty
                // queue opens the pause dialog.
                if (gameScreen.getController().eventBus.hasPending()) {
                    gameScreen.getController().eventBus.clear();
                } else {
                    gameScreen.getController().pauseWithDialog(true);
                }
            } else if (listenerActor == optionButton) {

            }
        }
    };
    ClickListener slotClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SkillCooldownIcon slot = (SkillCooldownIcon) event.getListenerActor();
            SkillTable.SkillEntry skill = slot.getItem();

            // A skill is posted to the controller only when the slot has one, its castType is not
            // 1, skills are not disabled, and its counter exists and is at or below 0.
            if (skill != null && skill.castType != 1 && !GameState.skillsDisabled) {
                BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

                SecureInt counter = battle.counters.get(skill.id);
                if (counter != null && counter.getValue() <= 0) {
                    PayloadEvent payload = PayloadEvent.create(1);
                    payload.payload = skill;
                    gameScreen.getController().eventBus.post(payload);
                }
            }
        }
    };
}
