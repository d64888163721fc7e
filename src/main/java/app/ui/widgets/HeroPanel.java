/*
 * Builds and keeps up to date a hero summary panel. It holds a Spine hero figure, the player name
 * and level, up to four contract icons and a badge, HP and damage rows with current and next-level
 * values, and a level-up button with three states. buildUi creates every widget from services
 * obtained through ServiceLocator. refresh then reads the player profile, stage stats and battle
 * multipliers and writes them into those widgets, so the widgets keep their constructor text until
 * the first refresh. A single shared click listener handles taps on the button, the popup, the
 * figure and the badge, dispatching on the tapped actor. The layout overrides place actors that
 * were added outside table cells.
 */
package app.ui.widgets;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.GemPowerManager;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.ui.ScaleTextButton;
import app.util.UiUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.EventBus;
import di.ServiceLocator;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;
import ui.touch.Touchable2;
import ui.touch.TouchImage;
import ui.touch.TouchTextButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

public class HeroPanel extends Table {
    /**
     * Spine figure whose skeleton and animation state are replaced in refresh whenever the avatar
     * resource changes; tapping it opens the hero stats screen.
     */
    ClickableActor heroActor;
    Label levelLabel;
    Label titleLabel;
    StatRow hpStat;
    StatRow dmgStat;
    LevelUpButton levelUpButton;
    /**
     * Stays null until showLevelUpPopup first runs, which is why both the click dispatch and
     * hideLevelUpPopup test for null.
     */
    UpgradeButton coinPopup;
    /**
     * Non-null only while a tip is considered shown; hideTip clears it at once even though the old
     * label is still fading out.
     */
    TalkLabel tipLabel;
    Label passLabel;
    Table rockTable;
    Image badgeImage;
    public ScaleTextButton prestigeButton;
    /**
     * Resource id of the avatar whose skeleton is loaded into heroActor; refresh compares against
     * it so the skeleton is rebuilt only when the id actually changes.
     */
    int stage;
    /**
     * Reused on every refresh and cleared first; it can receive at most four ids (top, middle,
     * bottom, assistant), matching the four rock images in the title row.
     */
    IntArray rockIds = new IntArray();


