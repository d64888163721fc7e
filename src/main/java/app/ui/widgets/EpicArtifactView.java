/*
 * Builds and updates a scene2d card for one epic artifact, chosen by artifactId. The constructor
 * calls buildUi once to make the layout: legend, icon, name, level, wrapped description, a
 * floating cost button, a scrolling effect list, and a black overlay with a hint label. refresh
 * must be called to fill it: it reads the stored level from PlayerProfile and fills the texts,
 * cost button and effect rows. Ids 1 to 5 have their own tables; any other id goes through
 * applyLevel and the epicArtifacts table. A click on the cost button runs clickListener, which
 * spends currency, raises the level, calls refresh again and posts events 1007 and 1016.
 */
package app.ui.widgets;

import game.main.GameApp;
import app.artifact.TriggerTracker;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.data.table.ArtifactSkillTable;
import app.data.table.ArtifactTable2;
import app.data.table.BadgeTable;
import app.data.table.EventTable;
import app.data.table.HeroSkills;
import app.data.table.ModTable;
import app.data.table.PetSkillTable;
import app.data.table.PetTable2;
import app.data.table.SkillLevelTable;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import ui.touch.Touchable2;
import app.util.UiUtils;
import app.ui.ShaderImage;
import di.EventBus;
import di.ServiceLocator;
import app.ui.grid.GridGroup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * A card showing an epic artifact.
 */
public class EpicArtifactView extends Table {
    /**
     * Shared by every EffectRow: setActive paints reached levels with colorGold and the others
     * with colorGray.
     */
    static Color colorGold = Color.valueOf("ffcb21");
    static Color colorGray = Color.valueOf("858583");

    /**
     * The icon's shader is switched on together with the locked background while a table-driven
     * artifact is at level 0, and switched off once it is unlocked.
     */
    ShaderImage icon;
    Label levelValueLabel;
    Label nameLabel;
    Label legendLabel;
    Label descLabel;
    EffectPanel effectPanel;
    CostButton upgradeButton;
    int artifactId;

    /**
     * Both are added with addActor rather than as table cells, so the table layout ignores them
     * and layout() sizes and places them by hand.
     */
    Image dimmer;
    Label lockHintLabel;
    Drawable unlockedBg;
    Drawable lockedBg;

    /**
     * Only builds the widgets; the texts, costs and lock state stay empty until refresh() is
     * called.
     */
    public EpicArtifactView(int artifactId) {
        this.artifactId = artifactId;
        buildUi();
    }

    /**
     * Creates every child once; refresh and applyLevel later change only their text, colors,
     * drawables and visibility, never the tree itself.
     */
    private void buildUi() {
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        // Both backgrounds are read up front so that applyLevel can swap them by reference without
        // going back to the skin.
        unlockedBg = skin.getDrawable("epic_artifact_bg");
        UiUtils.validateDrawable(unlockedBg);
        lockedBg = skin.getDrawable("epic_artifact_gray_bg");
        UiUtils.validateDrawable(lockedBg);
        setBackground(unlockedBg);

        // 顶部区域
        legendLabel = new Label("", assets.getLabelStyle());
        // Row one is the legend title; the icon and info block form row two, and the effect panel
        // fills the rest.
        add(legendLabel).center().height(60);
        legendLabel.setColor(Color.valueOf("ffcb21"));
        legendLabel.setAlignment(Align.center);
        legendLabel.setFontScale(0.9f);
        row();

        // 顶部第一栏
        Table topTable = new Table();
        // The starting drawable comes from GameUtil.getIconName; applyLevel replaces it with
        // ai.icon for table-driven artifacts.
        icon = new ShaderImage(skin.getDrawable(GameUtil.getIconName(artifactId)));
        topTable.add(icon).center().pad(10).size(120).padLeft(40);

        // 名称和描述
        Table infoTable = new Table();
        infoTable.defaults().space(12);
        nameLabel = new Label("", assets.getLabelStyle());
        infoTable.add(nameLabel).left().padTop(14);
        nameLabel.setColor(Color.valueOf("9c7421"));
        nameLabel.setFontScale(0.9f);
        infoTable.row();
        // The "Lv" caption and the numeric level sit side by side, and refresh rewrites the number
        // each time.
        HorizontalGroup levelGroup = new HorizontalGroup();
        levelGroup.space(6);
        Label lvLabel = new Label(GameUtil.getText("text_lv"), assets.getLabelStyle());
        levelGroup.addActor(lvLabel);
        lvLabel.setFontScale(0.7f);
        lvLabel.setColor(Color.valueOf("4b4847"));
        levelValueLabel = new Label("3", assets.getLabelStyle());
        levelValueLabel.setFontScale(0.7f);
        levelValueLabel.setColor(Color.valueOf("d54a78"));
        levelGroup.addActor(levelValueLabel);
        infoTable.add(levelGroup).left();
        infoTable.row();
        descLabel = new Label("", assets.getLabelStyle());
        // The fixed 290x70 cell, together with wrapping and top-left alignment, keeps long
        // descriptions from resizing the card; text beyond the box is not scrolled.
        infoTable.add(descLabel).size(290, 70);
        descLabel.setColor(Color.valueOf("4b4847"));
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.top | Align.left);
        descLabel.setFontScale(0.6f);

