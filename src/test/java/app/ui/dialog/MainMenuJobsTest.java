package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.EventRouter;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.PetTable2;
import app.ui.widgets.AvatarFrame;
import app.ui.widgets.EpicArtifactView;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.SkillInfoPanel2;
import app.ui.widgets.TapMasterPanel;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.main.GameApp;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * The main menu on a new game: its tabs, the hero's skill screens, artifacts, orbs, the swordsman,
 * the team and Nana's info. Online, for the hero's name the avatar asks for first.
 */
class MainMenuJobsTest extends OnlineGame {
    GameApp game;
    PlayerProfile profile;
    PlayerData data;

    @BeforeEach
    void start() {
        game = startOnline();
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        data = profile.playerData;
    }

    @Test
    void epicArtifactsUnlockWithFragmentsAndUpgradeWithDiamondsUpToTheirMaxLevel() {
        MainDialog menu = game.getPopups().showPause(5);
        int shown = artifactsShown(menu);
        app.data.table.ArtifactTable2.ArtifactInfo info = profile.epicArtifacts.getArtifact(6);
        data.addFragment(info.goldenFragment);
        // EpicArtifactView.confirmUnlockByFragment, then the diamond upgrade of each level
        assertTrue(data.spendFragment(info.goldenFragment));
        assertTrue(data.upgradeEpicArtifact(6));
        data.addDiamondSrc(1000, 0);
        for (int level = 1; level < info.maxLevel; level++) {
            assertTrue(data.spendDiamond(info.levelupCost[level - 1], 5));
            assertTrue(data.upgradeEpicArtifact(6));
        }
        assertEquals(info.maxLevel, data.getEpicArtifactLevel(6));
        assertFalse(data.upgradeEpicArtifact(6));

        assertTrue(data.upgradeEpicArtifact(1)); // the wand of the bundle shows once owned
        menu.refreshAll();
        assertEquals(shown + 1, artifactsShown(menu));
        // each card's "Lv" is written out, its level beside it
        assertNull(Clicks.find(menu, com.badlogic.gdx.scenes.scene2d.ui.Label.class, l -> l.getText().indexOf("{0}") >= 0));
    }

    @Test
    void everyTabOfTheMainMenuOpens() {
        for (int tab = 0; tab < MainDialog.TAB_KEYS.length; tab++) {
            MainDialog menu = game.getPopups().showPause(tab);
            assertEquals(tab, menu.currentTab());
            menu.act(0.1f);
        }
    }

    @Test
    void swordsmanLevelsArePaidInSilverCoinsAndEveryTwoGrantASkillPoint() {
        int points = data.swordsman.getSkillPoints();
        data.addCoin(1_000_000, 3);
        long coins = data.getCoin();
        long cost = profile.getSwordman().getByLevel(1).levelupCost + profile.getSwordman().getByLevel(2).levelupCost;

        assertTrue(GameUtil.tryUnlockHero(2)); // the hero card of foreign land
        assertEquals(3, data.swordsman.getLevel());
        assertEquals(coins - cost, data.getCoin());
        assertEquals(points + 1, data.swordsman.getSkillPoints());
    }

    @Test
    void heroSkillScreensOpen() {
        assertTrue(game.getPopups().showVipInfo().hasParent());
        game.getPopups().showPass();
        assertTrue(game.getPopups().passDialog.hasParent());
    }

