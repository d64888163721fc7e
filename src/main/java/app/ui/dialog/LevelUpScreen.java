/*
 * Shows a dialog for one pet: a header with its animated avatar, its current stats and the gain
 * from the next level, a panel for its talent skill and badge, and a scrollable list of up to 24
 * passive skill panels. setHero stores the pet and calls refresh. refresh rebinds both inner
 * panels, then fills the skill list and prices the upgrade button. act repeats refresh about once
 * a second, so affordability follows currency changes. The upgrade button is an outer field
 * created inside the HeroPanel constructor, so buildUi must build the header before refresh can
 * run.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import app.ui.ShaderImage;
import app.ui.ScaleTextButton;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.MonsterTable2.MonsterEntry;
import app.data.table.PetTable2.PetInfo;
import app.data.table.PetTable2.PetLevel;
import app.ui.dialog.PetSkillTable.SkillEntry;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import app.battle.MessageEvent;
import app.artifact.ArtifactStateResolver;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.ui.widgets.EffectActor;
import app.ui.widgets.SkillInfoPanel;
import app.ui.widgets.UpgradeButton;
import app.ui.grid.GridGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;

/**
 * The pet must be set through setHero before the dialog acts, since refresh reads hero without a
 * null check.
 */
public class LevelUpScreen extends BaseConfirmDialog {
    HeroPanel heroPanel;
    SkillPanel skillPanel;
    Table skillTable;
    /**
     * Seconds since the last periodic refresh; it is reset to zero rather than reduced by one, so
     * any overshoot beyond a second is dropped.
     */
    float elapsed;
    PopupManager context;
    PetInfo hero;
    /**
     * Skill ids of the pet's level entries that carry a skill, rebuilt by every refresh; index i
     * pairs with skillRequirements at i and with the i-th skill cell.
     */
    IntArray skillLevels = new IntArray();
    /**
     * Level at which each collected skill is reached, parallel to skillLevels.
     */
    IntArray skillRequirements = new IntArray();
    /**
     * Assigned in the HeroPanel constructor, not in buildUi itself.
     */
    UpgradeButton upgradeButton;
    ScrollPane scrollPane;

    /**
     * Takes its skin from the popup manager and keeps the manager for the badge detail popup and
     * for the event bus reached in the upgrade click handler.
     */
    public LevelUpScreen(PopupManager dialogUI) {
        super(dialogUI.getSkin());
        context = dialogUI;
        buildUi();
    }

    public void setHero(PetInfo hero) {
        this.hero = hero;
        refresh();
    }

    /**
     * Builds a fixed layout once: the header, the talent panel, and a 290-high scroll pane holding
     * 24 skill panels in two columns, so at most 24 passive skills can be listed.
     */
    private void buildUi() {
        ServiceLocator.instance().getInstance(FontAssets.class).getSkin();

        Table table = new Table();

        heroPanel = new HeroPanel();
        table.add(heroPanel).expandX().fillX().height(170);
        table.row();
        skillPanel = new SkillPanel();
        table.add(skillPanel).expandX().fillX().padTop(10);
        table.row();

        skillTable = new Table();
        // Every cell starts 130 high; refresh later sets unused cells to 0 so they collapse inside
        // the scroll pane.
        skillTable.defaults().space(8).expandX().fillX().height(130);
        Color nameColor = Color.valueOf("4ae28a");
        for (int i = 0; i < 24; i++) {
            SkillInfoPanel skillInfoPanel = new SkillInfoPanel();
            skillInfoPanel.setNameColor(nameColor);
            skillTable.add(skillInfoPanel);
            // Odd indices end a row, giving 12 rows of two; cell i in getCells then matches skill
            // index i in refresh.
            if (i % 2 != 0) {
                skillTable.row();
            }
        }

        scrollPane = new ScrollPane(skillTable);
        // Only vertical scrolling is allowed; the panels fill the width.
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane).expandX().fillX().padTop(10).height(290);
        table.row();
        // An empty expanding cell pushes the content to the top of the dialog.
        table.add().expand();
        setContent(table, 75, 30, 0, 30);
        setMinSize(1000, 700);