        // 升级按钮
        upgradeButton = new CostButton();
        upgradeButton.setSize(100, 70);
        upgradeButton.setPosition(170, 88);
        // Field initializers run before the constructor body, so clickListener is already assigned
        // when buildUi runs from the constructor.
        upgradeButton.addListener(clickListener);
        infoTable.addActor(upgradeButton);

        topTable.add(infoTable).expand().fill().padLeft(10);
        add(topTable).expandX().fillX().height(170);
        row();

        // Expands to take all remaining height, so the effect list gets whatever space the top
        // rows leave.
        effectPanel = new EffectPanel();
        add(effectPanel).expand().fill().pad(0, 20, 20, 20);

        // Added after every other child, so it draws on top and, while visible, covers the whole
        // card. It starts visible, so the card looks dimmed until refresh hides it.
        dimmer = new Image(skin.newDrawable("color_black"));
        dimmer.getColor().a = 0.8f;
        addActor(dimmer);

        // The lock hint is added last so it draws above the dimmer. It is created with 5 only so
        // pack() can give it a size; refresh swaps in the real required prestige.
        lockHintLabel = new Label(GameUtil.formatText(
                "tip_unlock_at_swordman_prestige", 5), assets.getLabelStyle());
        lockHintLabel.pack();
        lockHintLabel.setVisible(false);
        addActor(lockHintLabel);
    }

    /**
     * Rebuilds the card's content from the current profile and runs again after every successful
     * purchase. Ids 1 to 5 have their own branch and data table; all other ids go through
     * applyLevel. The foreign-land lock check runs after the switch for every id.
     */
    public void refresh() {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        // The stored level is both the index into each per-level table and the number of effect
        // rows drawn as reached.
        int level = profile.playerData.getEpicArtifactLevel(artifactId);
        TriggerTracker tracker = ServiceLocator.getInjector().getInstance(TriggerTracker.class);
        levelValueLabel.setText(String.valueOf(level));
        switch (artifactId) {
            case 1:
                nameLabel.setText(GameUtil.getText("epic_artifact_wand_name"));
                descLabel.setText(GameUtil.getText("epic_artifact_wand_desc"));
                legendLabel.setText(GameUtil.getText("epic_artifact_wand_legend"));

                upgradeButton.showDiamondIcon();
                // The wand row for the current level holds the diamond price of the next step;
                // levelupCost of 0 means the last level, so the button is hidden.
                ModTable.Mod mod = profile.artifactWands.getById(level);
                if(mod.levelupCost > 0) {
                    // The next level's trigger decides whether the button is enabled. Trigger 0
                    // means no task is needed, and any other value must already be fired in
                    // TriggerTracker; otherwise the button turns gray and the click handler shows
                    // the lock message instead of buying.
                    ModTable.Mod nextMod = profile.artifactWands.getById(level + 1);
                    upgradeButton.setCost(String.valueOf(mod.levelupCost));
                    upgradeButton.setVisible(true);
                    // 是否需要任务解锁
                    if(nextMod.trigger == 0 || tracker.isTriggered(nextMod.trigger)) {
                        upgradeButton.setEnabledStyle();
                    }
                    else {
                        upgradeButton.setDisabledStyle();
                    }
                }
                else {
                    upgradeButton.setVisible(false);
                }

                effectPanel.showWandEffects(profile);
                break;
            case 2:
                nameLabel.setText(GameUtil.getText("epic_artifact_hat_name"));
                descLabel.setText(GameUtil.getText("epic_artifact_hat_desc"));
                legendLabel.setText(GameUtil.getText("epic_artifact_hat_legend"));

                effectPanel.showHatEffects(profile);
                upgradeButton.showDragonIcon();
                // For ids 2, 3, 4 and 5 the button shows the dragon icon and levelupBall, the
                // longzhu price tried first on click. levelupCost, the diamond fallback price,
                // only decides whether a next level exists.
                HeroSkills.HeroSkillLevel levelInfo = profile.flyDragons.getByLevel(level);
                if(levelInfo.levelupCost > 0) {
                    upgradeButton.setCost(GameUtil.formatNumberShort(levelInfo.levelupBall));
                    upgradeButton.setVisible(true);
                } else {
                    upgradeButton.setVisible(false);
                }

                break;
            case 3:
                legendLabel.setText(GameUtil.getText("epic_artifact_contract_legend"));
                nameLabel.setText(GameUtil.getText("epic_artifact_contract_name"));
                descLabel.setText(GameUtil.getText("epic_artifact_contract_desc"));

                effectPanel.showContractEffects(profile);
                // Same pattern as the hat branch: the contract level row for the current level
                // decides the cost shown and whether the button stays visible.
                PetSkillTable.PetLevelInfo petLevelInfo = profile.artifactContracts.getInfo(level);
                upgradeButton.showDragonIcon();
                if(petLevelInfo.levelupCost > 0) {
                    upgradeButton.setCost(GameUtil.formatNumberShort(petLevelInfo.levelupBall));
                    upgradeButton.setVisible(true);
                } else {
                    upgradeButton.setVisible(false);
                }
                break;
            case 4:
                nameLabel.setText(GameUtil.getText("epic_artifact_skill_name"));
                descLabel.setText(GameUtil.getText("epic_artifact_skill_desc"));
                legendLabel.setText(GameUtil.getText("epic_artifact_skill_legend"));

                upgradeButton.showDragonIcon();
                ArtifactSkillTable.ArtifactSkill skillLevelInfo = profile.artifactHeroSkills.getById(level);
                if(skillLevelInfo.levelupCost > 0) {
                    upgradeButton.setCost(GameUtil.formatNumberShort(skillLevelInfo.levelupBall));
                    upgradeButton.setVisible(true);
                } else {
                    upgradeButton.setVisible(false);
                }

                effectPanel.showSkillEffects(profile);
                break;
            case 5:
                nameLabel.setText(GameUtil.getText("epic_artifact_soul_name"));
                descLabel.setText(GameUtil.getText("epic_artifact_soul_desc"));
                legendLabel.setText(GameUtil.getText("epic_artifact_soul_legend"));

                effectPanel.showSoulEffects(profile);
                // Same pattern for souls, keyed by level in artifactSouls.
                SkillLevelTable.SkillLevel skillInfo = profile.artifactSouls.getById(level);
                upgradeButton.showDragonIcon();
                if(skillInfo.levelupCost > 0) {
                    upgradeButton.setCost(GameUtil.formatNumberShort(skillInfo.levelupBall));
                    upgradeButton.setVisible(true);
                } else {
                    upgradeButton.setVisible(false);
                }
                break;
            default:
                // Any id above 5 is looked up in the epicArtifacts table; when the id has no
                // entry, the texts, button and effects are left unchanged.
                ArtifactTable2.ArtifactInfo artifact = profile.epicArtifacts.getArtifact(artifactId);
                if(artifact != null) {
                    applyLevel(artifact);
                }
                break;
        }

        // The prestige lock applies only while the foreignLand flag is set; in every other case
        // both the hint and the dimmer are hidden.
        if(profile.playerData.foreignLand) {
            // Ids missing from levelCountMap get 0, so they are never locked while prestige is 0
            // or more. Example: a required level of 8 with a swordsman prestige of 5 shows the
            // hint with 8 and dims the card.
            int reqLevel = GameConfig2.levelCountMap.get(artifactId, 0);
            if(reqLevel > profile.playerData.swordsman.getPrestige()) {
                lockHintLabel.setText(GameUtil.formatText(
                        "tip_unlock_at_swordman_prestige", reqLevel));
                lockHintLabel.setVisible(true);
                dimmer.setVisible(true);
            } else {
                lockHintLabel.setVisible(false);
                dimmer.setVisible(false);
            }
        } else {
            lockHintLabel.setVisible(false);
            dimmer.setVisible(false);
        }
    }

    /**
     * Lets the Table place its cells first, then fits the two free actors to the final card size.
     */
    @Override
    public void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        // Centers the hint from its size at pack time. Example: a 600x400 card with a 200x40 hint
        // puts it at (200, 180).
        lockHintLabel.setPosition((w - lockHintLabel.getWidth())/2, (h - lockHintLabel.getHeight())/2);
        dimmer.setSize(w, h);
    }

    /**
     * Fills the card for artifacts defined in ArtifactTable2. It decides the button state from the
     * level and task triggers, switches the locked or unlocked look, then sets the icon, texts,
     * cost and effect rows. It is called only from refresh's default branch.
     */
    private void applyLevel(ArtifactTable2.ArtifactInfo ai) {
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        int level = profile.playerData.getEpicArtifactLevel(ai.artifactId);
        Skin skin = assets.getSkin();
        TriggerTracker tracker = ServiceLocator.getInjector().getInstance(TriggerTracker.class);
        // At maxLevel nothing more can be bought, so the button is hidden and no trigger is
        // checked.
        if(level < ai.maxLevel) {
            // 是否需要任务解锁
            if(level == 0 && ai.trigger != 0) {
                // At level 0 the gate is the artifact's own unlock trigger (ai.trigger); the click
                // handler reads the same field, so the gray state and the message it shows stay in
                // step.
                if(tracker.isTriggered(ai.trigger)) {
                    upgradeButton.setEnabledStyle();
                } else {
                    upgradeButton.setDisabledStyle();
                }
            }
            else {
                // From level 1 on, levelTriggers is indexed by the current level and gates the
                // step to the next one. Example: at level 2, levelTriggers[2] must be fired to buy
                // level 3. A value of 0 means no task is needed.
                int levelTrigger = ai.levelTriggers[level];
                if(levelTrigger != 0 && !tracker.isTriggered(levelTrigger)) {
                    upgradeButton.setDisabledStyle();
                }
                else {
                    upgradeButton.setEnabledStyle();
                }
            }
        } else {
            upgradeButton.setVisible(false);
        }
        // Level 0 means the artifact is not yet owned: gray background, gray legend and name, icon
        // shader on. Any higher level restores the gold colors used in buildUi.
        if(level == 0) {
            setBackground(lockedBg);
            legendLabel.setColor(Color.GRAY);
            nameLabel.setColor(Color.GRAY);
            icon.setShaderEnabled(true);
        }
        else {
            setBackground(unlockedBg);
            legendLabel.setColor(Color.valueOf("ffcb21"));
            nameLabel.setColor(Color.valueOf("9c7421"));
            icon.setShaderEnabled(false);
        }

        // Unlike the fixed artifacts 1 to 5, whose icon is set once in buildUi, table artifacts
        // refresh their icon on every call.
        icon.setDrawable(skin.getDrawable(ai.icon));
        nameLabel.setText(GameUtil.getText(ai.artName));
        descLabel.setText(GameUtil.getText(ai.artDesc));
        legendLabel.setText(GameUtil.getText(ai.legendName));

        // Level 0 is the unlock step, priced in golden fragments. After that, each level is priced
        // in diamonds from levelupCost.
        if(level == 0) {
            upgradeButton.showFragmentIcon();
            upgradeButton.setCost(GameUtil.formatNumberShort(ai.goldenFragment));
            upgradeButton.setCaption(GameUtil.getText("text_unlock"));
        } else {
            // The icon Image inside the button is set directly here, because CostButton has no
            // helper for the pink diamond.
            if(artifactId == 11) { // 该神器使用粉色钻石图标
                upgradeButton.icon.setDrawable(skin.getDrawable("diamond_pink"));
            }
            else {
                upgradeButton.showDiamondIcon();
            }
            // levelupCost is indexed from 0 for the step out of level 1. Example: at level 1 the
            // price is levelupCost[0]; the click handler uses the same index.
            int levelCost = ai.levelupCost[level - 1];
            upgradeButton.setCost(String.valueOf(levelCost));
            upgradeButton.setCaption(GameUtil.getText("text_levelup"));
        }
        // The level is passed in so the effect rows use the same value that set the button state.
        effectPanel.showLevelEffects(profile, ai, level);
    }

    /**
     * Only stores the id; the icon, texts and effects keep their old content until refresh() runs.
     */
    public void setArtifactId(int artifactId) {
        this.artifactId = artifactId;
    }

    public int getArtifactId() {
        return artifactId;
    }

    /**
     * The one listener attached to the upgrade button. If the button is gray it explains the lock
     * and stops; otherwise it runs the purchase path for this artifact id.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Guards against the listener being attached to any actor other than the upgrade
            // button.
            if(event.getListenerActor() == upgradeButton) {
                PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                int level = profile.playerData.getEpicArtifactLevel(artifactId);
                GameScreen gameScreen = ServiceLocator.getInjector().getInstance(GameScreen.class);
                GameApp app = gameScreen.owner;

                // The gray style is the only lock flag: refresh and applyLevel set it from the
                // triggers, and here it blocks every purchase path below.
                if(upgradeButton.isDisabledStyle()) {
                    app.getUiManager().showMessage(GameUtil.getText("tip_levelup_locked"));

                    // The detail message is shown only for artifacts in the epicArtifacts table;
                    // ids 1 to 5 get the generic message alone when no table row exists for them.
                    ArtifactTable2.ArtifactInfo artifactInfo = profile.epicArtifacts.getArtifact(artifactId);
                    if(artifactInfo != null) {
                        EventTable.EventInfo event1;
                        // Picks the same trigger that applyLevel used to gray the button: the
                        // unlock trigger at level 0, levelTriggers[level] after that.
                        if(level == 0) {
                            event1 = profile.triggers.getById(artifactInfo.trigger);
                        }
                        else {
                            event1 = profile.triggers.getById(artifactInfo.levelTriggers[level]);
                        }
                        app.getUiManager().showMessage(DescriptionFormatter.getTriggerDesc(event1));
                    }
                    // Returning here means a locked click never reaches the spending code.
                    return;
                }

                switch (artifactId) {
                    // Wands are bought with diamonds only, at the current level's levelupCost,
                    // with no confirmation popup. A cost of 0 marks the last level and does
                    // nothing.
                    case 1:
                        ModTable.Mod mod = profile.artifactWands.getById(level);
                        if(mod != null) {
                            int cost = mod.levelupCost;
                            if(cost > 0) {
                                // The level is raised before refresh() so that the rebuilt card
                                // shows the new level, and the two events are posted only after
                                // that.
                                if(profile.playerData.spendDiamond(cost, 5)) {
                                    profile.playerData.upgradeEpicArtifact(artifactId);
                                    refresh();
                                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                                } else {
                                    gameScreen.owner.getPopups().showDiamondShortage();
                                }
                            }
                        }
                        break;
                    case 2:
                        HeroSkills.HeroSkillLevel levelInfo = profile.flyDragons.getByLevel(level);
                        // Only acts when a row exists for level + 1, so a click at the top level
                        // does nothing.
                        if(profile.flyDragons.getByLevel(level + 1) != null) {
                            // Tries to pay in longzhu first; only if that spend fails does it ask
                            // the player to confirm paying the diamond price instead.
                            boolean used = tryUpgradeWithItem(levelInfo.levelupBall);
                            if(!used) {
                                confirmUpgradeByDiamond(levelInfo.levelupCost);
                            }
                        }
                        break;
                    case 3:
                        PetSkillTable.PetLevelInfo petLevelInfo = profile.artifactContracts.getInfo(level);
                        if(profile.artifactContracts.getInfo(level + 1) != null) {
                            boolean used = tryUpgradeWithItem(petLevelInfo.levelupBall);
                            if(!used) {
                                confirmUpgradeByDiamond(petLevelInfo.levelupCost);
                            }
                        }
                        break;
                    case 5:
                        SkillLevelTable.SkillLevel skillInfo = profile.artifactSouls.getById(level);
                        if(profile.artifactSouls.getById(level + 1) != null) {
                            boolean used = tryUpgradeWithItem(skillInfo.levelupBall);
                            if(!used) {
                                confirmUpgradeByDiamond(skillInfo.levelupCost);
                            }
                        }
                        break;
                    case 4:
                        ArtifactSkillTable.ArtifactSkill skillLevelInfo = profile.artifactHeroSkills.getById(level);
                        if(profile.artifactHeroSkills.getById(level + 1) != null) {
                            boolean used = tryUpgradeWithItem(skillLevelInfo.levelupBall);
                            if(!used) {
                                confirmUpgradeByDiamond(skillLevelInfo.levelupCost);
                            }
                        }
                        break;
                    // Table-driven artifacts: level 0 with a fragment price means unlocking, any
                    // higher level means a diamond upgrade; level 0 with no fragment price does
                    // nothing.
                    default:
                        ArtifactTable2.ArtifactInfo ai = profile.epicArtifacts.getArtifact(artifactId);
                        if(ai != null) {
                            // With enough fragments the player gets a confirm popup and the unlock
                            // itself; otherwise they are offered the missing fragments for
                            // diamonds.
                            if(level == 0 && ai.goldenFragment > 0) {
                                int frag = profile.playerData.getFragment();
                                if(frag >= ai.goldenFragment) {
                                    confirmUnlockByFragment(ai.goldenFragment);
                                } else {
                                    final int need = ai.goldenFragment - frag;
                                    // Each missing fragment costs 4 diamonds. Example: 50 needed
                                    // and 30 held gives need 20 and cost 80.
                                    final int cost = need * 4;
                                    String msg = GameUtil.formatText("tip_your_golden_fragment", frag, cost, need);
                                    // Confirming only buys the missing fragments and posts 1016;
                                    // it does not unlock, so the player has to press the button
                                    // again to unlock.
                                    app.getPopups().showAlert(msg, new Runnable() {
                                        @Override
                                        public void run() {
                                            if(profile.playerData.spendDiamond(cost, 16)) {
                                                profile.playerData.addFragment(need);
                                                ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                                            } else {
                                                app.getPopups().showDiamondShortage();
                                            }
                                        }
                                    });
                                }
                            } else  if(level > 0) {
                                // The value read here is a diamond price, taken from
                                // levelupCost[level - 1] exactly as applyLevel shows it.
                                int itemId = ai.levelupCost[level - 1];
                                GameScreen gs = ServiceLocator.getInjector().getInstance(GameScreen.class);
                                GameApp gameApp = gs.owner;
                                // Artifact 11 is paid in pink diamonds, matching the pink icon set
                                // in applyLevel; if the spend fails, the pink diamond shop opens
                                // instead of the shortage popup.
                                if(ai.artifactId == 11) {
                                    if (gameApp.getLoginScreen().playerData.spendPinkDiamond(itemId, 13)) {
                                        gameApp.getLoginScreen().playerData.upgradeEpicArtifact(artifactId);
                                        refresh();
                                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                                    } else {
                                        gameApp.getPopups().showPinkDiamondShop();
                                    }
                                } else {
                                    if(gameApp.getLoginScreen().playerData.spendDiamond(itemId, 5)) {
                                        gameApp.getLoginScreen().playerData.upgradeEpicArtifact(artifactId);
                                        refresh();
                                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                                        ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                                    } else {
                                        gameApp.getPopups().showDiamondShortage();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Spends that many longzhu (the level's dragon-ball cost) under sink 5. On success it raises the level and rebuilds the card before
     * posting the events. It returns false without side effects when the spend fails, so the
     * caller can fall back to diamonds.
     */
    private boolean tryUpgradeWithItem(int itemId) {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        if(profile.playerData.spendLongzhu(itemId, 5)) {
            profile.playerData.upgradeEpicArtifact(artifactId);
            refresh();
            ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
            ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
            return true;
        }
        return false;
    }

    /**
     * Lets the owning screen react to input on the effect panel, which holds the scroll pane of
     * effect rows.
     */
    public void addEffectPanelListener(EventListener listener) {
        effectPanel.addListener(listener);
    }

    /**
     * The scrolling list of effects. It keeps a fixed pool of 14 EffectRow actors in a grid, and
     * each show*Effects method reuses them: it fills one row per table entry, marks the first
     * `level` rows active and hides the rows that are not used.
     */
    private class EffectPanel extends Table implements Touchable2 {
        Drawable activeBg;
        Drawable inactiveBg;
        GridGroup effectGrid;
        ScrollPane scrollPane;
        public EffectPanel() {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            // The gray background is used only by showLevelEffects for a level 0 artifact; no
            // other path sets it back except that same method.
            activeBg = skin.getDrawable("jinengbg");
            UiUtils.validateDrawable(activeBg);
            inactiveBg = skin.getDrawable("jinengbg_gray");
            UiUtils.validateDrawable(inactiveBg);
            setBackground(activeBg);

            Label titleLabel = new Label(GameUtil.getText("tip_epic_artifact_effect"), assets.getLabelStyle());
            add(titleLabel).center().padTop(6);
            titleLabel.setColor(Color.valueOf("403020"));
            titleLabel.setFontScale(0.9f);
            row();

            // 14 rows are made up front, matching the 7 by 2 grid. Table entries past the 14th are
            // never shown, because every show method checks the index against the child count.
            effectGrid = new GridGroup(7, 2, true);
            effectGrid.setSpacing(10, 10);
            effectGrid.setPadding(10, 0, 0, 0);
            for(int i = 0; i < 14; i++) {
                EffectRow effectRow = new EffectRow();
                effectRow.setActive(i < 4);
                effectGrid.addActor(effectRow);
            }

            Table tmp = new Table();
            tmp.add(effectGrid).size(400, 300);

            scrollPane = new ScrollPane(tmp);
            // Horizontal scrolling is off and vertical scrolling is on, so a grid taller than the
            // panel scrolls up and down only.
            scrollPane.setScrollingDisabled(true, false);
            add(scrollPane).expand().fill().pad(15, 20, 5, 20);
            UiUtils.registerTouchable(this);
        }

        /**
         * Soul levels: row i is gold with the check icon when i < level. Example: at level 3, rows
         * 0, 1 and 2 are active and the rest gray.
         */
        public void showSoulEffects(PlayerProfile profile) {
            int level = profile.playerData.getEpicArtifactLevel(artifactId);
            Array<SkillLevelTable.SkillLevel> skills = profile.artifactSouls.getLevels();

            Array<Actor> list = effectGrid.getChildren();
            for(int i = 0; i < skills.size; i++) {
                SkillLevelTable.SkillLevel skill = skills.get(i);

                // Stops writing once the pool of rows runs out, so a table longer than the grid
                // does not throw.
                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    row.setVisible(true);
                    row.setIndex(skill.level);
                    row.valueLabel.setText(GameUtil.getText(skill.skillName));

                    if(i < level) {
                        row.setActive(true);
                    } else {
                        row.setActive(false);
                    }
                }
            }
            // Hides the rows left over from a longer list drawn earlier, since the same pool is
            // shared by every show method.
            for(int i = skills.size; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * Like the soul list, but a level not yet reached whose task trigger has not fired is
         * hidden, so upcoming effects appear only after their task.
         */
        public void showWandEffects(PlayerProfile profile) {
            int level = profile.playerData.getEpicArtifactLevel(artifactId);
            Array<ModTable.Mod> mods = profile.artifactWands.getMods();
            TriggerTracker tracker = ServiceLocator.getInjector().getInstance(TriggerTracker.class);
            Array<Actor> list = effectGrid.getChildren();
            for(int i = 0; i < mods.size; i++) {
                ModTable.Mod mod = mods.get(i);

                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    row.setVisible(true);
                    row.setIndex(mod.level);
                   row.valueLabel.setText(GameUtil.getText(mod.skillName));

                    if(i < level) {
                        row.setActive(true);
                    } else {
                        // Trigger 0 or a fired trigger shows the row gray; an unfired trigger
                        // hides it.
                        int trigger = mod.trigger;
                        if(trigger == 0 || tracker.isTriggered(trigger)) {
                            row.setActive(false);
                        } else {
                            // 任务还没有解锁，所以隐藏
                            row.setVisible(false);
                        }
                    }
                }
            }
            for(int i = mods.size; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * The hat list reads the flyDragons skill table, and the label goes through
         * UiUtils.toDisplayText before display.
         */
        public void showHatEffects(PlayerProfile profile) {
            int level = profile.playerData.getEpicArtifactLevel(artifactId);
            Array<HeroSkills.HeroSkillLevel> skills = profile.flyDragons.getSkills();
            Array<Actor> list = effectGrid.getChildren();
            for(int i = 0; i < skills.size; i++) {
                HeroSkills.HeroSkillLevel skill = skills.get(i);

                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    row.setVisible(true);
                    row.setIndex(skill.level);
                    row.valueLabel.setText(UiUtils.toDisplayText(GameUtil.getText(skill.skillName)));

                    if(i < level) {
                        row.setActive(true);
                    } else {
                        row.setActive(false);
                    }
                }
            }
            for(int i = skills.size; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * Each contract level names a pet, and the row shows that pet's contractName from the pets
         * table.
         */
        public void showContractEffects(PlayerProfile profile) {
            int level = profile.playerData.getEpicArtifactLevel(artifactId);
            Array<PetSkillTable.PetLevelInfo> skills = profile.artifactContracts.getLevels();
            Array<Actor> list = effectGrid.getChildren();
            for(int i = 0; i < skills.size; i++) {
                PetSkillTable.PetLevelInfo skill = skills.get(i);
                // A null petInfo here would throw when the label is set; every petId in the table
                // is expected to exist in profile.pets.
                PetTable2.PetInfo petInfo = profile.pets.getPet(skill.petId);

                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    row.setVisible(true);
                    row.setIndex(skill.level);
                    row.valueLabel.setText(UiUtils.toDisplayText(GameUtil.getText(petInfo.contractName)));

                    if(i < level) {
                        row.setActive(true);
                    } else {
                        row.setActive(false);
                    }
                }
            }
            for(int i = skills.size; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * Each entry's skillId is looked up in heroSkills to get the badge name shown in the row.
         */
        public void showSkillEffects(PlayerProfile profile) {
            int level = profile.playerData.getEpicArtifactLevel(artifactId);
            Array<ArtifactSkillTable.ArtifactSkill> skills = profile.artifactHeroSkills.getSkills();
            Array<Actor> list = effectGrid.getChildren();
            for(int i = 0; i < skills.size; i++) {
                ArtifactSkillTable.ArtifactSkill skill = skills.get(i);
                BadgeTable.Badge badge = profile.heroSkills.getById(skill.skillId);

                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    row.setVisible(true);
                    row.setIndex(skill.level);
                    row.valueLabel.setText(UiUtils.toDisplayText(GameUtil.getText(badge.name)));

                    if(i < level) {
                        row.setActive(true);
                    } else {
                        row.setActive(false);
                    }
                }
            }
            for(int i = skills.size; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * Draws rows for levels 1 to ai.maxLevel of a table-driven artifact. A row is hidden while
         * its level trigger is unfired, and the panel goes gray at level 0.
         */
        public void showLevelEffects(PlayerProfile profile, ArtifactTable2.ArtifactInfo ai, int level) {
            TriggerTracker tracker = ServiceLocator.getInjector().getInstance(TriggerTracker.class);
            Array<Actor> list = effectGrid.getChildren();

            if(level == 0) {
                setBackground(inactiveBg);
            }
            else {
                setBackground(activeBg);
            }
            for(int i = 0; i < ai.maxLevel; i++) {
                if(i < list.size) {
                    EffectRow row = (EffectRow) list.get(i);
                    // Row i describes level i + 1 and is gated by getLevelTrigger(i); a value of 0
                    // means always visible.
                    int t = ai.getLevelTrigger(i);
                    if(t == 0 || tracker.isTriggered(t)) {
                        row.setVisible(true);
                        row.setIndex(i + 1);
                        row.valueLabel.setText(UiUtils.toDisplayText(GameUtil.getText(ai.getName(i + 1))));

                        if(i < level) {
                            row.setActive(true);
                        } else {
                            row.setActive(false);
                        }
                    }
                    else {
                        row.setVisible(false);
                    }
                }
            }
            // Hides the pool rows past maxLevel, so an artifact with 5 levels shows at most rows 0
            // to 4.
            for(int i = ai.maxLevel; i < list.size; i++) {
                list.get(i).setVisible(false);
            }
        }

        /**
         * Hit area for the Touchable2 registration made in the constructor: the panel's own bounds
         * from UiUtils.getBounds.
         */
        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent ev, int pointer) {
            return false;
        }
    }

    /**
     * One numbered effect line: an index such as "3." followed by the effect name, both colored by
     * setActive.
     */
    private class EffectRow extends Table {
        Label indexLabel;
        Label valueLabel;
        Image checkIcon;
        public EffectRow() {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            indexLabel = new Label("", assets.getLabelStyle());
            indexLabel.setFontScale(0.8f);
            valueLabel = new Label("", assets.getLabelStyle());
            valueLabel.setFontScale(0.8f);
            valueLabel.setAlignment(Align.left);
            checkIcon = new Image(assets.getSkin().getDrawable("ic_right"), Scaling.fit);

            add(indexLabel);
            add(valueLabel).left().padLeft(4).expandX() ;
        }

        /**
         * Sets both the colors and the check icon's visibility, so callers only pass whether the
         * level has been reached.
         */
        public void setActive(boolean v) {
            indexLabel.setColor(v ? colorGold : colorGray);
            valueLabel.setColor(v ? colorGold : colorGray);
            checkIcon.setVisible(v);
        }

        /**
         * Formats the level number with a trailing dot. Example: 4 becomes "4.".
         */
        public void setIndex(int index) {
            indexLabel.setText(String.format("%d.", index));
        }
    }

    /**
     * The price button: a currency icon and amount on the first row, a caption under them. Its
     * background doubles as the enabled or locked flag that the click handler reads.
     */
    private class CostButton extends Table implements Touchable2 {
        Drawable enabledBg;
        Drawable disabledBg;

        Drawable diamondIcon;
        Drawable dragonIcon;
        Drawable fragmentIcon;
        Image icon;
        Label costLabel;
        Label captionLabel;
        public CostButton() {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();
            // newDrawable gives this button its own drawable instances, so the identity check in
            // isDisabledStyle matches only these two backgrounds.
            enabledBg = skin.newDrawable("btn_bg_yellow");
            UiUtils.validateDrawable(enabledBg);
            disabledBg = skin.newDrawable("btn_bg_gray");
            UiUtils.validateDrawable(disabledBg);
            setBackground(enabledBg);
            pad(6, 14, 8, 14);

            diamondIcon = skin.getDrawable("diamond");
            dragonIcon = skin.getDrawable("longzu");
            fragmentIcon = skin.getDrawable("fragment_golden");

            // The icon starts as a diamond; refresh and applyLevel choose diamond, dragon ball,
            // fragment or pink diamond on every call.
            icon = new Image(diamondIcon, Scaling.fit);
            add(icon).size(30).padRight(6);
            costLabel = new Label("150", assets.getLabelStyle());
            add(costLabel).left();
            costLabel.setFontScale(0.8f);

            row();
            // The caption spans both columns under the icon and cost; applyLevel switches it
            // between unlock and level-up text.
            captionLabel = new Label(GameUtil.getText("text_levelup"), assets.getLabelStyle());
            add(captionLabel).center().colspan(2);
            captionLabel.setFontScale(0.8f);
            UiUtils.registerTouchable(this);
            GameUtil.addPressFeedback(this);
        }

        public void setCaption(String value) {
            captionLabel.setText(value);
        }

        public void setCost(String value) {
            costLabel.setText(value);
        }

        /**
         * Compares by reference, so it is true only after setDisabledStyle has set this exact
         * disabledBg drawable.
         */
        public boolean isDisabledStyle() {
            return getBackground() == disabledBg;
        }

        /**
         * Changes the background only when it differs, which avoids needless re-layout when
         * refresh runs again.
         */
        public void setDisabledStyle() {
            Drawable bg = getBackground();
            if(bg != disabledBg) {
                setBackground(disabledBg);
            }
        }

        public void setEnabledStyle() {
            Drawable bg = getBackground();
            if(bg != enabledBg) {
                setBackground(enabledBg);
            }
        }

        /**
         * These three only change the icon; the cost and caption are set separately by the caller.
         */
        public void showDiamondIcon() {
            icon.setDrawable(diamondIcon);
        }

        public void showFragmentIcon() {
            icon.setDrawable(fragmentIcon);
        }

        public void showDragonIcon() {
            icon.setDrawable(dragonIcon);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent ev, int pointer) {
            return false;
        }
    }

    /**
     * Asks for confirmation before unlocking with c golden fragments. The popup's Runnable spends
     * them, raises the level, calls refresh and posts both events.
     */
    private void confirmUnlockByFragment(final int c) {
        final GameScreen gameScreen = ServiceLocator.getInjector().getInstance(GameScreen.class);
        System.out.println("c=" + c);
        String msg = GameUtil.formatText("tip_unlock_epic_art_by_fragment",
                c, DescriptionFormatter.getEpicArtifactName(artifactId));
        gameScreen.owner.getPopups().showAlert(msg, new Runnable() {
            @Override
            public void run() {
                // When spendFragment fails the popup just closes, with no shortage message, unlike
                // the diamond path.
                if(gameScreen.owner.getLoginScreen().playerData.spendFragment(c)) {
                    gameScreen.owner.getLoginScreen().playerData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                }
            }
        });
    }

    /**
     * Diamond fallback for ids 2 to 5 after the longzhu spend has failed. It shows the price and
     * the artifact name from DescriptionFormatter, and charges only inside the popup's Runnable.
     */
    private void confirmUpgradeByDiamond(final int c) {
        final GameScreen gameScreen = ServiceLocator.getInjector().getInstance(GameScreen.class);
        String msg = GameUtil.formatText("tip_upgrade_epic_artifact_diamond",
                c, DescriptionFormatter.getEpicArtifactName(artifactId));
        gameScreen.owner.getPopups().showAlert(msg, new Runnable() {
            @Override
            public void run() {
                // On success the level is raised before refresh() so the card shows it; on failure
                // the diamond-shortage popup opens instead.
                if(gameScreen.owner.getLoginScreen().playerData.spendDiamond(c, 5)) {
                    gameScreen.owner.getLoginScreen().playerData.upgradeEpicArtifact(artifactId);
                    refresh();
                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                    ServiceLocator.getInjector().getInstance(EventBus.class).post(1016, null);
                } else {
                    gameScreen.owner.getPopups().showDiamondShortage();
                }
            }
        });
    }
}
