/*
 * Builds and drives an in-battle HUD as one scene2d Table. The left column holds the player
 * avatar, a level/currency table stacked over a hero stats panel, an HP bar, a mode toggle and the
 * hero upgrade button; the right column holds three pet slots. refreshAll sets avatars, frames,
 * icons and summon mode, then calls updateCurrency and updateUpgrades, while act reruns
 * updateUpgrades every 0.4 s. Each pass reads the player profile, battle state and ECS entities
 * through ServiceLocator and the static GameState card slots. Click listeners spend currency, post
 * MessageEvents and call refreshAll, and setBattleMode swaps which panels show according to the
 * persisted playerData.sbsEnabled flag.
 */
package app.ui.widgets;

import ecs.Entity;
import di.EventBus;
import di.ServiceLocator;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.HeroStateResolver;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import game.skill.effect.HpRatioSkill;
import app.reincarnation.GameHud;
import app.game.state.GameSession;
import game.skill.GameUtil;
import game.state.ActorFlags;
import game.state.HeroState;
import app.assets.EventRouter;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.ShopTable;
import app.data.table.TowerConfigs;
import app.components.HealthComponent;
import app.graphics.Shaders;
import ui.touch.PressableButton;
import ui.touch.Touchable2;
import app.util.UiUtils;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import com.kusoman.game.core.mappers.HealthMapper;

/**
 * 自定义战斗HUD控件。
 * 展示玩家状态、升级、金币/钻石、三龙卡、英雄HP/SP等界面信息。
 */
public class BattleHud extends Table {

    // ── 标签 ──
    Label levelLabel;          // Lv.10
    Label coinLabel;           // 10000
    Label diamondLabel;        // 10000
    /**
     * Not placed in a table cell: buildUi adds it with addActor at a fixed position, so layout
     * never moves it.
     */
    Label hpLabel;             // HP: 185521

    // ── Image ──
    Image coinIcon;            // coin/scoin
    /**
     * refreshAll switches this between "diamond" and "diamond_pink" according to
     * playerData.foreignLand, matching the balance that updateCurrency shows.
     */
    Image diamondIcon;         // diamond/diamond_pink

    // ── 控件 ──
    PlayerAvatar playerAvatar; // 左上角玩家头像按钮
    UpgradeButton upgradeButton; // 英雄升级/购买按钮
    PressableButton battleStatButton; // 战斗状态切换按钮

    /**
     * The constructor argument (1, 2, 3) is the slot index that PetStatsPanel, the revive/upgrade
     * listener and the summon popup use to pick a battle slot.
     */
    PetSlot redSlot;           // 红龙槽位
    PetSlot thunderSlot;       // 雷龙（中间）槽位
    PetSlot waterSlot;         // 水龙槽位

    // ── 进度条 ──
    ProgressBar hpBar;

    // ── 容器 ──
    Table currencyTable;       // 货币面板（金币+钻石）—— 与StatsPanel叠放
    StatsPanel statsPanel;     // 英雄属性面板（等级/HP/攻击）

    /**
     * Accumulates frame deltas in act and is reset to 0 once it passes 0.4 s, which throttles
     * updateUpgrades.
     */
    float actTimer;