    /**
     * Java runs field initializers, including mainClickListener, rockClickListener and rockIds,
     * before this body, so buildUi can attach the listeners without them being null.
     */
    public HeroPanel() {
        pad(10f);
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();
        Drawable background = skin.getDrawable("hero_info_bg");
        UiUtils.prepareDrawable(background);
        setBackground(background);
        // Added with addActor rather than as a cell, so the shadow stays at a fixed position under
        // the figure and takes no part in the table layout.
        Image img = new Image(skin.getDrawable("Alviss_shadow"));
        img.pack();
        img.setPosition(76, 58);
        addActor(img);
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        HeroRepository repository = ServiceLocator.getContainer().getInstance(HeroRepository.class);
        // The first avatar comes from the hero level's resource id only; refresh also considers
        // the dress, so the first refresh rebuilds the skeleton when a dress is worn.
        PetTable.PetLevel level = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(level.resId);
        stage = level.resId;
        AnimationStateData skeletonData = repository.getSkeleton(avatar.skeleton);
        heroActor = new ClickableActor(fontAssets.batchPool,
                new Skeleton(skeletonData.getSkeletonData()),
                new AnimationState(skeletonData));
        // refresh reapplies these flags on every call, taking the wand flag from
        // isCourageWandVisible instead.
        GameUtil.applyHeroFlags(heroActor.getModel(),
                profile.playerData.isCourageWand(),
                profile.playerData.isCourageActive());
        heroActor.getScene().setAnimation(0, "idle", true);
        heroActor.setOffset(52, 70);
        heroActor.addListener(mainClickListener);
        // First cell of the panel's single row; the row order is hero figure, info content table,
        // then level-up button.
        add(heroActor).size(110, 150).padLeft(40).center().padBottom(40);
        Drawable btnBg = skin.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(btnBg);
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(btnBg, null, null, fontAssets.getMainFont());
        // The override consumes the touch when the pointer equals 22 and unregistering
        // levelUpButton reports true; every other touch goes to the default TouchTextButton
        // handling.
        prestigeButton = new TouchTextButton(GameUtil.getLocalizedText("text_prestige"), style) {
            @Override
            public boolean onTouch(InputEvent event, int pointer) {
                if (pointer == 22 && ActorUnregistrar.unregisterActor(levelUpButton)) {
                    return true;
                }
                return super.onTouch(event, pointer);
            }
        };
        // Positioned by hand because it is a free actor; setClip(false) below keeps the table from
        // clipping children to its bounds.
        prestigeButton.setSize(120, 40);
        prestigeButton.setPosition(50, 12);
        prestigeButton.getLabel().setFontScale(0.8f);
        prestigeButton.addListener(mainClickListener);
        addActor(prestigeButton);
        setClip(false);
        // Right info panel
        Table contentTable = new Table();
        rockTable = new Table();
        rockTable.defaults().padLeft(5).padRight(5);
        // Title row
        rockTable.add(titleLabel = new Label(GameUtil.getUserName(), fontAssets.getLabelStyle()));
        titleLabel.setFontScale(0.9f);
        // refresh overwrites this text with the formatted "tip_lv" string.
        rockTable.add(levelLabel = new Label("Lv.22", fontAssets.getLabelStyle())).padLeft(10).padRight(5);
        levelLabel.setFontScale(0.9f);
        rockTable.left();
        // Each rock image starts with a generic drawable; refresh sets its real icon and the
        // PetInfo user object that rockClickListener reads.
        for (int i = 0; i < 4; i++) {
            Image rockImage = new TouchImage(skin.getDrawable("contract_rock"), Scaling.fit);
            rockImage.addListener(rockClickListener);
            rockTable.add(rockImage);
        }
        // The badge sits in cell 6 of rockTable; refresh decides whether it is visible and which
        // drawable it uses.
        rockTable.add(badgeImage = new Image(skin.getDrawable("badge_courage_cn"))).padLeft(10);
        badgeImage.addListener(mainClickListener);
        contentTable.add(rockTable).left().padLeft(10).expandX().fillX();
        contentTable.row();
        // Stats rows
        contentTable.add(hpStat = new StatRow(skin.getDrawable("hp"),
                        "[#f63f4d]" + GameUtil.getLocalizedText("text_hp") + "[]",
                        "10000", "12000"))
                .expandX().fillX().padTop(10);
        contentTable.row();
        contentTable.add(dmgStat = new StatRow(skin.getDrawable("sword_icon"),
                "[#f5c505]" + GameUtil.getLocalizedText("text_dmg") + "[]", "10000", "12000")).expandX().fillX().padTop(10);
        // The info column has a fixed width of 590 and fills the panel's height.
        add(contentTable).expandY().fillY().width(590).padLeft(50);
        // Level up button panel
        add(levelUpButton = new LevelUpButton()).size(220, 120).center().expand();
        levelUpButton.addListener(mainClickListener);
        // Pass chapter label
        passLabel = new Label("Pass 6-4 to Reincarnation", fontAssets.getLabelStyle());
        passLabel.setFontScale(0.8f);
        passLabel.pack();
        addActor(passLabel);
    }

