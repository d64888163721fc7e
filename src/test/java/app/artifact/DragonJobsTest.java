package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.UnlockableTable;
import app.ui.widgets.ChapterView;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Duration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/** The dragon tab: eggs hatching, level-up, skill unlock, the battle team and badges; farming on a chapter's land. */
class DragonJobsTest {

    PlayerProfile profile;
    PlayerData data;

    @BeforeEach
    void newGame() {
        profile = GameHarness.newProfile();
        data = profile.playerData;
    }

    @Test
    void aBoughtEggHatchesWhenItsIncubationHasRunDown() {
        PetTable2.PetInfo pet = profile.pets.getPet(2);
        // EggPurchaseDialog.completePurchase
        data.setDragonLevel(pet.petId, 0);
        data.startIncubation(pet.petId, pet.hatchCount);
        assertFalse(pet.isOwned());

        data.update(pet.hatchCount - 1);
        assertTrue(data.getIncubationTime(pet.petId) > 0);
        data.update(1);
        assertEquals(0, data.getPendingHatches() - 1);
        data.finishIncubation(pet.petId); // the egg card of the dragon tab
        assertTrue(pet.isOwned());
        assertEquals(1, pet.levelCounter.getValue());
    }

    @Test
    void aDragonLevelsUpForItsLevelCostUntilItsLastLevel() {
        PetTable2.PetInfo pet = profile.pets.getPet(1); // a new game owns dragon 1
        long cost = pet.getCurrentLevel().levelUpCost;
        data.addMoney(cost - data.getMoney(), 3);

        // LevelUpScreen: pay, then level up
        assertTrue(data.spendMoney(cost, 1));
        assertTrue(pet.tryLevelUp());
        data.levelUpDragon(pet.petId);
        assertEquals(2, pet.levelCounter.getValue());
        assertEquals(2, data.getDragonLevelRaw(pet.petId));
        assertFalse(data.spendMoney(pet.getCurrentLevel().levelUpCost, 1));

        while (pet.tryLevelUp()) {
            data.levelUpDragon(pet.petId);
        }
        assertEquals(pet.levels.size, pet.levelCounter.getValue());
    }

    @Test
    void dragonSkillsUnlockWithGoldenFragmentsOrDiamonds() {
        UnlockableTable.UnlockableInfo byFragments = profile.nanaSkills.getInfo(1);
        UnlockableTable.UnlockableInfo byDiamonds = profile.nanaSkills.getInfo(3);
        assertFalse(data.spendFragment(byFragments.unlockFragment));

        data.addFragment(byFragments.unlockFragment);
        assertTrue(data.spendFragment(byFragments.unlockFragment));
        data.addNanSk(byFragments);
        data.addDiamondSrc(byDiamonds.unlockDiamond, 0);
        assertTrue(data.spendDiamond(byDiamonds.unlockDiamond, 9));
        data.addNanSk(byDiamonds);

        assertTrue(data.hasNanSk(1) && data.hasNanSk(3));
        assertFalse(data.hasNanSk(2));
        assertEquals(0, data.getFragment());
    }

    @Test
    void theTeamsBadgesAreCheckedAndABadgeRaisesTheDragonsLevelCap() {
        StageStats stats = di.ServiceLocator.get().getInstance(StageStats.class);
        // PetSelectDialog3: slots 1-3 and the assistant
        data.top = 1;
        data.bottom = 1;
        assertTrue(data.isSelectedHero(1));
        assertTrue(data.hasEmptySlot()); // a team dragon without its badge

        assertEquals(120, stats.stageScores.get(1, 0));
        assertTrue(data.addBadge(1));
        assertFalse(data.addBadge(1));
        assertTrue(data.hasBadge(1));
        assertEquals(180, stats.stageScores.get(1, 0));
        assertFalse(data.hasEmptySlot());
    }

    /** The first actor under root whose class has the simple name, as the player finds the widget. */
    private static Actor widget(Group root, String simpleName) {
        return Clicks.find(root, Actor.class, a -> a.getClass().getSimpleName().equals(simpleName));
    }

    /**
     * P5: chapter 1 won to its end opens its farm; a dragon too weak for the land cannot be picked,
     * a stronger one is sent out (act 8) and its revenue claimed by the server's time (act 9).
     */
    @Test
    void aDragonFarmsChapterOnesLandAndItsRevenueIsClaimedByTheServersTime() {
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer server = StandIn.start(clock);
        try {
            GameApp game = GameHarness.startGame();
            GameHarness.playUntil(game, () -> game.getScreen() != null);
            data = game.getPlayerData();
            PetTable2.PetInfo dragon = game.getProfile().pets.getPet(1);
            for (int stage = 1; stage <= 4; stage++) {
                Battles.tapStage(game, 1, stage);
                GameHarness.play(game, 0.2f);
                Battles.fight(game, 240);
                assertTrue(Battles.battle().locked, "stage 1-" + stage + " won");
                Clicks.click(Clicks.button(game.getPopups().gameStartDialog, GameUtil.getText("text_return_home")));
                GameHarness.play(game, 1);
            }
            ChapterView card = Clicks.find(game.getScreen().getBoard(), ChapterView.class,
                    v -> v.isVisible() && v.getChapter() != null && v.getChapter().id == 1);
            long dps = card.getChapter().farmingDps;
            assertTrue(dragon.getFireRate() < dps, "the new game's dragon is too weak for the land");

            Clicks.click(widget(card, "FarmButton"));
            app.ui.dialog.FarmPanel farm = game.getPopups().stageDialog;
            assertTrue(farm.hasParent());
            Clicks.click(widget(farm, "ClaimButton")); // "choose"
            Table cell = (Table) widget(game.getPopups().sideDialog, "PetCell");
            Clicks.click(cell);
            GameHarness.play(game, 1);
            assertFalse(data.hasFarming(dragon.petId), "too weak: nothing is sent");

            // a bought level-up on the dragon tab (LevelUpScreen pays, then levels) until it is strong enough
            while (dragon.getFireRate() < dps) {
                assertTrue(data.spendMoney(dragon.getCurrentLevel().levelUpCost, 1));
                assertTrue(dragon.tryLevelUp());
                data.levelUpDragon(dragon.petId);
            }
            Clicks.click(widget(farm, "ClaimButton")); // "choose" again: the picker shows the dragon's new strength
            cell = (Table) widget(game.getPopups().sideDialog, "PetCell");
            Clicks.click(cell);
            StandIn.await(() -> data.hasFarming(dragon.petId));
            assertEquals(clock.millis(), data.getFarming(dragon.petId).startTime, "it farms from the approved time");
            assertEquals(1, data.getFarming(dragon.petId).chapterId);

            clock.advance(Duration.ofMinutes(30));
            long money = data.getMoney();
            GameHarness.play(game, 1);
            Clicks.click(widget(card, "FarmButton"));
            Clicks.click(widget(farm, "ClaimButton")); // "claim"
            StandIn.await(() -> !data.hasFarming(dragon.petId));
            assertEquals(money + GameUtil.calcFarmingReward(card.getChapter(), dragon, 30), data.getMoney());
        } finally {
            StandIn.stop(server);
        }
    }
}