    /** 点击监听器 - 玩家头像点击显示暂停对话框，升级按钮点击触发解锁/购买 */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listenerActor = event.getListenerActor();
            if (listenerActor == playerAvatar) {
                PopupManager popupMgr = gameScreen.getGameScreen().getApp().getPopups();
                // The click sound plays only when a pause dialog object already exists, but
                // showDefaultPause is called either way.
                if (popupMgr.pauseDialog != null) {
                    ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
                }
                popupMgr.showDefaultPause();
                return;
            }
            // UpgradeButton's own touchDown only stops the press-scale effect when disabled; this
            // separate listener still receives the click, so the disabled flag is checked again
            // here.
            if (listenerActor == upgradeButton && !upgradeButton.isDisabled()) {
                PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                StageStats stageStats = ServiceLocator.getLocator().getInstance(StageStats.class);
                PlayerData data = profile.playerData;
                // Foreign-land mode unlocks the next hero step instead of buying skill points. It
                // acts only while the swordsman level is below stageStats.getMaxStage(), refreshes
                // only when tryUnlockHero reports success, and returns so the normal-land branch
                // never runs.
                if (data.foreignLand) {
                    int maxStage = stageStats.getMaxStage();
                    int swordsmanLevel = data.swordsman.getLevel();
                    if (swordsmanLevel < maxStage) {
                        ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
                        if (GameUtil.tryUnlockHero(1)) {
                            updateUpgrades();
                        }
                    }
                    return;
                }
                int maxLevel = stageStats.getMaxLevel();
                int heroLevel = data.getHeroLevel();
                // The result of tryBuySkillPoints is not read. The sound, the refresh and the
                // popup hide follow whenever the hero level is below getMaxLevel().
                if (heroLevel < maxLevel) {
                    GameUtil.tryBuySkillPoints(1);
                    ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
                    updateUpgrades();
                    if (gameScreen.getGameScreen().getApp().getHud().isPopupVisible()) {
                        gameScreen.getGameScreen().getApp().getHud().hidePopup();
                    }
                    // The hero level is read again after the purchase, so a click that takes the
                    // hero from level 4 to 5 sets flag 16 on that same click.
                    if (ServiceLocator.getLocator().getInstance(PlayerProfile.class).playerData.getHeroLevel() >= 5) {
                        BitFlags.addFlag(16);
                    }
                }
            }
        }
    };

    /**
     * The GameHud passed to the constructor. The listeners above and in PetSlot use it to reach
     * the app, its HUD and the summon popup; it is assigned before buildUi, so every listener
     * created there sees it.
     */
    GameHud gameScreen;

    public BattleHud(GameHud gameHud) {
        this.gameScreen = gameHud;
        buildUi();
    }

    /**
     * Creates every widget before the final setBattleMode call, because that call touches
     * currencyTable, statsPanel, all three slots and battleStatButton, and would fail on any of
     * them that is still null.
     */
    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        // ── 左侧玩家面板 ──
        Table leftPanel = new Table();
        // First row of the left panel: the 80 px avatar button, then the stats/currency stack
        // added a few lines below.
        leftPanel.add(playerAvatar = new PlayerAvatar()).size(80);
        playerAvatar.addListener(clickListener);
        playerAvatar.setShineVisible(false);

        // ── 货币面板 (与统计面板叠放) ──
        currencyTable = new Table();
        // Language code 3 selects the skin's label style; every other language uses the
        // system-font style.
        currencyTable.add(levelLabel = new Label("Lv.10", GameUtil.getLanguage() == 3 ? fontAssets.getLabelStyle() : fontAssets.getSysLabelStyle()))
                .colspan(2).left().expandX().padLeft(5);
        levelLabel.setFontScale(0.7f);
        currencyTable.row();
        currencyTable.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).size(20).padLeft(5);
        currencyTable.add(coinLabel = new Label("10000", fontAssets.getSysLabelStyle()))
                .expandX().left().padLeft(10).width(60);
        coinLabel.setFontScale(0.7f);
        currencyTable.row();
        currencyTable.add(diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(20).padLeft(5);
        currencyTable.add(diamondLabel = new Label("10000", fontAssets.getLabelStyle()))
                .expandX().left().padLeft(10).width(60);
        diamondLabel.setFontScale(0.7f);

        // ── 升级按钮 ──
        upgradeButton = new UpgradeButton();
        upgradeButton.addListener(clickListener);

        // ── 统计面板（英雄属性）──
        statsPanel = new StatsPanel();

        // ── 统计+货币重叠面板 ──
        Stack statsCurrencyStack = new Stack();
        statsCurrencyStack.add(statsPanel);
        statsCurrencyStack.add(currencyTable);

        // ── 布局 ──
        leftPanel.add(statsCurrencyStack).expandX().left().padLeft(4);
        leftPanel.row();

        // 血条
        hpBar = GameUtil.createProgressBar("hpbg", "hpbg_player");
        // Starting value only; updateUpgrades overwrites it with the main card's HP percentage or
        // 0.
        hpBar.setValue(80);
        leftPanel.add(hpBar).colspan(2).width(200).padTop(5);
        leftPanel.row();
        // 战斗状态按钮 + 升级按钮
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        battleStatButton = new PressableButton(skin.getDrawable("ic_battle_stat")) {
            @Override
            public boolean onTouch(InputEvent event, int keycode) {
                // Down/S acts as back only while a battle is active and no enemy ids remain.
                // Otherwise it returns false without calling super, so the base PressableButton
                // never sees these keys.
                if (keycode == Input.Keys.DPAD_DOWN || keycode == Input.Keys.S) {
                    BattleState bs = ServiceLocator.getLocator().getInstance(BattleState.class);
                    if (bs.active && bs.enemyIds.size == 0) {
                        ServiceLocator.getLocator().getInstance(GameScreen.class).owner.getHud().pressBack();
                        return true;
                    }
                    return false;
                }
                // Back, menu and escape always trigger the HUD's back action from this button.
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.MENU || keycode == Input.Keys.ESCAPE) {
                    ServiceLocator.getLocator().getInstance(GameScreen.class).owner.getHud().pressBack();
                    return true;
                }
                return super.onTouch(event, keycode);
            }
        };
        leftPanel.add(battleStatButton);
        leftPanel.add(upgradeButton).height(65).expandX().fillX().padRight(10);
        leftPanel.row();

        // 战斗状态切换按钮点击
        battleStatButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayerData data = profile.playerData;
                data.sbsEnabled = !data.sbsEnabled;
                setBattleMode(data.sbsEnabled);
            }
        });

        // 间隔占位
        leftPanel.add().colspan(2).expandY();

        // ── 右侧宠物卡槽 ──
        Table petSlots = new Table();
        // Each slot cell gets 5 px right padding and an equal share of the width through
        // expandX/fillX.
        petSlots.defaults().pad(0, 0, 0, 5).expandX().fillX();
        petSlots.add(redSlot = new PetSlot(1));
        redSlot.setAvatarDrawable(skin.getDrawable("avatar_dragon_red"));
        petSlots.add(thunderSlot = new PetSlot(2));
        thunderSlot.setAvatarDrawable(skin.getDrawable("avatar_dragon_thunder"));
        petSlots.add(waterSlot = new PetSlot(3));
        waterSlot.setAvatarDrawable(skin.getDrawable("avatar_dragon_water"));

        // ── 总布局 ──
        add(leftPanel).expandX().fillX().padLeft(15);
        add(petSlots).expandX().fillX();

        hpLabel = new Label("HP: 185521", new Label.LabelStyle(fontAssets.getSysFontSmall(), Color.WHITE));
        // 8 is libGDX Align.left, so the HP text grows to the right from the position set on the
        // next line.
        hpLabel.setAlignment(8);
        hpLabel.setPosition(25, 70);
        addActor(hpLabel);

        // Applies the saved mode once every widget exists, so the first frame already shows the
        // right panels and toggle icon.
        setBattleMode(profile.playerData.sbsEnabled);
    }

    /**
     * 切换战斗状态模式：显示/隐藏相应控件
     */
    public void setBattleMode(boolean battleMode) {
        Skin skin = ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin();
        currencyTable.setVisible(!battleMode);
        statsPanel.setVisible(battleMode);
        redSlot.setBattleMode(battleMode);
        thunderSlot.setBattleMode(battleMode);
        waterSlot.setBattleMode(battleMode);
        battleStatButton.getStyle().up = skin.getDrawable(battleMode ? "ic_battle_stat" : "ic_battle_fight");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actTimer += delta;
        if (actTimer > 0.4f) {
            actTimer = 0;
            updateUpgrades();
        }
    }

    public Rectangle getUpgradeBounds() {
        return UiUtils.getBounds(upgradeButton);
    }

    /**
     * Both pet accessors expose the middle slot's upgrade button only.
     */
    public Rectangle getPetBounds() {
        return UiUtils.getBounds(thunderSlot.upgradeButton);
    }

    public Actor getPetUpgradeActor() {
        return thunderSlot.upgradeButton;
    }

    public Actor getUpgradeButton() {
        return upgradeButton;
    }

    /** Flashes the player avatar along with the status bar's pulse. */
    public void flashBadge() {
        // clearActions first, so repeated calls restart the pulse instead of stacking tints:
        // yellow over 0.1 s, then back to white over 0.3 s.
        playerAvatar.clearActions();
        playerAvatar.addAction(Actions.sequence(Actions.color(Color.YELLOW, 0.1f), Actions.color(Color.WHITE, 0.3f)));
    }

    /**
     * 刷新所有宠物槽位和升级按钮数据
     */
    public void refreshAll() {
        // Full refresh: coin icon, summon mode, each slot's avatar and frame, the player avatar,
        // the upgrade icon and diamond icon, then updateCurrency and updateUpgrades for the
        // numbers.
        Skin skin = ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin();
        BattleState battleState = ServiceLocator.getLocator().getInstance(BattleState.class);
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        AvatarTable avatarTable = profile.resources;

        coinIcon.setDrawable(skin.getDrawable(
                profile.playerData.foreignLand ? "scoin" : "coin"));

        // Level type 102 turns all three slots into summon mode: the summon button shows and the
        // upgrade button is hidden.
        redSlot.setSummonMode(battleState.levelData.type == 102);
        thunderSlot.setSummonMode(battleState.levelData.type == 102);
        waterSlot.setSummonMode(battleState.levelData.type == 102);

        // 宠物1 (Slot 1)
        if (GameState.cardSlot11 != null && GameState.cardSlot11.id != -1) {
            HeroState hs1 = GameBindings.fxDefs.getHeroState(GameState.cardSlot11);
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(hs1.stats.resId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            redSlot.setAvatarDrawable(avatarDrawable);
            PetTable2.PetInfo petInfo = profile.pets.getPet(hs1.stats.petId);
            redSlot.setFrameLevel(petInfo.starLevel);
        } else if (battleState.selectedSlot == 1) {
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            redSlot.setAvatarDrawable(avatarDrawable);
            redSlot.setFrameLevel(5);
        } else {
            // force=true reapplies state 2 even when the slot is already in it, so the avatar
            // image is hidden again after being set elsewhere.
            redSlot.setState(2, true);  // 第2状态 = 空槽
        }

        // 宠物2 (Slot 2)
        if (GameState.cardSlot12 != null && GameState.cardSlot12.id != -1) {
            HeroState hs2 = GameBindings.fxDefs.getHeroState(GameState.cardSlot12);
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(hs2.stats.resId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            thunderSlot.setAvatarDrawable(avatarDrawable);
            PetTable2.PetInfo petInfo = profile.pets.getPet(hs2.stats.petId);
            thunderSlot.setFrameLevel(petInfo.starLevel);
        } else if (battleState.selectedSlot == 2) {
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            thunderSlot.setAvatarDrawable(avatarDrawable);
            thunderSlot.setFrameLevel(5);
        } else {
            thunderSlot.setState(2, true);
        }

        // 宠物3 (Slot 3)
        if (GameState.cardSlot13 != null && GameState.cardSlot13.id != -1) {
            HeroState hs3 = GameBindings.fxDefs.getHeroState(GameState.cardSlot13);
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(hs3.stats.resId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            waterSlot.setAvatarDrawable(avatarDrawable);
            PetTable2.PetInfo petInfo = profile.pets.getPet(hs3.stats.petId);
            waterSlot.setFrameLevel(petInfo.starLevel);
        } else if (battleState.selectedSlot == 3) {
            AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId);
            Drawable avatarDrawable = skin.getDrawable(avatarInfo.avatar);
            waterSlot.setAvatarDrawable(avatarDrawable);
            waterSlot.setFrameLevel(5);
        } else {
            waterSlot.setState(2, true);
        }

        // ── 玩家头像 + 升级按钮 ──
        BattleState battleState2 = ServiceLocator.getLocator().getInstance(BattleState.class);
        PlayerData playerData = profile.playerData;
        if (playerData.foreignLand) {
            if (battleState2.mode != 0) {
                ShopTable.ShopItem item = profile.dresses.getItem(battleState2.mode);
                AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(item.resId);
                playerAvatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            } else {
                PetTable.PetLevel heroLevel = profile.heroes.getLevel(playerData.swordsman.getLevel());
                AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(heroLevel.resId);
                playerAvatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            }
            // The upgrade cost icon and diamond icon follow the currency each land spends:
            // scoin/pink diamonds in foreign land, coin/diamonds otherwise.
            upgradeButton.setIcon(skin.getDrawable("scoin15"));
            diamondIcon.setDrawable(skin.getDrawable("diamond_pink"));
        } else {
            if (battleState2.mode != 0) {
                ShopTable.ShopItem item = profile.dresses.getItem(battleState2.mode);
                AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(item.resId);
                playerAvatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            } else {
                PetTable.PetLevel heroLevel = profile.heroes.getLevel(playerData.getHeroLevel());
                AvatarTable.AvatarInfo avatarInfo = avatarTable.getAvatar(heroLevel.resId);
                playerAvatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
            }
            upgradeButton.setIcon(skin.getDrawable("coin15"));
            diamondIcon.setDrawable(skin.getDrawable("diamond"));
        }

        // updateCurrency runs before updateUpgrades because refreshAll is also called right after
        // a purchase, and the balances must show the spent amount.
        updateCurrency();
        updateUpgrades();
    }

    /**
     * 更新货币显示（金币、钻石）
     */
    public void updateCurrency() {
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        // Foreign land shows the coin balance and normal land the money balance, the same split
        // updateUpgrades uses to decide whether a cost is affordable.
        long coin = data.foreignLand ? data.getCoin() : data.getMoney();
        coinLabel.setText(GameUtil.formatNumberShort(coin));

        long diamond = profile.playerData.foreignLand ?
                profile.playerData.getPinkDiamond() : profile.playerData.getDiamond();
        // Diamonds are printed in full with %d, while coins go through formatNumberShort.
        diamondLabel.setText(String.format("%d", diamond));
    }

    /**
     * 定时更新宠物槽位、英雄升级按钮等详细信息
     * 根据当前选中的宠物状态刷新各槽位显示
     */
    public void updateUpgrades() {
        // Money and coin are read once here, so every affordability check in this pass compares
        // against the same balances.
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        ArtifactStateResolver artifactState = ServiceLocator.getLocator().getInstance(ArtifactStateResolver.class);
        BattleState battleState = ServiceLocator.getLocator().getInstance(BattleState.class);
        StageStats stageStats = ServiceLocator.getLocator().getInstance(StageStats.class);
        Skin skin = ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin();
        long money = profile.playerData.getMoney();
        long coin = profile.playerData.getCoin();
        boolean isForeign = profile.playerData.foreignLand;

        // ── Slot 1 宠物详细信息 ──
        if (GameState.cardSlot11 != null && GameState.cardSlot11.id != -1) {
            // Live pet: HP and SP bars, the level text from spriteType, and an upgrade button that
            // shows the cost, the DPS gain and whether the next level exists and is affordable.
            HealthComponent healthComponent = HealthMapper.getHealth(GameState.cardSlot11);
            HeroState hs1 = GameBindings.fxDefs.getHeroState(GameState.cardSlot11);
            PetTable2.PetLevel petLevel = hs1.stats;
            PetTable2.PetInfo petInfo1 = profile.pets.getPet(petLevel.petId);
            PetTable2.PetLevel nextPetLevel;
            // The next level is looked up at the pet's counter + 1; null means the pet is at its
            // maximum level.
            nextPetLevel = stageStats.getStageLevel(petInfo1.petId, petInfo1.levelCounter.getValue() + 1);
            long levelUpCost;
            if (!isForeign) {
                // Normal land applies the artifact discount and truncates. For example, a cost of
                // 1000 with petLevelupMoneyDecrease 0.2 gives 800. Foreign land charges the full
                // cost in coin, the same amounts the upgrade listener later spends.
                levelUpCost = (long) (hs1.stats.levelUpCost * (1.0f - artifactState.petLevelupMoneyDecrease));
            } else {
                levelUpCost = hs1.stats.levelUpCost;
            }
            redSlot.setHpProgress(healthComponent.currentHp / healthComponent.maxHp * 100f);
            redSlot.setLevelText(hs1.spriteType);
            // The user object is set before setState, so a transition into state 0 sees this pet's
            // level. The listeners read the same object to know which pet to upgrade.
            redSlot.setUserObject(hs1.stats);
            redSlot.setState(0, false);
            redSlot.setSpProgress(battleState.getProgressPercent(hs1.skillId));
            redSlot.upgradeButton.setText(GameUtil.formatNumberShort(levelUpCost));
            // The button is highlighted when the next level has a different resId value,
            // which is the same field that picks the avatar in refreshAll.
            redSlot.upgradeButton.setHighlighted(nextPetLevel != null && nextPetLevel.resId != petLevel.resId);
            // setHighlighted must run before this call because setDisabled chooses between the
            // highlight and normal backgrounds from the highlighted flag; setHighlighted(false)
            // alone leaves the old background in place.
            redSlot.upgradeButton.setDisabled((isForeign ? coin : money) < levelUpCost || nextPetLevel == null);
            // Set on every pass, so it replaces whatever icon the state-0 transition in setState
            // chose.
            redSlot.upgradeButton.setIcon(skin.getDrawable(isForeign ? "scoin15" : "coin15"));
            redSlot.statsPanel.refresh();
            if (nextPetLevel != null) {
                long currentFireRate = petInfo1.getFireRate();
                long nextFireRate = petInfo1.getNextFireRate();
                // The description shows the fire-rate gain. For example, current 1200 and next
                // 1500 format as "300" inside tip_dps_added.
                redSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added",
                        GameUtil.formatNumberShort(nextFireRate - currentFireRate)));
                // The purple background marks a next level that carries a skill, but only when the
                // button is enabled and not already red for an avatar change.
                if (nextPetLevel.skillId != 0 && !redSlot.upgradeButton.isDisabled() &&
                        !redSlot.upgradeButton.isHighlighted()) {
                    redSlot.upgradeButton.showPressedBg();
                }
            } else {
                // At max level the cost text becomes "Max!". The button was already disabled above
                // because nextPetLevel is null.
                redSlot.upgradeButton.setText("Max!");
                redSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added", 0));
            }
        } else {
            if (battleState.selectedSlot == 1) {
                // The selected slot holds the swordsman, which is found by entity name. Its HP and
                // level are shown, and it is put in state 2, which disables the upgrade button on
                // entry. Its SP bar shows HpRatioSkill.hpRatio when that skill exists.
                Entity swordEntity = GameBindings.atlas.findEntity("tg_swordman");
                if (swordEntity == null || swordEntity.id == -1) {
                    redSlot.setHpProgress(0);
                } else {
                    HeroState swordHs = GameBindings.fxDefs.getHeroState(swordEntity);
                    HealthComponent healthComp = HealthMapper.getHealth(swordEntity);
                    redSlot.setHpProgress(healthComp.currentHp / healthComp.maxHp * 100f);
                    redSlot.setLevelText(swordHs.spriteType);
                    redSlot.setState(2, false);
                    HpRatioSkill hpRatioSkill = (HpRatioSkill) GameUtil.getComponent(swordEntity, HpRatioSkill.SKILL_ID);
                    if (hpRatioSkill != null) {
                        redSlot.setSpProgress(hpRatioSkill.hpRatio);
                    }
                }
            } else {
                // A slot with an assigned pet id but no live entity, in a level with waves,
                // becomes revivable. The button is re-enabled and given the yellow background on
                // every pass, because setDisabled(false) would otherwise restore the green or red
                // background.
                if (battleState.slot1Id != 0 && battleState.levelData.hasWaves()) {
                    redSlot.upgradeButton.setDisabled(false);
                    redSlot.upgradeButton.showActiveBg();
                    redSlot.setState(1, false);
                } else {
                    redSlot.setState(2, false);
                }
            }
            // Cleared in every non-live case, so avatarClickListener and the upgrade path ignore
            // this slot.
            redSlot.setUserObject(null);
        }

        // ── Slot 2 宠物详细信息 ──
        if (GameState.cardSlot12 != null && GameState.cardSlot12.id != -1) {
            HealthComponent healthComp = HealthMapper.getHealth(GameState.cardSlot12);
            HeroState hs2 = GameBindings.fxDefs.getHeroState(GameState.cardSlot12);
            PetTable2.PetLevel petLevel2 = hs2.stats;
            PetTable2.PetInfo petInfo2 = profile.pets.getPet(petLevel2.petId);
            PetTable2.PetLevel nextPetLevel2 = stageStats.getStageLevel(petInfo2.petId, petInfo2.levelCounter.getValue() + 1);
            long levelCost;
            if (!isForeign) {
                levelCost = (long) (hs2.stats.levelUpCost * (1.0f - artifactState.petLevelupMoneyDecrease));
            } else {
                levelCost = hs2.stats.levelUpCost;
            }
            thunderSlot.setHpProgress(healthComp.currentHp / healthComp.maxHp * 100f);
            thunderSlot.setLevelText(hs2.spriteType);
            thunderSlot.setUserObject(hs2.stats);
            thunderSlot.setState(0, false);
            thunderSlot.setSpProgress(battleState.getProgressPercent(hs2.skillId));
            thunderSlot.upgradeButton.setText(GameUtil.formatNumberShort(levelCost));
            thunderSlot.upgradeButton.setHighlighted(nextPetLevel2 != null && nextPetLevel2.resId != petLevel2.resId);
            thunderSlot.upgradeButton.setDisabled((isForeign ? coin : money) < levelCost || nextPetLevel2 == null);
            thunderSlot.upgradeButton.setIcon(skin.getDrawable(isForeign ? "scoin15" : "coin15"));
            thunderSlot.statsPanel.refresh();
            if (nextPetLevel2 != null) {
                long currentFireRate2 = petInfo2.getFireRate();
                long nextFireRate2 = petInfo2.getNextFireRate();
                thunderSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added",
                        GameUtil.formatNumberShort(nextFireRate2 - currentFireRate2)));
                if (nextPetLevel2.skillId != 0 && !thunderSlot.upgradeButton.isDisabled() &&
                        !thunderSlot.upgradeButton.isHighlighted()) {
                    thunderSlot.upgradeButton.showPressedBg();
                }
            } else {
                thunderSlot.upgradeButton.setText("Max!");
                thunderSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added", 0));
            }
        } else {
            // Same logic as slot 1 with the branches in the opposite order: the revive/empty check
            // comes first and the swordsman case second.
            if (battleState.selectedSlot != 2) {
                if (battleState.slot2Id != 0 && battleState.levelData.hasWaves()) {
                    thunderSlot.upgradeButton.setDisabled(false);
                    thunderSlot.upgradeButton.showActiveBg();
                    thunderSlot.setState(1, false);
                } else {
                    thunderSlot.setState(2, false);
                }
            } else {
                Entity swordEntity2 = GameBindings.atlas.findEntity("tg_swordman");
                if (swordEntity2 == null || swordEntity2.id == -1) {
                    thunderSlot.setHpProgress(0);
                } else {
                    HeroState swordHs2 = GameBindings.fxDefs.getHeroState(swordEntity2);
                    HealthComponent healthComp2 = HealthMapper.getHealth(swordEntity2);
                    thunderSlot.setHpProgress(healthComp2.currentHp / healthComp2.maxHp * 100f);
                    thunderSlot.setLevelText(swordHs2.spriteType);
                    thunderSlot.setState(2, false);
                    HpRatioSkill hpRatioSkill2 = (HpRatioSkill) GameUtil.getComponent(swordEntity2, HpRatioSkill.SKILL_ID);
                    if (hpRatioSkill2 != null) {
                        thunderSlot.setSpProgress(hpRatioSkill2.hpRatio);
                    }
                }
            }
            thunderSlot.setUserObject(null);
        }

        // ── Slot 3 宠物详细信息 ──
        if (GameState.cardSlot13 != null && GameState.cardSlot13.id != -1) {
            HealthComponent healthComp3 = HealthMapper.getHealth(GameState.cardSlot13);
            HeroState hs3 = GameBindings.fxDefs.getHeroState(GameState.cardSlot13);
            PetTable2.PetLevel petLevel3 = hs3.stats;
            PetTable2.PetInfo petInfo3 = profile.pets.getPet(petLevel3.petId);
            PetTable2.PetLevel nextPetLevel3 = stageStats.getStageLevel(petInfo3.petId, petInfo3.levelCounter.getValue() + 1);
            long levelCost3;
            if (!isForeign) {
                levelCost3 = (long) (hs3.stats.levelUpCost * (1.0f - artifactState.petLevelupMoneyDecrease));
            } else {
                levelCost3 = hs3.stats.levelUpCost;
            }
            waterSlot.setHpProgress(healthComp3.currentHp / healthComp3.maxHp * 100f);
            waterSlot.setLevelText(hs3.spriteType);
            waterSlot.setUserObject(hs3.stats);
            waterSlot.setState(0, false);
            waterSlot.setSpProgress(battleState.getProgressPercent(hs3.skillId));
            waterSlot.upgradeButton.setText(GameUtil.formatNumberShort(levelCost3));
            waterSlot.upgradeButton.setHighlighted(nextPetLevel3 != null && nextPetLevel3.resId != petLevel3.resId);
            waterSlot.upgradeButton.setDisabled((isForeign ? coin : money) < levelCost3 || nextPetLevel3 == null);
            waterSlot.upgradeButton.setIcon(skin.getDrawable(isForeign ? "scoin15" : "coin15"));
            waterSlot.statsPanel.refresh();
            if (nextPetLevel3 != null) {
                long currentFireRate3 = petInfo3.getFireRate();
                long nextFireRate3 = petInfo3.getNextFireRate();
                waterSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added",
                        GameUtil.formatNumberShort(nextFireRate3 - currentFireRate3)));
                if (nextPetLevel3.skillId != 0 && !waterSlot.upgradeButton.isDisabled() &&
                        !waterSlot.upgradeButton.isHighlighted()) {
                    waterSlot.upgradeButton.showPressedBg();
                }
            } else {
                waterSlot.upgradeButton.setText("Max!");
                waterSlot.upgradeButton.setDescription(GameUtil.formatText("tip_dps_added", 0));
            }
        } else {
            // Slot 3 repeats slot 1's structure for the third card and slotId.
            if (battleState.selectedSlot == 3) {
                Entity swordEntity3 = GameBindings.atlas.findEntity("tg_swordman");
                if (swordEntity3 == null || swordEntity3.id == -1) {
                    waterSlot.setHpProgress(0);
                } else {
                    HeroState swordHs3 = GameBindings.fxDefs.getHeroState(swordEntity3);
                    HealthComponent healthComp3x = HealthMapper.getHealth(swordEntity3);
                    waterSlot.setHpProgress(healthComp3x.currentHp / healthComp3x.maxHp * 100f);
                    waterSlot.setLevelText(swordHs3.spriteType);
                    waterSlot.setState(2, false);
                    HpRatioSkill hpRatioSkill3 = (HpRatioSkill) GameUtil.getComponent(swordEntity3, HpRatioSkill.SKILL_ID);
                    if (hpRatioSkill3 != null) {
                        waterSlot.setSpProgress(hpRatioSkill3.hpRatio);
                    }
                }
            } else {
                if (battleState.slot3Id != 0 && battleState.levelData.hasWaves()) {
                    waterSlot.upgradeButton.setDisabled(false);
                    waterSlot.upgradeButton.showActiveBg();
                    waterSlot.setState(1, false);
                } else {
                    waterSlot.setState(2, false);
                }
            }
            waterSlot.setUserObject(null);
        }

        // ── 主HP实体信息 ──
        if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
            HealthComponent healthComp4 = HealthMapper.getHealth(GameState.cardSlot1);
            // Multiplying before dividing gives a percentage. For example, 50 of 200 HP gives 25.
            hpBar.setValue(healthComp4.currentHp * 100.0f / healthComp4.maxHp);
            hpLabel.setText(GameUtil.getString("text_hp") + ": " + (long) healthComp4.currentHp);
            // Refreshes the stats panel on this 0.4 s cycle in addition to its own one-second
            // timer.
            statsPanel.refresh();
            ActorFlags actorFlags = GameBindings.cardDefs.getActorFlags(GameState.cardSlot1);
            levelLabel.setText(GameUtil.formatText("tip_lv", actorFlags.base.level));

            // ── 异国大陆模式升级按钮 ──
            if (profile.playerData.foreignLand) {
                // Foreign-land hero upgrades follow the tower reward table: the cost is the
                // current level's levelupCost and the next entry is looked up at level + 1.
                TowerConfigs.TowerLevel currentTower = stageStats.getCurrentReward();
                TowerConfigs.TowerLevel nextTower = stageStats.getRewardFor(currentTower.level + 1);
                long towerLevelUpCost = currentTower.levelupCost;
                if (nextTower != null) {
                    // Red when the next tower level changes roleId, which signals a new
                    // appearance.
                    if (nextTower.roleId != currentTower.roleId) {
                        upgradeButton.setHighlighted(true);
                    } else {
                        upgradeButton.setHighlighted(false);
                    }
                    GameSession gameSession = ServiceLocator.getLocator().getInstance(GameSession.class);
                    // Both damages are scaled by the same bonus before subtracting. For example,
                    // 100 → 120 with totalBonus 0.5 gives 150 and 180, shown as "30".
                    long currentDmg = (long) (currentTower.damage * (gameSession.totalBonus + 1.0f));
                    long nextDmg = (long) (nextTower.damage * (gameSession.totalBonus + 1.0f));
                    upgradeButton.setText(GameUtil.formatNumberShort(towerLevelUpCost));
                    upgradeButton.setDisabled(coin < towerLevelUpCost);
                    upgradeButton.setDescription(GameUtil.formatText("tip_dmg_added",
                            GameUtil.formatNumberShort(nextDmg - currentDmg)));
                    if (nextTower.skillId != 0 && !upgradeButton.isDisabled() && !upgradeButton.isHighlighted()) {
                        upgradeButton.showPressedBg();
                    }
                } else {
                    // No next tower level: the button is locked, shows text_max and describes a
                    // zero gain.
                    upgradeButton.setHighlighted(false);
                    upgradeButton.setDisabled(true);
                    upgradeButton.setText(GameUtil.getString("text_max"));
                    upgradeButton.setDescription(GameUtil.formatText("tip_dmg_added", 0));
                }
            } else {
                // ── 正大陆模式升级按钮 ──
                PetTable.PetLevel nextStageLevel = stageStats.getStageData(actorFlags.base.level + 1);
                if (nextStageLevel != null) {
                    PetTable.PetLevel currentStageLevel = actorFlags.base;
                    // Discounted and truncated like the pet costs. For example, 2000 with
                    // heroLevelupMoneyDecrease 0.25 gives 1500.
                    long stageLevelUpCost = (long) (currentStageLevel.levelupMoney *
                            (1.0f - artifactState.heroLevelupMoneyDecrease));
                    if (nextStageLevel.resId != currentStageLevel.resId) {
                        upgradeButton.setHighlighted(true);
                    } else {
                        upgradeButton.setHighlighted(false);
                    }
                    HeroStateResolver heroState = ServiceLocator.getLocator().getInstance(HeroStateResolver.class);
                    // Both damages use the multiplier (1 + dmgAdded + heroDmgAdded). With a sum of
                    // 0.5, 100 → 130 becomes 150 and 195, shown as "45".
                    long currentTotalDmg = (long) (currentStageLevel.damage *
                            (heroState.dmgAdded + 1f + artifactState.heroDmgAdded));
                    long nextTotalDmg = (long) (nextStageLevel.damage *
                            (heroState.dmgAdded + 1f + artifactState.heroDmgAdded));
                    upgradeButton.setText(GameUtil.formatNumberShort(stageLevelUpCost));
                    upgradeButton.setDisabled(money < stageLevelUpCost);
                    upgradeButton.setDescription(GameUtil.formatText("tip_dmg_added",
                            GameUtil.formatNumberShort(nextTotalDmg - currentTotalDmg)));
                    if (nextStageLevel.skill != 0 && !upgradeButton.isDisabled() && !upgradeButton.isHighlighted()) {
                        upgradeButton.showPressedBg();
                    }
                } else {
                    upgradeButton.setDisabled(true);
                    upgradeButton.setText(GameUtil.getString("text_max"));
                    upgradeButton.setDescription(GameUtil.formatText("tip_dmg_added", 0));
                }
            }
        } else {
            // No main card entity: the bar and text show zero, while the level, stats panel and
            // upgrade button keep their last values.
            hpBar.setValue(0);
            hpLabel.setText(GameUtil.getString("text_hp") + ": 0");
        }
    }

    // ── 内部类：升级按钮 ──
    private class UpgradeButton extends Table implements Touchable2 {
        boolean disabled;
        boolean highlighted;
        Drawable normalBg;
        Drawable disabledBg;
        Drawable highlightBg;
        Drawable pressedBg;
        Drawable activeBg;

        Image icon;
        Label costLabel;
        Label descLabel;

        public UpgradeButton() {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();
            // newDrawable returns a new drawable instance on each call, so each background here is
            // its own object and not the skin's shared one.
            Drawable bg = skin.newDrawable("levelup_green");
            UiUtils.prepareDrawable(bg);
            normalBg = bg;
            bg = skin.newDrawable("levelup_gray");
            UiUtils.prepareDrawable(bg);
            disabledBg = bg;
            bg = skin.newDrawable("levelup_red");
            UiUtils.prepareDrawable(bg);
            highlightBg = bg;
            bg = skin.newDrawable("levelup_purple");
            UiUtils.prepareDrawable(bg);
            pressedBg = bg;
            bg = skin.newDrawable("levelup_yellow");
            UiUtils.prepareDrawable(bg);
            activeBg = bg;
            setBackground(normalBg);

            HorizontalGroup hg = new HorizontalGroup();
            hg.space(2);
            hg.addActor(icon = new Image(skin.getDrawable("coin15"), Scaling.fit));
            hg.addActor(costLabel = new Label("1000", new Label.LabelStyle(fontAssets.getSysFontSmall(), Color.WHITE)));
            add(hg).center();
            row();
            add(descLabel = new Label("", new Label.LabelStyle(fontAssets.getSysFontSmall(), Color.WHITE))).width(70);
            descLabel.setAlignment(1);
            descLabel.setFontScale(0.9f);
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (disabled) {
                        return true;
                    }
                    // A Table ignores scale unless transform is on. The centered origin makes the
                    // button shrink to 90% around its middle while pressed.
                    setTransform(true);
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(0.9f);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Restores the normal size and switches transform off again.
                    setScale(1);
                    setTransform(false);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            // Registers the button for key/focus navigation, the path through which onTouch
            // receives keycodes.
            UiUtils.registerFocusable(this);
        }

        public void setDescription(String desc) {
            descLabel.setText(desc);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void showPressedBg() {
            setBackground(pressedBg);
        }

        public void showActiveBg() {
            setBackground(activeBg);
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean val) {
            this.disabled = val;
            setBackground(val ? disabledBg : (highlighted ? highlightBg : normalBg));
        }

        public void setText(String text) {
            costLabel.setText(text);
        }

        public void setIcon(Drawable drawable) {
            icon.setDrawable(drawable);
        }

        public void setHighlighted(boolean val) {
            this.highlighted = val;
            if (val) {
                setBackground(highlightBg);
            }
        }

        @Override
        public boolean onTouch(InputEvent event, int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.S
                    || keycode == Input.Keys.MENU || keycode == Input.Keys.ESCAPE) {
                ServiceLocator.getLocator().getInstance(GameScreen.class).owner.getHud().pressBack();
                return true;
            }
            return false;
        }
    }

    // ── 内部类：统计面板 ──
    private static class StatsPanel extends Table {
        float timer;
        Label levelLabel; // Lv.180
        Label hpLabel;    // 199M
        Label attackLabel; // 100M

        public StatsPanel() {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();
            defaults().space(3);
            padLeft(6);
            // 第1行：等级
            add(levelLabel = new Label(GameUtil.formatText("tip_lv_en", 180), fontAssets.getSysLabelStyle()))
                    .expandX().left().colspan(2);
            levelLabel.setFontScale(0.7f);
            row();
            // 第2行：HP
            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(20);
            add(hpLabel = new Label("199M", fontAssets.getSysLabelStyle())).expandX().left().padLeft(4);
            hpLabel.setFontScale(0.65f);
            row();
            // 第3行：攻击
            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(20);
            add(attackLabel = new Label("100M", fontAssets.getSysLabelStyle())).expandX().left().padLeft(4);
            attackLabel.setFontScale(0.65f);
        }

        private void refresh() {
            // With no main card the HP and attack labels show "0" and the level label keeps its
            // last text.
            if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) {
                hpLabel.setText("0");
                attackLabel.setText("0");
                return;
            }
            BattleState battleState = ServiceLocator.getLocator().getInstance(BattleState.class);
            ActorFlags actorFlags = GameBindings.cardDefs.getActorFlags(GameState.cardSlot1);
            HealthComponent healthComp = HealthMapper.getHealth(GameState.cardSlot1);
            hpLabel.setText(GameUtil.formatNumberShort((long) healthComp.currentHp));
            attackLabel.setText(GameUtil.formatNumberShort(battleState.getBaseCost()));
            levelLabel.setText(GameUtil.formatText("tip_lv_en", actorFlags.base.level));
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            this.timer += delta;
            if (this.timer > 1.0f) {
                this.timer = 0.0f;
                refresh();
            }
        }
    }

    // ── 内部类：宠物属性面板（与宠物头像叠放） ──
    private static class PetStatsPanel extends Table {
        float timer;
        int petIndex; // 对应宠物编号
        int lastIconId;
        Image icon;
        Label levelLabel;
        Label attackLabel;
        Label hpLabel;

        public PetStatsPanel(int pet) {
            this.petIndex = pet;
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();
            defaults().space(3);
            // 第1行：图标 + 等级
            add(icon = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).size(20);
            add(levelLabel = new Label(GameUtil.formatText("tip_lv_en", 180), fontAssets.getSysLabelStyle()))
                    .expandX().left().padLeft(4);
            levelLabel.setFontScale(0.65f);
            row();
            // 第2行：HP
            add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(20);
            add(hpLabel = new Label("199M", fontAssets.getSysLabelStyle())).expandX().left().padLeft(4);
            hpLabel.setFontScale(0.65f);
            row();
            // 第3行：攻击
            add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(20);
            add(attackLabel = new Label("100M", fontAssets.getSysLabelStyle())).expandX().left().padLeft(4);
            attackLabel.setFontScale(0.65f);
        }

        private void refresh() {
            BattleState battleState = ServiceLocator.getLocator().getInstance(BattleState.class);
            Entity petEntity;
            // The slot chosen as selectedSlot shows the swordsman entity; any other slot uses the
            // default target for its index.
            if (battleState.selectedSlot == this.petIndex) {
                petEntity = GameBindings.atlas.findEntity("tg_swordman");
            } else {
                petEntity = GameUtil.getDefaultTarget(this.petIndex);
            }
            if (petEntity == null || petEntity.id == -1) {
                hpLabel.setText("0");
                attackLabel.setText("0");
                levelLabel.setText(GameUtil.formatText("tip_lv_en", 0));
                return;
            }
            HeroState heroState = GameBindings.fxDefs.getHeroState(petEntity);
            HealthComponent healthComp = HealthMapper.getHealth(petEntity);
            hpLabel.setText(GameUtil.formatNumberShort((long) healthComp.currentHp));
            attackLabel.setText(GameUtil.formatNumberShort((long) heroState.getDamage()));

            // The level comes from weaponStats when present, otherwise from the pet level. If both
            // are null the label keeps its old text.
            TowerConfigs.TowerLevel tower = heroState.weaponStats;
            if (tower != null) {
                levelLabel.setText(GameUtil.formatText("tip_lv_en", tower.level));
            } else {
                PetTable2.PetLevel petLevel = heroState.stats;
                if (petLevel != null) {
                    levelLabel.setText(GameUtil.formatText("tip_lv_en", petLevel.level));
                }
            }
            // The icon is looked up again only when skillId changes. lastIconId starts at 0, so an
            // entity whose skillId is 0 keeps the initial red-dragon icon.
            if (heroState.skillId == this.lastIconId) {
                return;
            }
            int skillId = heroState.skillId;
            this.lastIconId = skillId;

            Skin skin = ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin();
            PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
            PetTable2.PetLevel currentLevel = heroState.stats;
            // The icon prefers the pet level's resId and falls back to the tower's roleId.
            if (currentLevel != null) {
                AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(currentLevel.resId);
                this.icon.setDrawable(skin.getDrawable(avatarInfo.avatar));
            } else if (tower != null) {
                AvatarTable.AvatarInfo avatarInfo2 = profile.resources.getAvatar(tower.roleId);
                this.icon.setDrawable(skin.getDrawable(avatarInfo2.avatar));
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            this.timer += delta;
            if (this.timer > 1.0f) {
                this.timer = 0.0f;
                refresh();
            }
        }
    }

    // ── 内部类：召唤按钮 ──
    private class SummonButton extends Table implements Touchable2 {
        Label label;

        public SummonButton() {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            Drawable bg = fontAssets.getSkin().newDrawable("levelup_red");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);
            label = new Label(GameUtil.getString("text_summon"), fontAssets.getLabelStyle());
            label.setAlignment(1);
            label.setFontScale(0.6f);
            add(label).expand().fill();
            UiUtils.registerFocusable(this);
            GameUtil.applyPressEffect(this);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int keycode) {
            return false;
        }
    }

    // ── 内部类：宠物槽位（头像、血条、技能条、升级/召唤按钮） ──
    private class PetSlot extends Table {
        int state;
        /** 头像区域点击：光效显示时发送宠物事件 */
        ClickListener avatarClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PetTable2.PetLevel userObject = (PetTable2.PetLevel) PetSlot.this.getUserObject();
                if (userObject != null && avatar.isShineShown()) {
                    MessageEvent message = MessageEvent.obtain(16);
                    message.arg1 = userObject.petId;
                    ServiceLocator.getLocator().getInstance(GameScreen.class).eventBus.post(message);
                    ServiceLocator.getLocator().getInstance(EventRouter.class).dispatchEvent(7, userObject.petId);
                }
            }
        };
        PlayerAvatar avatar;
        PetStatsPanel statsPanel;
        Label levelLabel;
        ProgressBar hpBar;
        ProgressBar spBar;
        UpgradeButton upgradeButton;
        SummonButton summonButton;

        public PetSlot(int slot) {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            fontAssets.getSkin();
            this.avatar = new PlayerAvatar();
            this.avatar.addListener(avatarClickListener);
            Drawable frame = fontAssets.getSkin().getDrawable("avatar_bg");
            this.avatar.setFrameDrawable(frame);
            statsPanel = new PetStatsPanel(slot);
            Stack stack = new Stack();
            stack.add(statsPanel);
            stack.add(this.avatar);
            // statsPanel sits under the avatar in an 87×63 stack, and setBattleMode shows one or
            // the other.
            add(stack).size(87, 63);
            row();
            levelLabel = new Label("Lv.15", GameUtil.getLanguage() == 3 ? fontAssets.getLabelStyle() : fontAssets.getSysLabelStyle());
            levelLabel.setFontScale(0.7f);
            // The label also gets avatarClickListener, but Touchable.disabled keeps it out of hit
            // detection, so it never receives clicks itself.
            levelLabel.setTouchable(Touchable.disabled);
            levelLabel.addListener(avatarClickListener);
            // Added outside the cell layout; layout() places it over the top edge of the slot.
            addActor(levelLabel);
            add(hpBar = GameUtil.createProgressBar("spbar_bg", "hpbar_fg")).width(90).padTop(10);
            hpBar.addListener(avatarClickListener);
            row();
            add(spBar = GameUtil.createProgressBar("spbar_bg", "spbar_fg")).width(90).padTop(5);
            spBar.addListener(avatarClickListener);
            row();
            // Table.stack puts the upgrade and summon buttons in one cell, and setSummonMode shows
            // only one of them.
            stack(upgradeButton = new UpgradeButton() {
                @Override
                public boolean onTouch(InputEvent event, int keycode) {
                    // During an active battle, back, down, menu and escape trigger the HUD back
                    // action directly. Any other case goes to UpgradeButton.onTouch, which still
                    // maps back, S, menu and escape to the back action.
                    if (keycode != Input.Keys.BACK && keycode != Input.Keys.DPAD_DOWN
                            && keycode != Input.Keys.MENU && keycode != Input.Keys.ESCAPE
                            || !ServiceLocator.getLocator().getInstance(BattleState.class).active) {
                        return super.onTouch(event, keycode);
                    }
                    gameScreen.getGameScreen().getApp().getHud().pressBack();
                    return true;
                }
            }, summonButton = new SummonButton()).width(90).padTop(5).height(65);

            // 召唤按钮：切换召唤菜单
            summonButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Toggles the summon popup for this slot index, opening it 150 px below the
                    // upgrade button's position. Event 1033 is posted with the summon button
                    // whether the popup opens or closes.
                    if (gameScreen.isPopupVisible()) {
                        gameScreen.hidePopup();
                        ServiceLocator.getLocator().getInstance(EventBus.class).post(1033, summonButton);
                    } else {
                        Rectangle rectangle = UiUtils.getBounds(upgradeButton);
                        gameScreen.showPopup(slot, rectangle.x, rectangle.y - 150);
                        ServiceLocator.getLocator().getInstance(EventBus.class).post(1033, summonButton);
                    }
                }
            });

            // 升级按钮：复活阵亡宠物或升级宠物
            upgradeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (upgradeButton.isDisabled()) {
                        return;
                    }
                    BattleState battleState = ServiceLocator.getLocator().getInstance(BattleState.class);
                    // Revive path: the slot has an assigned pet id but no live pet, and the battle
                    // is not finished. It costs 10 pink diamonds in foreign land or 10 diamonds
                    // otherwise, matching the "10" that setState(1) shows. It returns whether or
                    // not the spend succeeds, so the upgrade path is never reached.
                    if (GameUtil.findSlotPet(slot) == null && battleState.getSlotId(slot) != 0 && !battleState.finished) {
                        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                        int petId = battleState.getSlotId(slot);
                        PetTable2.PetInfo petInfo = profile.pets.getPet(petId);
                        PlayerData data = profile.playerData;
                        if (data.foreignLand ? data.spendPinkDiamond(10, 9) : data.spendDiamond(10, 1)) {
                            MessageEvent message = MessageEvent.obtain(25);
                            message.arg1 = slot;
                            message.arg2 = petId;
                            // MessageEvent 25 carries the slot index in arg1 and the pet id in
                            // arg2; event 1016 follows on the other bus after the success message.
                            ServiceLocator.getLocator().getInstance(GameScreen.class).eventBus.post(message);
                            gameScreen.getGameScreen().getApp().getOverlay()
                                    .showMessage(GameUtil.formatText("tip_revive_success", GameUtil.getString(petInfo.name)),
                                            Color.WHITE);
                            ServiceLocator.getLocator().getInstance(EventBus.class).post(1016, null);
                            ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playSfx("sfx_revive_pet.mp3");
                        } else {
                            gameScreen.getGameScreen().getApp().getOverlay().showMessage(GameUtil.getString("tip_noenough_diamond"));
                        }
                        return;
                    }
                    // Upgrade path: the user object is the pet level that updateUpgrades set for a
                    // live pet, so the amount spent matches the displayed cost (full coin cost in
                    // foreign land, discounted money otherwise). If the spend fails, nothing
                    // further happens.
                    PetTable2.PetLevel userObject = (PetTable2.PetLevel) PetSlot.this.getUserObject();
                    if (userObject != null) {
                        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                        PetTable2.PetInfo petInfo = profile.pets.getPet(userObject.petId);
                        ArtifactStateResolver artifactState = ServiceLocator.getLocator().getInstance(ArtifactStateResolver.class);
                        PlayerData data = profile.playerData;
                        if (data.foreignLand ? data.spendCoin(userObject.levelUpCost, 2)
                                : data.spendMoney((long) (userObject.levelUpCost * (1.0f - artifactState.petLevelupMoneyDecrease)), 1)) {
                            if (gameScreen.getGameScreen().getApp().getHud().isPopupVisible()) {
                                gameScreen.getGameScreen().getApp().getHud().hidePopup();
                            }
                            // Only owned pets are levelled. MessageEvent 15 is dispatched with the
                            // PetInfo, and reaching level 5 or above sets flag 4.
                            if (petInfo.isOwned()) {
                                PlayerData data2 = profile.playerData;
                                if (data2.foreignLand) {
                                    data2.levelUpDragon(petInfo.petId);
                                } else {
                                    data2.levelUpDragon(petInfo.petId);
                                }
                                MessageEvent message = MessageEvent.obtain(15);
                                message.obj1 = petInfo;
                                // dispatch (at once) is used here, while the other messages in this
                                // class go through post.
                                gameScreen.getGameScreen().getApp().getGameScreen().eventBus.dispatch(message);
                                if (petInfo.getCurrentLevel().level >= 5) {
                                    BitFlags.addFlag(4);
                                }
                            }
                            // Rebuilds the whole HUD so the balances, frames and costs reflect the
                            // purchase at once.
                            refreshAll();
                            ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();
                        }
                    }
                }
            });
        }

        public void setSummonMode(boolean summonMode) {
            summonButton.setVisible(summonMode);
            upgradeButton.setVisible(!summonMode);
        }

        /**
         * Battle mode hides the avatar and floating level label and shows the stats panel in their
         * place.
         */
        public void setBattleMode(boolean battleMode) {
            avatar.setVisible(!battleMode);
            statsPanel.setVisible(battleMode);
            levelLabel.setVisible(!battleMode);
        }

        /**
         * Frame levels 1–4 map to default, orange, blue and purple; any other value, such as the 5
         * used for the swordsman, gets the red frame.
         */
        public void setFrameLevel(int frameLevel) {
            Skin skin = ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin();
            Drawable frame = frameLevel == 1 ? skin.getDrawable("avatar_bg")
                    : frameLevel == 2 ? skin.getDrawable("avatar_bg_orange")
                    : frameLevel == 3 ? skin.getDrawable("avatar_bg_blue")
                    : frameLevel == 4 ? skin.getDrawable("avatar_bg_purple") : skin.getDrawable("avatar_bg_red");
            avatar.setFrameDrawable(frame);
        }

        @Override
        public void layout() {
            super.layout();
            float width = getWidth();
            float height = getHeight();
            levelLabel.pack();
            // Centers the label horizontally and raises its top 10 px above the slot. For example,
            // a slot height of 200 with a 20 px label gives y = 190, so the label's top sits at
            // 210.
            levelLabel.setPosition((width - levelLabel.getWidth()) / 2, height - levelLabel.getHeight() + 10);
        }

        public void setAvatarDrawable(Drawable drawable) {
            avatar.setDrawable(drawable);
        }

        public void setHpProgress(float value) {
            hpBar.setValue(value);
        }

        /**
         * The shine appears at 100 or more, and the shine is the condition avatarClickListener
         * checks before sending its event.
         */
        public void setSpProgress(float value) {
            spBar.setValue(value);
            if (value >= 100) {
                avatar.setShineVisible(true);
            } else {
                avatar.setShineVisible(false);
            }
        }

        /**
         * 切换槽位状态：0 = 宠物在场，1 = 可复活，2 = 空槽
         */
        public void setState(int newState, boolean force) {
            if (state == newState && !force) {
                return;
            }
            state = newState;
            // State 0: color restored; the icon is scoin15 for pet id 13 and coin15 otherwise,
            // although updateUpgrades then sets the icon by land on each pass.
            if (newState == 0) {
                avatar.grayscale = false;
                PetTable2.PetLevel userObject = (PetTable2.PetLevel) getUserObject();
                if (userObject != null && userObject.petId == 13) {
                    upgradeButton.setIcon(ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin().getDrawable("scoin15"));
                } else {
                    upgradeButton.setIcon(ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin().getDrawable("coin15"));
                }
            } else if (newState == 1) {
                // State 1: a grayed avatar, empty bars, no shine, and a diamond or pink-diamond
                // icon with a cost of 10 and the revive label.
                avatar.grayscale = true;
                hpBar.setValue(0);
                spBar.setValue(0);
                avatar.setShineVisible(false);
                PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                PetTable2.PetLevel userObject = (PetTable2.PetLevel) getUserObject();
                String pinkIcon = "diamond_pink15";
                if (userObject != null) {
                    ServiceLocator.getLocator().getInstance(PlayerProfile.class).pets.getPet(userObject.petId);
                    upgradeButton.setIcon(ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin()
                            .getDrawable(!profile.playerData.foreignLand ? "diamond15" : pinkIcon));
                } else {
                    upgradeButton.setIcon(ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin()
                            .getDrawable(!profile.playerData.foreignLand ? "diamond15" : pinkIcon));
                }
                upgradeButton.setText("10");
                upgradeButton.showActiveBg();
                upgradeButton.setDescription(GameUtil.getString("text_revive"));
            } else if (newState == 2) {
                // State 2: bars, level text and shine are cleared, the avatar image is hidden
                // through setDrawable(null), and the button is locked showing text_max.
                hpBar.setValue(0);
                spBar.setValue(0);
                levelLabel.setText(GameUtil.formatText("text_lv", 0));
                avatar.setShineVisible(false);
                avatar.grayscale = false;
                avatar.setDrawable(null);
                upgradeButton.setText(GameUtil.getString("text_max"));
                upgradeButton.setDisabled(true);
                upgradeButton.setIcon(ServiceLocator.getLocator().getInstance(FontAssets.class).getSkin().getDrawable("coin15"));
            }
        }

        public void setLevelText(int level) {
            levelLabel.setText(GameUtil.formatText("tip_lv", level));
        }
    }

    // ── 内部类：玩家头像 ──
    private class PlayerAvatar extends Table implements Touchable2 {
        Image shineImage;
        Image avatarImage;
        boolean shineShown;
        boolean grayscale;

        public PlayerAvatar() {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();

            Drawable bg = skin.newDrawable("pb_avatar_bg");
            UiUtils.prepareDrawable(bg);
            setBackground(bg);

            shineImage = new Image(fontAssets.getSkin().getDrawable("shine_bg"), Scaling.fit);
            // The shine is larger than the avatar, centered on its own origin, and offset to (-20,
            // -27) so it spins around the portrait: one full turn every 8 s, forever.
            shineImage.setSize(120, 120);
            shineImage.setOrigin(shineImage.getWidth() / 2, shineImage.getHeight() / 2);
            shineImage.setPosition(-20, -27);
            shineImage.addAction(Actions.forever(Actions.rotateBy(-360, 8)));
            // Added as a child before the portrait cell, so it draws underneath the avatar image.
            addActor(shineImage);

            add(this.avatarImage = new Image(skin.getDrawable("avatar_player"), Scaling.fit)).expand().center().pad(2);
            UiUtils.registerFocusable(this);
        }

        public void setShineVisible(boolean visible) {
            this.shineImage.setVisible(visible);
            this.shineShown = visible;
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        public boolean isShineShown() {
            return this.shineShown;
        }

        @Override
        public void draw(Batch batch, float parentColor) {
            if (this.grayscale) {
                // The gray shader covers the background and every child. Passing null afterwards
                // returns the batch to its default shader.
                batch.setShader(Shaders.grayShader);
                super.draw(batch, parentColor);
                batch.setShader(null);
                return;
            }
            super.draw(batch, parentColor);
        }

        public void setDrawable(Drawable drawable) {
            // A null drawable hides the portrait but keeps the old drawable, which reappears on
            // the next non-null call.
            if (drawable == null) {
                this.avatarImage.setVisible(false);
                return;
            }
            this.avatarImage.setVisible(true);
            Image image = this.avatarImage;
            image.setDrawable(drawable);
        }

        public void setFrameDrawable(Drawable drawable) {
            // Replaces the table background, which starts as pb_avatar_bg, with the given frame.
            setBackground(drawable);
        }

        @Override
        public boolean onTouch(InputEvent event, int keycode) {
            // Back, menu and escape trigger the HUD's back action; other keys are not handled.
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.MENU || keycode == Input.Keys.ESCAPE) {
                ServiceLocator.getLocator().getInstance(GameScreen.class).owner.getHud().pressBack();
                return true;
            }
            return false;
        }
    }
}
