/*
 * Displays the swordsman hero's card. It shows an animated avatar, the name and level, current and
 * next-level HP and damage, a rest/battle toggle, a prestige button, and a level-up button with
 * its coin cost. buildUi creates the widgets once from the skin and profile. refresh, called by
 * the owning SkillPanel, rereads profile, stage, battle and session state and updates text,
 * visibility, the avatar skeleton and the level-up button state. One shared buttonListener handles
 * clicks on the level-up button, the coin popup, the avatar, the toggle and the prestige button.
 * The coin popup is created on first use and then reused.
 */
package game.ui.hero;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;
import app.util.UiUtils;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import app.artifact.BattleState;
import app.artifact.PlayerState;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.game.state.GameSession;
import app.ui.widgets.ClickableActor;
import app.ui.widgets.TalkLabel;
import app.ui.widgets.UpgradeButton;
import game.skill.GameUtil;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

public class HeroCard extends Table {
    StatRow hpStat;
    StatRow dmgStat;
    Label levelLabel;
    Label nameLabel;
    SkillPanel panel;
    ClickableActor heroActor;
    LevelUpButton levelUpButton;
    UpgradeButton coinPopup;
    TalkLabel fadingActor;
    Label statusLabel;
    TouchTextButton toggleButton;
    TouchTextButton prestigeButton;
    Drawable toggleOffDrawable;
    Drawable toggleEmptyDrawable;
    /**
     * Role id of the avatar skeleton currently loaded in heroActor; refresh compares it with the
     * role id for the current level and rebuilds the skeleton only when they differ.
     */
    int shownLevel;