    @Test
    void orbsLevelUpWithDragonEssenceAndSkillSlotsAndTheSuperOrbAreBoughtWithDiamonds() {
        app.data.table.LevelUpTable.LevelUpEntry orb = profile.orbs.findById(1); // a new game owns orb 1
        data.addLongzhu(100_000, 0);
        int level = data.getOrbLevel(1);
        // OrbUpgradeDialog: pay the level's cost, raise the orb, read the level back
        while (!orb.isMaxLevel()) {
            assertTrue(data.spendLongzhu(orb.currentLevelupCost(), 3));
            assertTrue(data.upgradeOrb(1));
            orb.progress.setValue(data.getOrbLevel(1));
        }
        assertEquals(orb.levelScores.length, data.getOrbLevel(1));
        assertTrue(data.getOrbLevel(1) > level);
        assertFalse(data.upgradeOrb(5)); // an orb not owned

        // OrbSkillPanel: one more orb skill slot for its diamonds, up to the slot table's last
        app.artifact.SuperOrbState orbSkills = data.orbSkModel;
        int price = profile.orbSkillSlots.findHighestSlot().diamondUnlock;
        data.addDiamondSrc(price, 0);
        assertFalse(orbSkills.isSkillSlotsMaxed());
        assertTrue(data.spendDiamond(price, 11));
        assertTrue(orbSkills.upgradeSlot());
        assertTrue(orbSkills.isSkillSlotsMaxed());
        assertFalse(orbSkills.upgradeSlot());

        // SuperOrbButton: locked until bought for 500 diamonds
        assertTrue(data.isLocalTimeZero());
        assertFalse(data.spendDiamond(500, 12));
        data.addDiamondSrc(500, 0);
        assertTrue(data.spendDiamond(500, 12));
        data.addDragonPower(1L);
        assertFalse(data.isLocalTimeZero());
        assertTrue(data.consistAll());
    }