        setMessage(GameUtil.translate("title_dragon_infomation"));
        resetButtons();
    }

    @Override
    public void act(float delta) {
        // Re-reads all state about once a second, so the button's enabled state follows the
        // player's currency without an explicit notification.
        super.act(delta);
        elapsed += delta;
        if (elapsed > 1) {
            elapsed = 0;
            refresh();
        }
    }

    /**
     * Rebinds the panels first, then rebuilds the two parallel arrays from the level table, lays
     * out the skill cells and prices the upgrade button; running it again on unchanged data gives
     * the same state.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        StageStats stageStats = ServiceLocator.instance().getInstance(StageStats.class);

        heroPanel.bind(hero);
        skillPanel.bind(hero);

        skillLevels.clear();
        skillRequirements.clear();

        // Only the first numSkills level entries, as counted by stageStats for this pet, are
        // scanned; entries with skill id 0 are skipped.
        int level = hero.levelCounter.get();
        int numSkills = stageStats.getScoreOf(hero.petId);
        int learnedCount = 0;
        for (int i = 0; i < numSkills; i++) {
            PetLevel levelInfo = hero.levels.get(i);
            if (levelInfo.skillId != 0) {
                // learnedCount counts skills whose level is already reached; at level 25 with
                // skills at 10, 20 and 30, it ends as 2.
                if (level >= levelInfo.level) {
                    learnedCount++;
                }
                skillLevels.add(levelInfo.skillId);
                skillRequirements.add(levelInfo.level);
            }
        }
        Array<Cell> cells = skillTable.getCells();
        for (int i = 0, n = cells.size; i < n; i++) {
            Cell cell = cells.get(i);
            SkillInfoPanel skillInfoPanel = (SkillInfoPanel) cell.getActor();
            // Cells beyond the collected skills are hidden and given height 0.
            if (i < skillLevels.size) {
                int reqLevel = skillRequirements.get(i);
                MonsterEntry skillInfo = profile.passiveSkills.findById(skillLevels.get(i));
                // A skill is also hidden when its required level exceeds numSkills; with numSkills
                // 40, a skill at level 30 is shown and one at 50 collapses.
                if (reqLevel <= numSkills) {
                    skillInfoPanel.setVisible(true);
                    cell.height(130);
                    skillInfoPanel.setIcon(skin.getDrawable(skillInfo.icon));
                    skillInfoPanel.setTitle(GameUtil.translate(skillInfo.name));
                    skillInfoPanel.setDescription(GameUtil.getMonsterDesc(skillInfo));
                    // The first learnedCount cells get 0 instead of their level; in the example
                    // above, cells 0 and 1 get 0 and cell 2 gets 30.
                    if (i < learnedCount) {
                        skillInfoPanel.setRequiredLevel(0);
                    } else {
                        skillInfoPanel.setRequiredLevel(reqLevel);
                    }
                } else {
                    skillInfoPanel.setVisible(false);
                    cell.height(0);
                }
            } else {
                skillInfoPanel.setVisible(false);
                cell.height(0);
            }
        }

        PetLevel levelInfo = hero.getCurrentLevel();
        // nextLevel is null when stageStats has no entry one level up, which marks the maximum:
        // the button is then disabled and shows the max text.
        PetLevel nextLevel = stageStats.getStageLevel(hero.petId, levelInfo.level + 1);
        ArtifactStateResolver roundRewards = ServiceLocator.instance().getInstance(ArtifactStateResolver.class);
        // A next level with a different resId is treated as an evolution. The button is
        // highlighted and titled accordingly, because bind() picks the avatar by resId.
        boolean isEvoluate = nextLevel != null && nextLevel.resId != levelInfo.resId;
        boolean disabled = false;
        PlayerData player = profile.playerData;
        long price;
        // In foreign land the price is the full cost, paid in coin, with no discount.
        if (player.foreignLand) {
            price = levelInfo.levelUpCost;
            if (player.getCoin() < price) {
                disabled = true;
            }
            if (nextLevel == null) {
                disabled = true;
            }
        } else {
            // Money cost is reduced by the artifact discount
            price = (long) (levelInfo.levelUpCost * (1 - roundRewards.petLevelupMoneyDecrease));
            if (player.getMoney() < price) {
                disabled = true;
            }
            if (nextLevel == null) {
                disabled = true;
            }
        }
        // These setters run after the panels' bind calls, so the coin text set here, formatted
        // short and priced by currency, replaces the plain number that HeroPanel.bind wrote.
        upgradeButton.setSelected(isEvoluate);
        upgradeButton.setTitle(GameUtil.translate(isEvoluate ? "text_evolution" : "text_levelup"));
        upgradeButton.setCoinText(nextLevel == null ? GameUtil.translate("text_max") : GameUtil.formatNumberShort(price));
        // The button is disabled when the currency is short or the level is at maximum; the click
        // handler checks this flag before spending.
        upgradeButton.setDisabled(disabled);
    }

    /**
     * Each time the dialog is attached to a parent, the skill list scrolls back to the top;
     * detaching passes null and leaves the scroll position unchanged.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            scrollPane.setScrollY(0);
        }
    }

    /**
     * Header row: avatar actor, a column of name, level, stars and description, a stats frame with
     * current values and next-level gains, and the upgrade button.
     */
    private class HeroPanel extends Table {
        /**
         * Animation states and skeletons are cached per avatar id, so rebinding every second, or
         * switching back to an avatar, reuses them instead of creating new ones.
         */
        IntMap<AnimationState> heroAnimCache = new IntMap<AnimationState>();
        IntMap<Skeleton> heroSkinCache = new IntMap<Skeleton>();

        EffectActor heroActor;

        Label nameLabel;
        Label levelLabel;
        GridGroup starGroup;
        Label descLabel;

        Label hpLabel;
        Label attackLabel;
        Label critDamageLabel;
        Label critChanceLabel;

        Label nextHpLabel;
        Label nextAttackLabel;
        Label nextCritDamageLabel;
        Label nextCritChanceLabel;

        public HeroPanel() {
            FontAssets skinLib = ServiceLocator.instance().getInstance(FontAssets.class);
            Skin skin = skinLib.getSkin();

            pad(5, 10, 5, 10);

            Drawable background = skin.newDrawable("hero_info_bg");
            UiUtils.adjust(background);
            setBackground(background);

            HeroRepository heroRepository = ServiceLocator.instance().getInstance(HeroRepository.class);
            AnimationStateData skeletonData = heroRepository.getSkeleton("red_fire_dragon");
            // Until bind runs, the actor shows a skeleton fetched under a fixed name.
            add(heroActor = new EffectActor(skinLib.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData))).size(240, 120);
            heroActor.getScene().setAnimation(0, "move", true);
            // The offset is half of the 240 by 120 cell.
            heroActor.setOffset(120, 60);

            Table grid = new Table();
            grid.defaults().left().expandY();
            grid.add(nameLabel = new Label("Fir dragon", skinLib.getLabelStyle()));
            nameLabel.setFontScale(0.8f);
            grid.row();
            grid.add(levelLabel = new Label("Lv.10", skinLib.getLabelStyle()));
            levelLabel.setFontScale(0.8f);
            grid.row();
            // One row of five star images; bind shows as many as the pet's star level.
            starGroup = new GridGroup(1, 5);
            starGroup.setSpacing(5, 0);
            for (int i = 0; i < 5; i++) {
                starGroup.addActor(new Image(skin.getDrawable("ic_star_small")));
            }
            grid.add(starGroup);
            grid.row();
            grid.add(descLabel = new Label("", skinLib.getLabelStyle()));
            descLabel.setFontScale(0.7f);
            add(grid).pad(10).expandY().fillY();

            grid = new Table();
            Drawable frameBg = skin.getDrawable("frame_bg3");
            UiUtils.adjust(frameBg);
            grid.setBackground(frameBg);
            grid.pad(7, 20, 7, 40);

            Table informationGrid = new Table();
            informationGrid.defaults().height(25).space(4).center().expandY();
            informationGrid.add(new Image(skin.getDrawable("hp"), Scaling.fit));
            informationGrid.row();
            informationGrid.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit));
            informationGrid.row();
            informationGrid.add(new Image(skin.getDrawable("ic_cirhit_dmg"), Scaling.fit));
            informationGrid.row();
            informationGrid.add(new Image(skin.getDrawable("ic_crihit_chance"), Scaling.fit));
            grid.add(informationGrid).expandY().fillY();

            informationGrid = new Table();
            informationGrid.defaults().height(25).space(4).center().expandY();
            informationGrid.add(hpLabel = new Label("1900", skinLib.getLabelStyle()));
            hpLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(attackLabel = new Label("250", skinLib.getLabelStyle()));
            attackLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(critDamageLabel = new Label("200%", skinLib.getLabelStyle()));
            critDamageLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(critChanceLabel = new Label("8%", skinLib.getLabelStyle()));
            critChanceLabel.setFontScale(0.6f);
            informationGrid.row();
            grid.add(informationGrid).expandY().fillY();

            // Arrow between the current and next columns; expand keeps it centred in the free
            // space.
            grid.add(new Image(skin.getDrawable("icon_next_lv"))).expand().center();

            informationGrid = new Table();

            informationGrid.defaults().height(25).space(4).center().expandY();
            informationGrid.add(nextHpLabel = new Label("1900", skinLib.getLabelStyle()));
            nextHpLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(nextAttackLabel = new Label("250", skinLib.getLabelStyle()));
            nextAttackLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(nextCritDamageLabel = new Label("200%", skinLib.getLabelStyle()));
            nextCritDamageLabel.setFontScale(0.6f);
            informationGrid.row();
            informationGrid.add(nextCritChanceLabel = new Label("8%", skinLib.getLabelStyle()));
            nextCritChanceLabel.setFontScale(0.6f);
            grid.add(informationGrid).expandY().fillY();

            add(grid).expand().fill().pad(10);

            upgradeButton = new UpgradeButton();
            upgradeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The disabled flag from refresh is the first gate; spendCoin or spendMoney
                    // returning false then stops the upgrade when the currency is short.
                    if (upgradeButton.isDisabled()) {
                        return;
                    }

                    PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);

                    PetLevel detail = hero.getCurrentLevel();
                    ArtifactStateResolver roundRewards = ServiceLocator.instance().getInstance(ArtifactStateResolver.class);
                    StageStats stageStats = ServiceLocator.instance().getInstance(StageStats.class);
                    PlayerData playerData = playerProfile.playerData;

                    boolean canUse;
                    if (playerData.foreignLand) {
                        canUse = playerData.spendCoin(detail.levelUpCost, 2);
                    } else {
                        // Same discounted price as refresh computes, so the charged amount matches
                        // the one the button priced.
                        long price = (long) (detail.levelUpCost * (1 - roundRewards.petLevelupMoneyDecrease));
                        canUse = playerData.spendMoney(price, 1);
                    }
                    if (canUse) {
                        // tryLevelUp decides whether the level rises; player data is updated and
                        // the event posted only when it returns true, while refresh runs in both
                        // cases.
                        if (hero.tryLevelUp()) {
                            playerData.levelUpDragon(hero.petId);

                            // The event carries the pet in obj1 and goes to the game screen's
                            // event bus.
                            MessageEvent msg = MessageEvent.create(15);
                            msg.obj1 = hero;
                            context.getApp().getGameScreen().eventBus.post(msg);
                        }
                        refresh();
                    }
                }
            });
            add(upgradeButton).pad(10).size(200, 110);
        }

        /**
         * Plays the skill animation once on track 1, over the looping move on track 0, then queues
         * move on track 1 with a delay of 1.
         */
        public void playSkillAnim() {
            heroActor.getScene().setAnimation(1, "skill", false);
            heroActor.getScene().addAnimation(1, "move", true, 1);
        }

        /**
         * Called from refresh about once a second; the caches keep it from building a new skeleton
         * on each call.
         */
        public void bind(PetInfo info) {
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);

            nameLabel.setText(GameUtil.translate(info.name));
            // rarityColors is indexed by starLevel - 1, so the star level must be at least 1.
            nameLabel.setColor(GameConfig2.rarityColors[info.starLevel - 1]);
            levelLabel.setText(GameUtil.format("tip_lv", info.levelCounter.get()));
            descLabel.setText(GameUtil.format("tip_dps_in_farm", GameUtil.formatNumberShort(info.getFireRate())));

            PetLevel currentLevelInfo = info.getCurrentLevel();
            // Falls back to the first level entry when there is no current level.
            if (currentLevelInfo == null) {
                currentLevelInfo = info.levels.get(0);
            }

            PetLevel nextLevelInfo = info.getNextLevel();

            AvatarInfo avatarInfo = ServiceLocator.instance().getInstance(PlayerProfile.class).resources.getAvatar(currentLevelInfo.resId);
            HeroRepository heroRepository = ServiceLocator.instance().getInstance(HeroRepository.class);

            // The avatar comes from the level's resId, so the model changes when resId changes
            // between levels, which refresh treats as an evolution.
            AnimationState animationData = heroAnimCache.get(avatarInfo.avatarId);
            if (animationData == null) {
                AnimationStateData skeletonData = heroRepository.getSkeleton(avatarInfo.skeleton);
                animationData = new AnimationState(skeletonData);
                heroAnimCache.put(avatarInfo.avatarId, animationData);
            }

            heroActor.setScene(animationData);

            Skeleton skeleton = heroSkinCache.get(avatarInfo.avatarId);
            if (skeleton == null) {
                skeleton = new Skeleton(animationData.getData().getSkeletonData());
                heroSkinCache.put(avatarInfo.avatarId, skeleton);
                // For pet id 12 the star part is hidden once, when its skeleton is first created;
                // the cached skeleton keeps that setting.
                if (info.petId == 12) {
                    GameUtil.setStarVisibility(skeleton, false);
                }
            }

            // Advanced parts show only above level 120, rechecked on every bind because the
            // skeleton is shared across binds.
            GameUtil.setAdvancedVisibility(skeleton, currentLevelInfo.level > 120);
            heroActor.setModel(skeleton);

            long hp = info.getHealthOutput();
            long dmg = info.getDamageOutput();
            // Restarts the looping move on track 0.
            heroActor.getScene().setAnimation(0, "move", true);
            hpLabel.setText(GameUtil.formatNumberShort(hp));
            attackLabel.setText(GameUtil.formatNumberShort(dmg));
            // Percentages are truncated to whole numbers: a critDamage of 1.5 shows 150%, and
            // 0.085 from getAttackPower shows 8%.
            critDamageLabel.setText(String.format("%d%%", (int) (currentLevelInfo.critDamage * 100)));
            critChanceLabel.setText(String.format("%d%%", (int) (info.getAttackPower() * 100)));

            // Star i is visible only while i is below the star level, so star level 3 shows the
            // first three of five.
            Array<Actor> children = starGroup.getChildren();
            for (int i = 0; i < children.size; i++) {
                children.get(i).setVisible(i < info.starLevel);
            }

            // Uses the "scoin" drawable in foreign land and "coin" otherwise, matching the
            // currency refresh charges.
            upgradeButton.setIcon(skin.getDrawable(playerProfile.playerData.foreignLand ? "scoin" : "coin"));
            if (nextLevelInfo != null) {
                ArtifactStateResolver roundRewards = ServiceLocator.instance().getInstance(ArtifactStateResolver.class);
                // Plain discounted number; refresh overwrites this text right after bind returns.
                long price = (long) (currentLevelInfo.levelUpCost * (1 - roundRewards.petLevelupMoneyDecrease));
                upgradeButton.setCoinText(String.valueOf(price));
                long hpNext = info.getNextHealthOutput();
                long dmgNext = info.getNextDamageOutput();
                // Gains are next minus current values; hp of 1900 now and 2100 next shows +200 in
                // short format.
                nextHpLabel.setText("+" + GameUtil.formatNumberShort(hpNext - hp));
                nextAttackLabel.setText("+" + GameUtil.formatNumberShort(dmgNext - dmg));
                nextCritDamageLabel.setText("+" + String.format("%d%%", (int) ((nextLevelInfo.critDamage - currentLevelInfo.critDamage) * 100)));
                nextCritChanceLabel.setText("+" + String.format("%d%%", (int) ((nextLevelInfo.critChance - currentLevelInfo.critChance) * 100)));
            } else {
                String text = GameUtil.translate("text_max");
                upgradeButton.setCoinText(text);
                nextHpLabel.setText(text);
                nextAttackLabel.setText(text);
                nextCritDamageLabel.setText(text);
                nextCritChanceLabel.setText(text);
            }
        }
    }

    /**
     * Talent skill row: icon, name and description, a badge image and a preview button, plus a
     * caption label placed by hand in layout.
     */
    private class SkillPanel extends Table {
        Image icon;
        Label nameLabel;
        Label descLabel;
        ShaderImage badge;

        Label talentLabel;
        ScaleTextButton previewButton;

        public SkillPanel() {
            FontAssets skinLib = ServiceLocator.instance().getInstance(FontAssets.class);
            Skin skin = skinLib.getSkin();

            Drawable background = skin.newDrawable("skill_info_bg");
            UiUtils.adjust(background);
            setBackground(background);

            add(icon = new Image(skin.getDrawable("sk_icon1")))
                .pad(10)
                .size(80)
                .padLeft(30);
            Table grid = new Table();
            grid.add(nameLabel = new Label("Hell fire", skinLib.getLabelStyle()));
            nameLabel.setFontScale(0.9f);
            grid.add().expandX().left().padLeft(10);
            grid.row();
            grid.add(descLabel = new Label("", skinLib.getLabelStyle())).width(580).colspan(2).left();
            descLabel.setAlignment(Align.topLeft);
            descLabel.setWrap(true);
            descLabel.setFontScale(0.6f);
            add(grid).padLeft(10).expandX().fillX();

            // Clicking the badge opens the detail popup for the current hero's badge entry through
            // the popup manager.
            badge = new ShaderImage(skin.getDrawable("badge_ic_billy"), Scaling.fit);
            badge.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
                    SkillEntry badgeData = playerProfile.badges.getEntry(hero.petId);
                    context.showBadgeDetail(badgeData);
                }
            });
            add(badge).size(79).padRight(20);

            Label.LabelStyle style = new Label.LabelStyle(skinLib.getMainFont(), Color.WHITE);
            style.background = skin.newDrawable("talnet_skill_deco");
            style.background.setLeftWidth(18);
            style.background.setRightWidth(10);
            style.background.setTopHeight(6);
            style.background.setBottomHeight(6);
            style.fontColor = Color.valueOf("f7cc1f");
            talentLabel = new Label(GameUtil.translate("text_talent_skill"), style);
            talentLabel.setSize(190, 24);
            talentLabel.setFontScale(0.7f);
            // Added with addActor rather than as a cell, so Table layout does not position it; the
            // layout override does.
            addActor(talentLabel);

            TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.font = skinLib.getMainFont();
            Drawable upDrawable = skin.newDrawable("btn_lv_up");
            UiUtils.adjust(upDrawable);
            textButtonStyle.up = upDrawable;
            Drawable disabledDrawable = skin.newDrawable("btn_bg_gray");
            UiUtils.adjust(disabledDrawable);
            textButtonStyle.disabled = disabledDrawable;
            textButtonStyle.fontColor = Color.valueOf("f7cc1f");

            previewButton = new TouchTextButton(GameUtil.translate("text_preview"), textButtonStyle);
            previewButton.getLabel().setFontScale(0.8f);
            // Preview only plays the header avatar's skill animation; it changes no data.
            previewButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    heroPanel.playSkillAnim();
                }
            });
            add(previewButton).size(183, 54).bottom().padRight(10).padBottom(6);
        }

        @Override
        public void layout() {
            super.layout();
            talentLabel.setPosition(getWidth() - talentLabel.getWidth(), getHeight() - talentLabel.getHeight() - 12);
        }

        /**
         * Looks up the talent skill by hero.talentSkill and the badge entry by petId; both must
         * exist, since their fields are read without checks.
         */
        public void bind(PetInfo hero) {
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            Skin skin = ServiceLocator.instance().getInstance(FontAssets.class).getSkin();
            PlayerData playerData = playerProfile.playerData;

            AttackSkillInfo tsInfo = playerProfile.attackSkills.getInfo(hero.talentSkill);
            SkillEntry badgeData = playerProfile.badges.getEntry(hero.petId);
            icon.setDrawable(skin.getDrawable(tsInfo.icon));
            // Owning the badge switches to the advanced name key, tsInfo.name plus "_advance", and
            // to the advanced description.
            boolean isMod8 = playerData.hasBadge(badgeData.petId);
            if (isMod8) {
                nameLabel.setText(GameUtil.format(tsInfo.name + "_advance", GameUtil.translate("text_aoyi")));
                descLabel.setText(DescriptionFormatter.getTalentSkillDesc(tsInfo, badgeData, true));
            } else {
                nameLabel.setText(GameUtil.translate(tsInfo.name));
                descLabel.setText(DescriptionFormatter.getTalentSkillDesc(tsInfo, badgeData, false));
            }
            // The badge is shown only after stage 6 is complete or after at least one
            // reincarnation; its shader stays on while the badge is not yet owned.
            if (playerData.isStage6Complete() || playerData.getReincarnationCount() > 0) {
                badge.setVisible(true);
                badge.setShaderEnabled(!playerData.hasBadge(badgeData.petId));
                badge.setDrawable(skin.getDrawable(badgeData.icon));
            } else {
                badge.setVisible(false);
            }
        }
    }
}
