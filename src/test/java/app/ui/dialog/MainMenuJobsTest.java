package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import app.ui.widgets.EpicArtifactView;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.main.GameApp;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;

/** The main menu on a new game: its tabs, the hero's skill screens, artifacts, orbs, the swordsman. */
class MainMenuJobsTest {
    GameApp game;
    PlayerProfile profile;
    PlayerData data;

    @BeforeEach
    void start() {
        game = GameHarness.startGame();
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

    static int artifactsShown(com.badlogic.gdx.scenes.scene2d.Group root) {
        int n = 0;
        for (com.badlogic.gdx.scenes.scene2d.Actor child : root.getChildren()) {
            if (child instanceof EpicArtifactView) n++;
            else if (child instanceof com.badlogic.gdx.scenes.scene2d.Group) n += artifactsShown((com.badlogic.gdx.scenes.scene2d.Group) child);
        }
        return n;
    }
}