    /** A2: an epic artifact's effect list opens its legend; fragments bought with diamonds unlock it, diamonds level it. */
    @Test
    void anArtifactShowsItsLegendAndIsUnlockedAndLevelledUntilTheDiamondsRunShort() {
        earnAchievementDiamonds(1_000); // 5 + 10 + 20 + 30, with the new game's 10: 75 diamonds
        assertEquals(75, data.getDiamond());
        MainDialog menu = openTab("text_tab_artifact");
        EpicArtifactView artifact = artifactView(menu, 6);

        Clicks.click(effectList(artifact));
        ArtifactPanel legend = game.getPopups().shopItemDialog;
        assertTrue(legend.hasParent());
        assertEquals(1, legendRows(legend)); // level 0: the first level to learn
        Clicks.click(closeButton(legend));

        // no golden fragment yet: the missing 10 are offered at 4 diamonds each, then they unlock it
        Clicks.click(costButton(artifact, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(10, data.getFragment());
        Clicks.click(costButton(artifact, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(1, data.getEpicArtifactLevel(6));
        Clicks.click(costButton(artifact, "text_levelup"));
        assertEquals(2, data.getEpicArtifactLevel(6));
        assertEquals(75 - 40 - profile.epicArtifacts.getArtifact(6).levelupCost[0], data.getDiamond());

        Clicks.click(effectList(artifact));
        assertEquals(3, legendRows(legend)); // two learned, the next to learn
        Clicks.click(closeButton(legend));

        // the next artifact's fragments cost more diamonds than are left: the shortage tip
        int diamonds = data.getDiamond();
        EpicArtifactView next = artifactView(menu, 7);
        Clicks.click(costButton(next, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(game.getPopups().tipDialog.hasParent());
        assertEquals(diamonds, data.getDiamond());
        assertEquals(0, data.getFragment());
        assertEquals(0, data.getEpicArtifactLevel(7));
    }

    /**
     * A2: the artifact tab sells the next artifact for dragon essence, artifact 1 first, then a
     * random one; each card's "Lv+1" levels its artifact up (the shortage tip while short), and
     * the artifact's effect follows its level.
     */
    @Test
    void artifactsAreBoughtWithDragonEssenceAndLevelledOnTheirCards() {
        MainDialog menu = openTab("text_tab_artifact");
        Clicks.click(buyButton(menu)); // a new game has no dragon essence
        assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        assertEquals(0, data.artifacts.size);

        // the dragon essence that stages drop (RewardAction, item 1004), one at a time in play:
        // the two artifacts (100 and 200) and one level (100)
        data.addLongzhu(400, 3);
        Clicks.click(buyButton(menu));
        Clicks.click(buyButton(menu));
        assertEquals(2, data.artifacts.size);
        assertEquals(1, data.getArtifactLevel(1));
        int second = data.artTime.get(1);
        app.artifact.ArtifactStateResolver effects = ServiceLocator.get().getInstance(app.artifact.ArtifactStateResolver.class);
        assertEquals(0.01f, effects.heroHpAdded, 1e-6f); // artifact 1: hero HP + param1 %

        Clicks.click(levelBadge(menu, 1));
        assertEquals(2, data.getArtifactLevel(1));
        assertEquals(0.02f, effects.heroHpAdded, 1e-6f);
        assertEquals(0, data.getLongzhu());

        GameHarness.play(game, 5); // the first tips fade
        assertFalse(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        Clicks.click(levelBadge(menu, second));
        assertEquals(1, data.getArtifactLevel(second));
        assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        data.addLongzhu(100, 3);
        Clicks.click(levelBadge(menu, second));
        assertEquals(2, data.getArtifactLevel(second));
        assertEquals(2, profile.artifacts.getById(second).level);
        assertTrue(data.consistAll());
    }

    /** P3: a dragon's row opens its level-up screen; Nana's frame opens her info: a skill, the contract, in battle. */
    @Test
    void nanasInfoUnlocksASkillCopiesAContractAndGoesIntoBattle() {
        earnAchievementDiamonds(10_000); // 5 + 10 + 20 + 30 + 40 twice, with the new game's 10: 220 diamonds
        MainDialog menu = openTab("text_tab_dragon");
        PetTable2.PetInfo dragon = profile.pets.getPet(1); // a new game owns dragon 1
        Clicks.click(Clicks.find(menu, SkillInfoPanel2.class, row -> row.getUserObject() == dragon));
        assertTrue(game.getPopups().heroCollectDialog.hasParent());
        Clicks.click(closeButton(game.getPopups().heroCollectDialog));

        Clicks.click(Clicks.find(menu, AvatarFrame.class, frame -> true));
        DragonInfoPanel nana = game.getPopups().luckyWheelDialog;
        assertTrue(nana.hasParent());

        // skill 1 wants golden fragments; without them the player pays its diamonds
        int price = profile.nanaSkills.getInfo(1).unlockDiamond;
        Clicks.click(unlockButton(nana, 1));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(data.hasNanSk(1));
        assertEquals(220 - price, data.getDiamond());
        assertFalse(unlockButton(nana, 1).isVisible());
        // skill 3 is paid in diamonds only, more than are left: the shortage tip
        Clicks.click(unlockButton(nana, 3));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertFalse(data.hasNanSk(3));
        assertEquals(220 - price, data.getDiamond());
        assertTrue(game.getPopups().tipDialog.hasParent());
        Clicks.click(closeButton(game.getPopups().tipDialog));

        // the contract copies a dragon the player has
        Clicks.click(Clicks.button(nana, GameUtil.getText("text_copy")));
        PetSelectDialog3 picker = game.getPopups().chapterDialog;
        Clicks.click(Clicks.find(picker, Table.class, card -> card.getUserObject() == dragon));
        assertEquals(1, data.assistant);
        assertNotNull(Clicks.find(nana, Label.class, label -> GameUtil.getText(dragon.contractName).contentEquals(label.getText())));

        Clicks.click(Clicks.button(nana, GameUtil.getText("text_out_battle")));
        assertTrue(data.assistantBattle);
        assertNotNull(Clicks.button(nana, GameUtil.getText("text_in_battle")));
    }

    /** P4: a team slot opens the dragon picker: a dragon leaves the middle slot and goes to the top one. */
    @Test
    void aDragonMovesFromOneTeamSlotToAnother() {
        MainDialog menu = openTab("text_tab_dragon");
        assertEquals(1, data.middle); // a new game's dragon 1 flies in the middle

        // the middle slot's picker leaves out the dragon already in the team; the player removes it
        Clicks.click(teamSlot(menu, 1));
        PetSelectDialog3 picker = game.getPopups().chapterDialog;
        assertTrue(picker.hasParent());
        assertNull(picker.firstCard());
        Clicks.click(picker.getOkButton());
        assertEquals(0, data.middle);
        assertNull(teamSlot(menu, 1).getPet());

        Clicks.click(teamSlot(menu, 0));
        Clicks.click(picker.firstCard());
        assertEquals(1, data.top);
        menu = openTab("text_tab_dragon"); // the first pick closes the menu (the guide's step)
        assertEquals(1, teamSlot(menu, 0).getPet().petId);
    }

    /** Home with a hero the player named (the avatar asks for the name first), then the avatar's menu on the tab. */
    private MainDialog openTab(String tabKey) {
        PopupManager popups = game.getPopups();
        if (data.isHeroNameEmpty()) {
            Clicks.click(game.getScreen().getBoard().playerInfo);
            popups.achievementDialog.nameField.setText("Aria");
            Clicks.click(popups.achievementDialog.confirmButton);
            StandIn.await(() -> !data.isHeroNameEmpty());
            Clicks.click(closeButton(popups.achievementDialog));
        }
        Clicks.click(game.getScreen().getBoard().playerInfo);
        MainDialog menu = popups.pauseDialog;
        Clicks.click(Clicks.button(menu, GameUtil.getText(tabKey)));
        return menu;
    }

    /**
     * Diamonds of the achievement steps the player claims in the achievement tab. The monsters
     * felled in long play come in through the game's own count of them (EventRouter event 1);
     * above 1000, as many skills cast (event 9) too.
     */
    private void earnAchievementDiamonds(long felled) {
        EventRouter router = ServiceLocator.get().getInstance(EventRouter.class);
        router.dispatchEvent(1, felled);
        if (felled > 1_000) router.dispatchEvent(9, felled);
        MainDialog menu = openTab("text_tab_achievement");
        for (int type : new int[] {1, 9}) {
            TapMasterPanel row = Clicks.find(menu, TapMasterPanel.class,
                    panel -> ((app.data.table.RewardTable.RewardInfo) panel.getUserObject()).type == type);
            for (int step = 0; step < 5; step++) Clicks.click(row);
        }
        Clicks.click(closeButton(menu));
    }

    static EpicArtifactView artifactView(Group root, int id) {
        return Clicks.find(root, EpicArtifactView.class, view -> view.getArtifactId() == id);
    }

    /** The purchase of the next artifact: the button titled "Buy" on the artifact tab. */
    static UpgradeButton buyButton(Group root) {
        return Clicks.find(root, UpgradeButton.class,
                button -> Clicks.find(button, Label.class, l -> GameUtil.getText("text_purchase").contentEquals(l.getText())) != null);
    }

    /** The "Lv+1" badge of the artifact's card. */
    static UpgradeButton levelBadge(Group root, int artifactId) {
        Object artifact = ServiceLocator.get().getInstance(PlayerProfile.class).artifacts.getById(artifactId);
        return Clicks.find(root, UpgradeButton.class, button -> button.getUserObject() == artifact);
    }

    static Actor effectList(EpicArtifactView view) {
        return Clicks.find(view, Label.class, label -> GameUtil.getText("tip_epic_artifact_effect").contentEquals(label.getText())).getParent();
    }

    static Actor costButton(EpicArtifactView view, String captionKey) {
        return Clicks.find(view, Label.class, label -> GameUtil.getText(captionKey).contentEquals(label.getText())).getParent();
    }

    static int legendRows(ArtifactPanel legend) {
        int rows = 0;
        for (Actor cell : legend.cellTable.getChildren()) if (cell.isVisible()) rows++;
        return rows;
    }

    static UpgradeButton unlockButton(DragonInfoPanel nana, int skill) {
        String name = GameUtil.getText(ServiceLocator.get().getInstance(PlayerProfile.class).nanaSkills.getInfo(skill).name);
        Label label = Clicks.find(nana, Label.class, l -> name.contentEquals(l.getText()));
        return Clicks.find(label.getParent().getParent(), UpgradeButton.class, button -> true);
    }

    static HeroInfoPanel teamSlot(MainDialog menu, int index) {
        return (HeroInfoPanel) Clicks.find(menu, AvatarFrame.class, frame -> true).getParent().getChildren().get(index);
    }

    static Actor closeButton(BaseConfirmDialog dialog) {
        return dialog.closeButton;
    }

    static int artifactsShown(com.badlogic.gdx.scenes.scene2d.Group root) {
        int n = 0;
        for (com.badlogic.gdx.scenes.scene2d.Actor child : root.getChildren()) {
            if (child instanceof EpicArtifactView) n++;
            else if (child instanceof com.badlogic.gdx.scenes.scene2d.Group) n += artifactsShown((com.badlogic.gdx.scenes.scene2d.Group) child);
        }
        return n;
    }
}