    /**
     * Clearing actions first stops a running fade-in from competing with the fade-out. The label
     * removes itself after 0.5 s, while the field is nulled at once so the next showTip builds a
     * fresh label.
     */
    public void hideTip() {
        if (tipLabel != null) {
            tipLabel.clearActions();
            tipLabel.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
            tipLabel = null;
        }
    }
    /**
     * Creates the label at most once per shown tip, but every call restarts the fade-in from alpha
     * 0, even when the label already exists.
     */
    public void showTip() {
        if (tipLabel == null) {
            tipLabel = new TalkLabel(GameUtil.getLocalizedText("tip_tap_me_hero_data"));
            tipLabel.setFontScale(0.8f);
            tipLabel.pack();
            tipLabel.setPosition(140, 140);
            addActor(tipLabel);
        }
        tipLabel.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.5f)));

    }

    /**
     * Shared by levelUpButton, coinPopup, prestigeButton, heroActor and badgeImage; it dispatches
     * by identity on the actor the listener was attached to.
     */
    ClickListener mainClickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == levelUpButton) {
                // The state comes from the last refresh, so a click acts on what the button
                // currently shows.
                int state = levelUpButton.getState();
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                StageStats stageStats = ServiceLocator.getContainer().getInstance(StageStats.class);
                int heroLevel = profile.playerData.getHeroLevel();
                switch (state) {
                    case LevelUpButton.LEVEL_UP: {
                        // Buys one level only below the stage maximum, then refreshes the labels.
                        // It plays "lvup" once and queues looping "idle", which Spine starts 0.5 s
                        // after "lvup" begins.
                        if (heroLevel < stageStats.getMaxLevel()) {
                            GameUtil.tryBuySkillPoints(1);
                            refresh();
                            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                            heroActor.getScene().setAnimation(0, "lvup", false);
                            heroActor.getScene().addAnimation(0, "idle", true, 0.5f);
                            // After the upgrade, the popup appears only when the next reward cost
                            // is positive and affordable. With a cost of 5000, money of 8000 shows
                            // it and money of 3000 hides it; a cost of 0 also hides it.
                            long needMoney = stageStats.getNextReward();
                            if (needMoney > 0 && profile.playerData.getMoney() >= needMoney) {
                                showLevelUpPopup(needMoney);
                            } else {
                                hideLevelUpPopup();
                            }
                        }
                        break;
                    }
                    // This runs even though LevelUpButton's own press listener rejects touchDown
                    // while disabled, because mainClickListener is a separate listener on the same
                    // actor. The shortage popup opens only when a next level exists and both flags
                    // allow it.
                    case LevelUpButton.DISABLED: {
                        if (stageStats.getStageData(heroLevel + 1) != null
                                && GameConfig.musicEnabled && !profile.playerData.foreignLand) {
                            ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getPopups().showCoinShortage();
                        }
                        break;
                    }
                    // Plays a click and shows the overlay banner, gated on the cheatsEnabled flag.
                    case LevelUpButton.REINCARNATION: {
                        if (!GameConfig.cheatsEnabled) {
                            ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                            ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getOverlay().showBanner();
                        }
                        break;
                    }
                }
            } else if (actor == coinPopup && coinPopup != null) {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                StageStats stageStats = ServiceLocator.getContainer().getInstance(StageStats.class);
                if (GameUtil.tryBuySkillPoints(10)) {
                    refresh();
                    heroActor.getScene().setAnimation(0, "lvup", false);
                    heroActor.getScene().addAnimation(0, "idle", true, 0.5f);
                    long needMoney = stageStats.getNextReward();
                    PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                    if (needMoney > 0 && profile.playerData.getMoney() >= needMoney) {
                        showLevelUpPopup(needMoney);
                    } else {
                        hideLevelUpPopup();
                    }
                }
            } else if (actor == prestigeButton) {
                ServiceLocator.getContainer().getInstance(SoundPlayer2.class).playClick();
                ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getPopups().showPrestigePanel();
            } else if (actor == heroActor) {
                hideTip();
                ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getPopups().showHeroStatsScreen();
            } else if (actor == badgeImage) {
                PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                if (profile.playerData.isCourageWand()) {
                    ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getPopups()
                            .showCourageWandDialog2(!profile.playerData.isCourageActive(), false);
                }
            }
        }

    };
    /**
     * Clearing actions cancels any pending delay, fade, hide and event post, so a hidden popup
     * does not fire its end-of-sequence event later.
     */
    public void hideLevelUpPopup() {
        if (coinPopup != null) {
            coinPopup.clearActions();
            coinPopup.setVisible(false);
        }
    }

    /**
     * Casts the user object that refresh stored on the tapped rock image and opens the collect
     * popup for that pet.
     */
    ClickListener rockClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            PetTable2.PetInfo pet = (PetTable2.PetInfo) event.getListenerActor().getUserObject();
            ServiceLocator.getContainer().getInstance(GameScreen.class).owner.getPopups().showCollect(pet);
        }
    };

    /**
     * Reads every service fresh on each call and updates in this order: avatar and skeleton, stat
     * multipliers, stat labels, button state, contract icons and badge.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.getContainer().getInstance(StageStats.class);
        final PlayerData playerData = profile.playerData;
        boolean foreignLand = playerData.foreignLand;
        // In foreign land the displayed level comes from the swordsman, not from the hero level.
        int heroLevel = foreignLand ? playerData.swordsman.getLevel() : playerData.getHeroLevel();
        Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
        PetTable.PetLevel petLevel = profile.heroes.getLevel(heroLevel);
        // A null next entry means the hero is at the last level; the labels then show the "max"
        // text and the button falls into the foreign-land or reincarnation branch.
        PetTable.PetLevel nextPet = stageStats.getStageData(heroLevel + 1);
        ArtifactStateResolver stateResolver = ServiceLocator.getContainer().getInstance(ArtifactStateResolver.class);
        titleLabel.setText(GameUtil.getUserName());
        prestigeButton.setVisible(!profile.playerData.foreignLand);

        // Update stage if changed
        int stageId = petLevel.resId;
        // A non-zero dressId overrides the level's avatar with the dress's resource id.
        if (playerData.dressId != 0) {
            stageId = profile.dresses.getItem(playerData.dressId).resId;
        }
        // The skeleton is rebuilt only on a change, so an unchanged avatar keeps its running
        // animation, for example a "lvup" that was just started.
        if (stageId != stage) {
            stage = stageId;
            AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(stageId);
            AnimationStateData skeletonData = ServiceLocator.getContainer().getInstance(HeroRepository.class)
                            .getSkeleton(avatar.skeleton);
            heroActor.setModel(new Skeleton(skeletonData.getSkeletonData()));
            heroActor.setScene(new AnimationState(skeletonData));
            heroActor.getScene().setAnimation(0, "idle", true);
        }
        GameUtil.applyHeroFlags(heroActor.getModel(),
                playerData.isCourageWandVisible(),
                playerData.isCourageActive());

        String maxText = GameUtil.getLocalizedText("text_max");
        BattleState battleState = ServiceLocator.getContainer().getInstance(BattleState.class);
        GemPowerManager.GemPowerState gemPowerState = battleState.skillStats.getHeroState();
        boolean courage = playerData.isCourageWand();
        // The courage wand adds a flat bonus of 1 to the hp multiplier and 2 to the damage multiplier
        float hp = foreignLand ? battleState.heroStats.hpAdded + 1f +
                (courage ? 1f : 0f) + battleState.buffStats.heroHp :
                battleState.heroStats.hpAdded + 1f + gemPowerState.hp +
                            battleState.enemyStats.heroHpAdded +
                            (courage ? 1f : 0f)
                            + battleState.buffStats.heroHp;
        // Built the same way as hp, except the wand adds 2 and the gear percentage is included in
        // both branches. For example, dmgAdded 0.5 + 1 + wand 2 + gear 0.3 + buff 0 gives 3.8 in
        // foreign land.
        float damage = foreignLand ? battleState.heroStats.dmgAdded + 1f +
                (courage ? 2f : 0f)
                + battleState.gearStats.heroDmgPercent
                + battleState.buffStats.heroDmg :
                battleState.heroStats.dmgAdded + 1f + gemPowerState.damage + battleState.enemyStats.heroDmgAdded +
                (courage ? 2f : 0f)
                + battleState.gearStats.heroDmgPercent
                + battleState.buffStats.heroDmg;

        // The cast truncates toward zero: a base hp of 1000 with multiplier 2.8 gives 2800. When
        // there is no next level the next value is 0, but the label shows the max text instead.
        long myHp = (long) (petLevel.hp * hp);
        long nextHp = nextPet != null
                ? (long) (nextPet.hp * hp)
                : 0;
        long myDamage = (long) (petLevel.damage * damage);
        long nextDamage = nextPet != null
                ? (long) (nextPet.damage * damage)
                : 0;
        // Only the two value labels change; the StatRow label holding the stat name keeps its
        // construction text.
        hpStat.setValues(GameUtil.formatNumberShort(myHp),
                nextPet != null ? GameUtil.formatNumberShort(nextHp) : maxText);
        dmgStat.setValues(GameUtil.formatNumberShort(myDamage),
                nextPet != null ? GameUtil.formatNumberShort(nextDamage) : maxText);
        levelLabel.setText(GameUtil.getFormattedText("tip_lv", heroLevel));
        if (nextPet != null && !foreignLand) {
            // The level-up cost is discounted by the resolver fraction: 1000 × (1 − 0.2) = 800.
            // The button becomes LEVEL_UP when money is at least 800, otherwise DISABLED.
            long needMoney = (long) (petLevel.levelupMoney * (1 -
                    stateResolver.heroLevelupMoneyDecrease));
            levelUpButton.setAmount(needMoney);
            levelUpButton.setState(playerData.getMoney() >= needMoney ? LevelUpButton.LEVEL_UP : LevelUpButton.DISABLED);
            passLabel.setVisible(false);
        } else if (foreignLand) {
            // can't going further
            levelUpButton.setAmount(maxText);
            // In foreign land the button always shows max and stays disabled, whatever the level.
            levelUpButton.setState(LevelUpButton.DISABLED);
            passLabel.setVisible(false);
        } else {
            // The reincarnation count indexes the chapter table and is clamped to its last entry:
            // a count of 5 with a table of length 3 reads index 2.
            int mission4Level = profile.gameConfig.reincarnationChapter[Math.min(playerData.getReincarnationCount(),
                    profile.gameConfig.reincarnationChapter.length - 1)];
            levelUpButton.setAmount(maxText);
            // If the required chapter is complete the button turns gold for reincarnation.
            // Otherwise passLabel names the chapter; pack plus invalidateHierarchy make layout
            // recenter it at its new width.
            if (playerData.isResultComplete(mission4Level)) {
                levelUpButton.setState(LevelUpButton.REINCARNATION);
                passLabel.setVisible(false);
            } else {
                levelUpButton.setState(LevelUpButton.DISABLED);
                passLabel.setVisible(true);
                passLabel.setText(GameUtil.getFormattedText("tip_pass_chapter_reincarnation", mission4Level));
                passLabel.pack();
                invalidateHierarchy();
            }
        }
        // Rock ids shown next to the name
        rockIds.clear();
        // Top, middle and bottom slots are skipped when empty (0) or when hasFarming reports them.
        if (profile.playerData.top != 0 && !profile.playerData.hasFarming(profile.playerData.top)) {
            rockIds.add(profile.playerData.top);
        }
        if (profile.playerData.middle != 0 && !profile.playerData.hasFarming(profile.playerData.middle)) {
            rockIds.add(profile.playerData.middle);
        }
        if (profile.playerData.bottom != 0 && !profile.playerData.hasFarming(profile.playerData.bottom)) {
            rockIds.add(profile.playerData.bottom);
        }
        // The assistant is listed only when owned and set to battle, non-zero, and not already
        // among the slot ids.
        if (profile.playerData.hasAssistant && profile.playerData.assistantBattle) {
            if (profile.playerData.assistant != 0 && !rockIds.contains(profile.playerData.assistant)) {
                rockIds.add(profile.playerData.assistant);
            }
        }
        Array<Cell> cells = rockTable.getCells();
        // Rock images occupy cells 2 to 5, hence the offset. With two ids, cells 2 and 3 show
        // icons 30 wide and cells 4 and 5 collapse to zero width and padding, leaving no gap
        // before the badge.
        for (int i = 0; i < 4; i++) {
            Cell cell = cells.get(i + 2);
            Image image = (Image) cell.getActor();
            if (i < rockIds.size) {
                PetTable2.PetInfo petInfo = profile.pets.getPet(rockIds.get(i));
                image.setDrawable(skin.getDrawable(petInfo.contractIcon));
                image.setUserObject(petInfo);
                image.setVisible(true);
                cell.width(30).padLeft(5).padRight(5);
            } else {
                image.setVisible(false);
                cell.width(0).padLeft(0).padRight(0);
            }
        }
        // Needed so the new cell widths and paddings take effect in the next layout pass.
        rockTable.invalidateHierarchy();
        // Cell 6 holds the same actor as badgeImage.
        Image badge = (Image) cells.get(6).getActor();
        if (playerData.isCourageWand()) {
            badge.setVisible(true);
            // The drawable name itself comes from localized text, so each language can map to its
            // own badge image.
            boolean isRich = playerData.getDiamondDst(15, 0) > 0;
            badge.setDrawable(isRich
                    ? skin.getDrawable(GameUtil.getLocalizedText("img_badge_rich"))
                    : skin.getDrawable(GameUtil.getLocalizedText("img_badge_courage")));
        } else {
            badge.setVisible(false);
        }
    }

    /**
     * passLabel is not in a cell, so its position is recomputed after every layout. A button at x
     * 700 and width 220 with a label 180 wide gives x = 720, and the label sits 5 px below the
     * button.
     */
    @Override
    public void layout() {
        super.layout();
        float x, y;
        x = levelUpButton.getX() + (levelUpButton.getWidth() - passLabel.getWidth()) / 2;
        y = levelUpButton.getY() - passLabel.getHeight() - 5;
        passLabel.setPosition(x, y);
    }

    /**
     * The popup is created once, at 250 px left of the button's position at that moment; later
     * layouts do not move it. Each call restarts its sequence: fully opaque, hold for 2 s, fade
     * out over 1 s with pow2In, hide, then post event 1033 with the popup.
     */
    private void showLevelUpPopup(long levelLamount) {
        if (coinPopup == null) {
            Skin skin = ServiceLocator.getContainer().getInstance(FontAssets.class).getSkin();
            coinPopup = new UpgradeButton();
            coinPopup.setIcon(skin.getDrawable("coin"));
            coinPopup.setTitle(GameUtil.getLocalizedText("text_levelup") + " +" + 10);
            coinPopup.setSize(220, 120);
            coinPopup.setYellowBackground();

            coinPopup.setPosition(levelUpButton.getX() - 250, levelUpButton.getY());
            coinPopup.addListener(mainClickListener);
            addActor(coinPopup);
        }
        coinPopup.clearActions();
        coinPopup.setVisible(true);
        coinPopup.addAction(Actions.sequence(Actions.alpha(1),
                Actions.delay(2),
                Actions.fadeOut(1, Interpolation.pow2In),
                Actions.hide(),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getContainer().getInstance(EventBus.class).post(1033, coinPopup);
            }
        })));
        // The amount is refreshed on every call, while the "+10" title matches the ten levels that
        // the popup's click buys.
        coinPopup.setCoinText(GameUtil.formatNumberShort(levelLamount));

        // The same event is also posted right away when the popup is shown, in addition to the
        // post at the end of the fade sequence.
        ServiceLocator.getContainer().getInstance(EventBus.class).post(1033, coinPopup);
    }

    /**
     * An icon cell followed by a background table holding three labels and a next-level arrow; the
     * trailing empty expandX cell pushes them to the left.
     */
    private class StatRow extends Table {
        Label currentLabel;
        Label nextLabel;
        Label upgradeLabel;

        public StatRow(Drawable icon, String current, String next, String upgrade) {
            FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Image image = new Image(icon, Scaling.fit);
            add(image).size(38).center();

            Table table = new Table();
            table.defaults().space(6);
            Drawable tableBg = skin.newDrawable("hpdmg_bg");
            UiUtils.prepareDrawable(tableBg);
            table.setBackground(tableBg);
            table.add(currentLabel = new Label(current, assets.getLabelStyle())).padLeft(25).center().padRight(10).width(50);
            currentLabel.setAlignment(Align.center);
            table.add(nextLabel = new Label(next, assets.getLabelStyle())).width(110);
            nextLabel.setFontScale(0.8f);
            nextLabel.setAlignment(Align.center);
            table.add(new Image(skin.getDrawable("icon_next_lv"))).pad(2).padBottom(-2);
            table.add(upgradeLabel = new Label(upgrade, assets.getLabelStyle())).width(110);
            upgradeLabel.setFontScale(0.8f);
            upgradeLabel.setAlignment(Align.center);
            table.add().expandX();
            add(table).padLeft(10).expand().fill();
        }

        /**
         * The current value goes into nextLabel and the next-level value into upgradeLabel;
         * currentLabel keeps the stat name.
         */
        public void setValues(String next, String upgrade) {
            nextLabel.setText(next);
            upgradeLabel.setText(upgrade);
        }
    }

    /**
     * A button with three visual states; applyState sets its background and which children are
     * visible, and a press listener adds a shrink effect.
     */
    private class LevelUpButton extends Table implements Touchable2 {
        static final int LEVEL_UP = 0;
        static final int DISABLED = 1;
        static final int REINCARNATION = 2;
        /**
         * Kept in sync by applyState, true only in DISABLED; touchDown reads it.
         */
        boolean disabled;
        /**
         * The default of 0 equals LEVEL_UP, which matches the constructor's gold-label look. The
         * first setState(LEVEL_UP) therefore returns early without leaving the button wrong.
         */
        int state;
        Drawable upBackground;
        Drawable lockedBackground;
        Drawable goldenBackground;
        Label levelUpLabel;
        Image coinImage;
        Label amountLabel;
        Label reincarnationLabel;

        public LevelUpButton() {
            FontAssets assets = ServiceLocator.getContainer().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            Drawable upBackground = skin.newDrawable("btn_lv_up");
            UiUtils.prepareDrawable(upBackground);
            this.upBackground = upBackground;
            Drawable lockedBackground = skin.newDrawable("btn_bg_gray");
            UiUtils.prepareDrawable(lockedBackground);
            this.lockedBackground = lockedBackground;
            Drawable goldenBackground = skin.newDrawable("btn_bg_golden");
            UiUtils.prepareDrawable(goldenBackground);
            this.goldenBackground = goldenBackground;
            setBackground(upBackground);
            pad(5);
            add(levelUpLabel = new Label(GameUtil.getLocalizedText("text_levelup"), assets.getLabelStyle()))
                    .expandX().center().colspan(2);
            levelUpLabel.setFontScale(1f);
            levelUpLabel.setTouchable(Touchable.disabled);
            levelUpLabel.setColor(Color.valueOf("fbd93c"));
            // The second row holds the coin icon and the cost amount.
            row().padTop(10);
            add(coinImage = new Image(skin.getDrawable("coin"), Scaling.fit)).size(27).padLeft(10);
            add(amountLabel = new Label("1000000", new Label.LabelStyle(assets.getMainFont(), Color.WHITE))).left().width(140);
            amountLabel.setFontScale(0.8f);
            amountLabel.setAlignment(Align.center);
            amountLabel.setTouchable(Touchable.disabled);
            // Added with addActor, so it floats over the center of the button; layout positions
            // it, and only REINCARNATION shows it.
            reincarnationLabel = new Label(GameUtil.getLocalizedText("text_reincarnation"), assets.getLabelStyle());
            reincarnationLabel.setAlignment(Align.center);
            reincarnationLabel.setVisible(false);
            addActor(reincarnationLabel);
            // scene2d groups ignore scale when drawing without transform, so this is what makes
            // the setScale press effect visible.
            setTransform(true);
            UiUtils.prepareTable(this);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false skips the shrink, and this listener then receives no
                    // touchUp; other listeners on the button still get the event.
                    if (disabled) {
                        return false;
                    }
                    // Centering the origin makes the 0.9 scale shrink the button around its middle
                    // instead of its corner.
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Restores full size on release, including when the pointer is released
                    // outside the button.
                    setScale(1f);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent ev, int pointer) {
            return false;
        }

        /**
         * LEVEL_UP and DISABLED show the same children and differ in background and the disabled
         * flag; REINCARNATION hides the cost row and shows only the centered label.
         */
        private void applyState() {
            switch (state) {
                case LEVEL_UP: {
                    disabled = false;
                    levelUpLabel.setVisible(true);
                    coinImage.setVisible(true);
                    amountLabel.setVisible(true);
                    reincarnationLabel.setVisible(false);

                    setBackground(upBackground);
                    break;
                }
                case DISABLED: {
                    disabled = true;
                    levelUpLabel.setVisible(true);
                    coinImage.setVisible(true);
                    amountLabel.setVisible(true);
                    reincarnationLabel.setVisible(false);

                    setBackground(lockedBackground);
                    break;
                }
                case REINCARNATION: {
                    disabled = false;
                    levelUpLabel.setVisible(false);
                    coinImage.setVisible(false);
                    amountLabel.setVisible(false);
                    reincarnationLabel. setVisible(true);

                    setBackground(goldenBackground);
                    break;
                }
            }
        }

        /**
         * Used for real costs; the String overload below writes the max text verbatim.
         */
        public void setAmount(long levelLamount) {
            amountLabel.setText(GameUtil.formatNumberShort(levelLamount));
        }

        public void setState(int state) {
            // applyState runs only when the state actually changes, so repeated refresh calls do
            // not reset backgrounds.
            if (this.state == state) {
                return;
            }
            this.state = state;
            applyState();
        }

        public int getState() {
            return state;
        }

        @Override
        public void layout() {
            // Centers the floating reincarnation label on the button after the cells are laid out,
            // for any button size.
            super.layout();
            reincarnationLabel.setPosition((getWidth() - reincarnationLabel.getWidth()) / 2,
                    (getHeight() - reincarnationLabel.getHeight()) / 2);
        }

        public void setAmount(String amount) {
            amountLabel.setText(amount);
        }
    }
}