    public HeroCard(SkillPanel panel) {
        new IntArray();
        new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                PetTable2.PetInfo pet = (PetTable2.PetInfo) actor.getUserObject();
                GameScreen screen = ServiceLocator.getInjector().getInstance(GameScreen.class);
                screen.owner.getDialogs().showCollect(pet);
            }
        };
        this.panel = panel;
        // Field initializers, including buttonListener, have already run before this constructor
        // body, so the listener that buildUi attaches to each widget is non-null.
        buildUi();
    }

    /**
     * Build the UI for this card
     */
    private void buildUi() {
        // Lays out the card in two parts: absolutely placed actors (toggle group, prestige button,
        // shadow), then three table cells for the avatar, the stats column and the level-up
        // button. The stat strings set here are replaced on the first refresh.
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        Drawable bgDrawable = skin.getDrawable("hero_info_bg");
        UiUtils.prepareDrawable(bgDrawable);
        setBackground(bgDrawable);
        pad(10);

        // toggle
        toggleOffDrawable = skin.newDrawable("toggle_off");
        toggleEmptyDrawable = skin.newDrawable("toggle_empty");
        HorizontalGroup group = new HorizontalGroup();// in order to control the position of the toggle
        group.addActor(statusLabel = new Label(GameUtil.getText("tip_swordman_join_battle"), assets.getLabelStyle()));
        statusLabel.setFontScale(0.8f);

        Drawable upDrawable=toggleOffDrawable;
        Drawable downDrawable = skin.newDrawable("toggle_on");
        BitmapFont font = assets.getMainFont();
        // The constructor order is up, down, checked, so toggle_on is drawn while the button is
        // checked, which refresh sets whenever the hero is not resting.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(upDrawable, null, downDrawable, font);
        toggleButton = new TouchTextButton("", style);
        toggleButton.getLabel().setFontScale(0.7f);
        toggleButton.addListener(buttonListener);
        group.addActor(toggleButton);
        group.space(8);

        // The group is added with addActor rather than as a cell, so these coordinates are
        // absolute within the card and ignored by the table layout; the same holds for the
        // prestige button and the shadow below.
        group.setPosition(620, 200-18);
        addActor(group);
        // prestige
        Drawable bgDraw = skin.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(bgDraw);
        TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle(bgDraw, null, null, assets.getMainFont());
        prestigeButton = new TouchTextButton(GameUtil.getText("text_prestige"), style1);
        prestigeButton.getLabel().setFontScale(0.8f);
        prestigeButton.setSize(120, 40);
        prestigeButton.addListener(buttonListener);
        prestigeButton.setPosition(50, 12);
        addActor(prestigeButton);

        Drawable shadowDrawable = skin.getDrawable("Alviss_shadow");
        Image shadow = new Image(shadowDrawable);
        shadow.pack();
        shadow.setPosition(76, 58);
        addActor(shadow);

        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        HeroRepository heroRepository = ServiceLocator.getInjector().getInstance(HeroRepository.class);
        // Picks the avatar for the hero's current level from the level config; refresh later
        // detects a different role id and swaps in the new skeleton.
        TowerConfigs.TowerLevel config = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());
        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(config.roleId);
        shownLevel = config.roleId;
        AnimationStateData data = heroRepository.getSkeleton(avatar.skeleton);

        heroActor = new ClickableActor(assets.batchPool, new Skeleton(data.getSkeletonData()), new AnimationState(data));
        // The model shows the wands as playerData has them (a hidden courage wand stays hidden),
        // like the other hero views.
        GameUtil.applyCourageState(heroActor.getModel(), profile.playerData.isCourageWandVisible(), profile.playerData.isCourageActive());

        // Loops idle on track 0; refresh later switches this track between idle and weak depending
        // on the remaining rest time.
        heroActor.getScene().setAnimation(0, "idle", true);
        heroActor.setOffset(52, 70);
        heroActor.addListener(buttonListener);
        GameUtil.applySkillBadge(heroActor.getModel());
        add(heroActor).size(110, 150).padLeft(40).center().padBottom(50);

        // right
        Table right = new Table();
        // The stats column has name and level on its first row, then an HP row and a damage row,
        // each spanning both columns.
        right.add(nameLabel = new Label(GameUtil.getUserName(), assets.getLabelStyle())).padLeft(65);
        nameLabel.setFontScale(0.9f);
        right.add(levelLabel = new Label(GameUtil.getFormattedText("tip_lv", profile.playerData.swordsman.getLevel()), assets.getLabelStyle())).padLeft(8)
                .expandX().left();
        levelLabel.setFontScale(0.9f);

        right.row();
        Drawable hpIconDrawable = skin.getDrawable("hp");
        // The [#rrggbb]...[] wrapper is libGDX color markup around the localized title, shown in
        // color when the font has markup enabled.
        right.add(hpStat = new StatRow(hpIconDrawable, "[#f63f4d]" + GameUtil.getText("text_hp") + "[]", "10000", "12000")).expandX()
                .fillX().padTop(10).colspan(2);

        right.row();
        Drawable dmgIconDrawable = skin.getDrawable("sword_icon");
        right.add(dmgStat = new StatRow(dmgIconDrawable, "[#f5c505]" + GameUtil.getText("text_dmg") + "[]", "10000", "12000")).expandX()
                .fillX().padTop(10).colspan(2);

        add(right).expandY().fillY().width(590).padLeft(50).padTop(5);

        // level up button

        add(levelUpButton = new LevelUpButton()).size(220, 120).center().expand();

        // Replaces the coin drawable set in the LevelUpButton constructor with scoin.
        levelUpButton.coinIcon.setDrawable(skin.getDrawable("scoin"));
        levelUpButton.addListener(buttonListener);
    }

    /**
     * Fade out the current fading actor if present
     */
    public void fadeOutActor() {
        // Cancels pending actions, then fades over 0.5 s and removes the actor from its parent.
        // The field is cleared at once, so a second call does nothing while the fade still
        // completes.
        if (fadingActor != null) {
            fadingActor.clearActions();
            fadingActor.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            fadingActor = null;
        }
    }

    /**
     * Hide the coin popup if visible
     */
    public void hideCoinPopup() {
        // Clearing actions also cancels the pending fade and the event post queued by
        // showCoinPopup; the popup stays attached and is reused on the next show.
        if (coinPopup != null) {
            coinPopup.clearActions();
            coinPopup.setVisible(false);
        }
    }

    /**
     * Refresh the displayed hero stats and state
     */
    public void refresh() {
        // Works from the configs for the current level and the next one. When next is null, the
        // next-value labels and the level-up cost show the max text instead of numbers.
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.getInjector().getInstance(StageStats.class);
        BattleState state = ServiceLocator.getInjector().getInstance(BattleState.class);

        int currentLevel = profile.playerData.swordsman.getLevel();
        int nextLevel = currentLevel + 1;

        TowerConfigs.TowerLevel current = stageStats.getRewardFor(currentLevel);
        TowerConfigs.TowerLevel next = stageStats.getRewardFor(nextLevel);

        nameLabel.setText(GameUtil.getUserName());
        // Outside foreignLand the rest toggle and its label are shown; inside it, only the
        // prestige button is.
        statusLabel.setVisible(!profile.playerData.foreignLand);
        toggleButton.setVisible(!profile.playerData.foreignLand);
        prestigeButton.setVisible(profile.playerData.foreignLand);
        // Rebuilds the model and animation state only when the role id changes. Courage state and
        // the idle loop are then reapplied, since the new Skeleton and AnimationState start
        // without them.
        if (current.roleId != shownLevel) {
            shownLevel = current.roleId;
            AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(current.roleId);
            HeroRepository heroRepository = ServiceLocator.getInjector().getInstance(HeroRepository.class);
            AnimationStateData data = heroRepository.getSkeleton(avatar.skeleton);
            heroActor.setModel(new Skeleton(data.getSkeletonData()));
            heroActor.setScene(new AnimationState(data));
            GameUtil.applyCourageState(heroActor.getModel(), profile.playerData.isCourageWandVisible(), profile.playerData.isCourageActive());

            heroActor.getScene().setAnimation(0, "idle", true);
        }
        GameUtil.applySkillBadge(heroActor.getModel());

        String maxText = GameUtil.getText("text_max");
        GameSession session = ServiceLocator.getInjector().getInstance(GameSession.class);
        // Current HP is scaled by 1 plus luckBonus plus hitTimer, and damage by 1 plus totalBonus,
        // truncated to long. For example, hp 1000 with luckBonus 0.2 and hitTimer 0.1 gives 1300.
        // The next-level values below use only luckBonus and totalBonus.
        long HP = (long) (current.hp * (1 + session.luckBonus + state.hitTimer));
        long DMG = (long) (current.damage * (1 + session.totalBonus));
        int restTime = profile.playerData.swordsman.getRestTime();
        AnimationState.TrackEntry cur = heroActor.getScene().getCurrent(0);
        // While resting, the toggle shows the remaining time as mm:ss (125 s becomes 2 and 5,
        // shown as 02:05). It is also disabled and unchecked, drawn with the empty drawable, and
        // the hero plays the weak loop.
        if (restTime > 0) {
            int min = restTime / 60;
            int sec = restTime % 60;
            toggleButton.setText(String.format("%02d:%02d", min, sec));
            toggleButton.getStyle().up = toggleEmptyDrawable;
            toggleButton.setDisabled(true);
            toggleButton.setChecked(false);
            statusLabel.setText(GameUtil.getText("tip_swordman_resting"));

            // Switches only when another animation is playing, so repeated refreshes don't restart
            // the loop; a null track or animation leaves it unchanged.
            if (cur != null && cur.getAnimation() != null && !"weak".equals(cur.getAnimation().getName())) {
                heroActor.getScene().setAnimation(0, "weak", true);
            }
        } else {
            // Checked means the hero is in battle, that is, not resting.
            toggleButton.setChecked(!profile.playerData.swordsman.isResting());
            toggleButton.setDisabled(false);
            toggleButton.getStyle().up = toggleOffDrawable;
            toggleButton.setText("");
            statusLabel.setText(GameUtil.getText("tip_swordman_join_battle"));

            if (cur != null && cur.getAnimation() != null && !"idle".equals(cur.getAnimation().getName())) {
                heroActor.getScene().setAnimation(0, "idle", true);
            }
        }

        hpStat.setValues(GameUtil.formatNumberShort(HP), next == null ? maxText
                : GameUtil.formatNumberShort((long) (next.hp * (1 + session.luckBonus))));
        dmgStat.setValues(GameUtil.formatNumberShort(DMG), next == null ? maxText
                : GameUtil.formatNumberShort((long) (next.damage * (1 + session.totalBonus))));

        levelLabel.setText(GameUtil.getFormattedText("tip_lv", currentLevel));

        // State 0 needs three things: a next level, foreignLand, and at least levelupCost coins.
        // With cost 500 and 499 coins the state is 1. In every other case it is 1, and the label
        // shows either the max text at the top level or the cost.
        if (next != null && profile.playerData.foreignLand) {
            long cost = current.levelupCost;
            levelUpButton.setCost(cost);
            levelUpButton.setState(profile.playerData.getCoin() < cost ? 1 : 0);
        } else {
            levelUpButton.setState(1);
            if (next == null) levelUpButton.setCostText(GameUtil.getText("text_max"));
            else levelUpButton.setCost(current.levelupCost);
        }
    }

    /**
     * One stat line: a 38 px icon, then a background strip with the colored title, the current
     * value, the icon_next_lv image and the next value. The trailing expanding empty cell keeps
     * the content packed to the left. setValues changes only the two value labels.
     */
    private class StatRow extends Table {
        Label titleLabel;
        Label currentValueLabel;
        Label nextValueLabel;

        public StatRow(Drawable iconDrawable, String title, String currentValue, String nextValue) {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();

            add(new Image(iconDrawable, Scaling.fit)).size(38).center();
            Table r2 = new Table();
            r2.defaults().space(6);
            Drawable bgDrawable = skin.newDrawable("hpdmg_bg");
            UiUtils.prepareDrawable(bgDrawable);
            r2.setBackground(bgDrawable);
            r2.add(titleLabel = new Label(title, assets.getLabelStyle())).padLeft(25).center().padRight(10).width(50);
            // Alignment 1 is Align.center.
            titleLabel.setAlignment(1);
            r2.add(currentValueLabel = new Label(currentValue, assets.getLabelStyle())).width(110);

            currentValueLabel.setFontScale(0.8f);
            currentValueLabel.setAlignment(1);
            Drawable nextdraw= skin.getDrawable("icon_next_lv");
            r2.add(new Image(nextdraw)).pad(2).padBottom(-2);
            r2.add(nextValueLabel = new Label(nextValue, assets.getLabelStyle())).width(110);
            nextValueLabel.setFontScale(0.8f);
            nextValueLabel.setAlignment(1);
            r2.add().expandX();
            add(r2).padLeft(10).expand().fill();
        }

        /**
         * Set values for this stat row
         */
        public void setValues(String curValue, String nextValue) {
            currentValueLabel.setText(curValue);
            nextValueLabel.setText(nextValue);
        }
    }

    @Override
    public void layout() {
        super.layout();

    }

    /**
     * Level-up button with three states set through setState: 0 shows the normal background with
     * cost, 1 a gray background and locked, 2 a golden background with only the prestige text.
     * locked only blocks the press-scale listener; the card's buttonListener still receives clicks
     * in each state and acts on getState.
     */
    private class LevelUpButton extends Table implements Touchable2 {
        boolean locked;
        int state;
        Drawable upBackground;
        Drawable disabledBackground;
        Drawable readyBackground;

        Label levelUpLabel;
        Image coinIcon;
        Label costLabel;
        Label prestigeLabel;

        public LevelUpButton() {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable btnLvUpDrawable = skin.newDrawable("btn_lv_up");
            UiUtils.prepareDrawable(btnLvUpDrawable);
            this.upBackground = btnLvUpDrawable;
            Drawable btnBgGrayDrawable = skin.newDrawable("btn_bg_gray");
            UiUtils.prepareDrawable(btnBgGrayDrawable);
            this.disabledBackground = btnBgGrayDrawable;
            Drawable btnBgGoldDrawable = skin.newDrawable("btn_bg_golden");
            UiUtils.prepareDrawable(btnBgGoldDrawable);
            this.readyBackground = btnBgGoldDrawable;
            setBackground(upBackground);
            pad(5);

            add(levelUpLabel = new Label(GameUtil.getText("text_levelup"), assets.getLabelStyle())).expandX()
                    .center().colspan(2);
            levelUpLabel.setFontScale(1.0f);
            levelUpLabel.setTouchable(Touchable.disabled);
            levelUpLabel.setColor(Color.valueOf("fbd93c"));

            row().padTop(10);
            add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(27).padLeft(10);
            add(costLabel = new Label("1000000",
                    new Label.LabelStyle(assets.getMainFont(), Color.WHITE)))
                    .left().width(140);

            costLabel.setFontScale(0.8f);
            costLabel.setAlignment(Align.center);
            costLabel.setTouchable(Touchable.disabled);
            // prestigeLabel is added outside the table cells, so layout centers it by hand; it is
            // visible only in state 2.
            prestigeLabel = new Label(GameUtil.getText("text_prestige"), assets.getLabelStyle());
            prestigeLabel.setAlignment(Align.center);
            prestigeLabel.setVisible(false);
            addActor(prestigeLabel);

            // Transform must be enabled for the scale set in touchDown to affect how this group is
            // drawn.
            setTransform(true);
            UiUtils.registerTouchable(this);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // A locked button skips the shrink feedback; returning false means this
                    // listener gets no touchUp for that touch.
                    if (locked) return false;
                    // Shrinks to 90% around the center while pressed; touchUp restores full size.
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        private void updateBackground() {
            // Any state other than 0, 1 or 2 leaves the visibility and background as they were.
            switch (state) {
                case 0:
                    locked = false;
                    levelUpLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    costLabel.setVisible(true);
                    prestigeLabel.setVisible(false);
                    setBackground(upBackground);
                    break;
                case 1:
                    locked = true;
                    levelUpLabel.setVisible(true);
                    coinIcon.setVisible(true);
                    costLabel.setVisible(true);
                    prestigeLabel.setVisible(false);
                    setBackground(disabledBackground);
                    break;
                case 2:
                    locked = false;
                    levelUpLabel.setVisible(false);
                    coinIcon.setVisible(false);
                    costLabel.setVisible(false);
                    prestigeLabel.setVisible(true);
                    setBackground(readyBackground);
                    break;
            }
        }

        /**
         * Set the cost displayed on the button
         */
        public void setCost(long amount) {
            costLabel.setText(GameUtil.formatNumberShort(amount));
        }

        /**
         * Set button state 0: ready, 1: disabled, 2: prestige
         */
        public void setState(int newState) {
            // Skips redundant updates. The field starts at 0, which matches the upBackground set
            // in the constructor, so setState(0) on a new button changes nothing.
            if (this.state == newState) return;
            this.state = newState;
            updateBackground();
        }

        /**
         * Get current button state
         */
        public int getState() {
            return state;
        }

        @Override
        public void layout() {
            super.layout();
            // Centers the manually added prestigeLabel after the table has laid out its cells.
            prestigeLabel.setPosition((getWidth() - prestigeLabel.getWidth()) / 2, (getHeight() - prestigeLabel.getHeight()) / 2);
        }

        /**
         * Set custom cost text on the button
         */
        public void setCostText(String text) {
            costLabel.setText(text);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getHitBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int index) {
            // Returns false for every touch; presses are handled by the ClickListeners attached to
            // this button.
            return false;
        }
    }

    // --- interaction logic ---
    private ClickListener buttonListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Dispatches on the actor the listener is attached to, compared by reference. The coin
            // popup branch also tests for null because coinPopup is created only when first shown.
            Actor button = event.getListenerActor();
            if (button == levelUpButton) {
                int state = levelUpButton.getState();
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                StageStats stageStats = ServiceLocator.getInjector().getInstance(StageStats.class);
                int level = profile.playerData.swordsman.getLevel();
                switch (state) {
                    case 0:
                        // State 0 acts only below getMaxStage. If tryUnlockHero(1) returns true,
                        // lvup plays once and idle is queued after 0.5 s. The coin popup then
                        // shows when the total reward is positive and affordable, and is hidden
                        // otherwise.
                        if (level < stageStats.getMaxStage()) {
                            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                            if (GameUtil.tryUnlockHero(1)) {
                                heroActor.getScene().setAnimation(0, "lvup", false);
                                heroActor.getScene().addAnimation(0, "idle", true, 0.5f);
                                long reward = stageStats.getTotalReward();
                                if (reward > 0 && profile.playerData.getCoin() >= reward) {
                                    showCoinPopup(reward);
                                } else {
                                    hideCoinPopup();
                                }
                            }
                        }
                        break;
                    case 1:
                        // A locked button (too few silver coins) offers the silver coin purchase
                        // while a next level exists and the shop is on.
                        TowerConfigs.TowerLevel reward = stageStats.getRewardFor(level + 1);
                        if (reward != null) {
                            if (GameConfig.musicEnabled && profile.playerData.foreignLand) {
                                GameScreen screen = ServiceLocator.getInjector().getInstance(GameScreen.class);
                                screen.owner.getDialogs().showSilverCoinPurchase();
                            }
                        }
                        break;

                    // State 2 opens the same prestige dialog as the separate prestigeButton.
                    case 2:
                        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                        panel.getOwner().getPopups().showPrestigeDialog();
                        break;
                }
            } else if (button == coinPopup && coinPopup != null) {
                ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                StageStats stageStats = ServiceLocator.getInjector().getInstance(StageStats.class);
                // The popup path calls tryUnlockHero(10), matching its "+10" title, then reshows
                // or hides the popup using the same reward test as state 0.
                if (GameUtil.tryUnlockHero(10)) {
                    heroActor.getScene().setAnimation(0, "lvup", false);
                    heroActor.getScene().addAnimation(0, "idle", true, 0.5f);

                    long reward = stageStats.getTotalReward();
                    PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                    if (reward > 0 && profile.playerData.getCoin() >= reward) {
                        showCoinPopup(reward);
                    } else {
                        hideCoinPopup();
                    }
                }
            } else if (button == heroActor) {
                // Fades out fadingActor, if any, before opening the hero stat panel.
                fadeOutActor();
                GameScreen screen = ServiceLocator.getInjector().getInstance(GameScreen.class);
                screen.owner.getDialogs().showHeroStatPanel();
            }else  if (button == toggleButton) {
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);

                ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                int restTime = profile.playerData.swordsman.getRestTime();
                // Ending the rest early costs restTime/60 + 1 pink diamonds: 125 s costs 3 and 59
                // s costs 1. r is handed to showAlert; when it runs, it either spends the
                // diamonds, clears the rest time and refreshes, or shows the diamond shortage
                // popup.
                if (restTime > 0) {
                    final int price = restTime / 60 + 1;
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (profile.playerData.spendPinkDiamond(price, 7)) {
                                profile.playerData.swordsman.setRestTime(0);
                                refresh();
                            }else {
                                panel.getOwner().getPopups().showDiamondShortage();
                            }
                        }
                    };
                    panel.getOwner().getPopups().showAlert(
                            GameUtil.getFormattedText("tip_revive_swordman", price) , r);
                } else {
                    // With no rest timer running, the toggle flips the resting flag and refresh
                    // updates the checked state and labels.
                    PlayerState ps = profile.playerData.swordsman;
                    ps.setResting(!ps.isResting());
                    refresh();
                }
            } else if (button == prestigeButton) {
                ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();
                panel.getOwner().getPopups().showPrestigeDialog();
            } 
            

        }
    };
    /**
     * Show a temporary coin popup for the reward
     */
    private void showCoinPopup(long amount) {
        // Created on the first call and reused afterwards; it is placed 250 px left of the
        // level-up button's position at creation time.
        if (coinPopup == null) {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            coinPopup = new UpgradeButton();
            coinPopup.setIcon(skin.getDrawable("scoin"));
            coinPopup.setTitle(GameUtil.getText("text_levelup") + " +10");
            coinPopup.setSize(220, 120);
            coinPopup.setYellowBackground();
            coinPopup.setPosition(levelUpButton.getX() - 250, levelUpButton.getY());
            coinPopup.addListener(buttonListener);

            addActor(coinPopup);
        }
        // Each call restarts the cycle: fully opaque, a 2 s hold, a 1 s pow2In fade, hide, then
        // event 1033 is posted. The same event is also posted right after the amount text is set.
        coinPopup.clearActions();
        coinPopup.setVisible(true);
        coinPopup.addAction(Actions.sequence(Actions.alpha(1f), Actions.delay(2.0f),Actions.fadeOut(1f, Interpolation.pow2In),Actions.hide(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1033, coinPopup);
                    }
                })));
        coinPopup.setCoinText(GameUtil.formatNumberShort(amount));
        ServiceLocator.getInjector().getInstance(EventBus.class).post(1033, coinPopup);
    }
}
