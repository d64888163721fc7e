package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.data.table.PetTable2;
import app.ui.dialog.MainDialog;
import app.ui.widgets.ChapterView;
import app.ui.widgets.SkillInfoPanel2;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;

/**
 * The dragon tab's level-up and farming on a chapter's land (eggs: ShopRewardJobsTest; Nana's
 * skills and the team: MainMenuJobsTest; badges: ModeBattlesTest's elder stage).
 */
class DragonJobsTest {

    PlayerData data;

    /**
     * A dragon's row of the dragon tab opens its level-up, paid in coins for each level (none
     * while they are short), up to its last level, the level cap.
     */
    @Test
    void aDragonLevelsUpForItsLevelCostUntilItsLastLevel() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        data = game.getPlayerData();
        PetTable2.PetInfo pet = game.getProfile().pets.getPet(1); // a new game owns dragon 1
        // the coins of won stages, paid through the call a battle's coin pickups make (RewardAction)
        data.addMoney(pet.getCurrentLevel().levelUpCost - data.getMoney(), 4);
        // The server runs only while the screen opens, to approve the name; the level-ups
        // themselves are paid offline in coins.
        GameServer names = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        UpgradeButton levelUp;
        try {
            levelUp = levelUpScreen(game, pet);
        } finally {
            StandIn.stop(names);
        }

        Clicks.click(levelUp);
        assertEquals(2, pet.levelCounter.getValue());
        assertEquals(2, data.getDragonLevelRaw(pet.petId));
        Clicks.click(levelUp); // no coins left: no level
        // The refused click leaves the level at 2.
        assertEquals(2, pet.levelCounter.getValue());

        long rest = 0;
        // Level n's cost is levels.get(n - 1), so this sums the costs of levels 2 to 119: enough
        // to climb from 2 to 120.
        for (int level = 2; level < 120; level++) rest += pet.levels.get(level - 1).levelUpCost;
        data.addMoney(rest, 4);
        // Refreshed so the button sees the new balance; otherwise it could stay disabled.
        game.getPopups().heroCollectDialog.refresh();
        while (pet.levelCounter.getValue() < pet.levels.size && !levelUp.isDisabled()) Clicks.click(levelUp);
        // its last level is its level cap (StageStats.getStageLevel): 120 until its badge raises it
        int cap = ServiceLocator.get().getInstance(StageStats.class).stageScores.get(pet.petId, 0);
        // No badge has been earned, so the cap is still 120.
        assertEquals(120, cap);
        assertEquals(cap, pet.levelCounter.getValue());
        // Disabled at the cap although coins could remain.
        assertTrue(levelUp.isDisabled(), "the last level");
    }

    /**
     * The level-up button of the dragon's level-up screen, opened the player's way: the avatar's
     * menu (a stand-in server runs to approve the hero's name it asks for first), the dragon tab,
     * the dragon's row.
     */
    private static UpgradeButton levelUpScreen(GameApp game, PetTable2.PetInfo pet) {
        MainDialog menu = Home.openMenu(game);
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_dragon")));
        Clicks.click(Clicks.find(menu, SkillInfoPanel2.class, row -> row.getUserObject() == pet));
        return Clicks.find(game.getPopups().heroCollectDialog, UpgradeButton.class, Actor::isVisible);
    }

    /** The first actor under root whose class has the simple name, as the player finds the widget. */
    private static Actor widget(Group root, String simpleName) {
        return Clicks.find(root, Actor.class, a -> a.getClass().getSimpleName().equals(simpleName));
    }

    /**
     * Chapter 1 won to its end opens its farm; a dragon too weak for the land cannot be picked,
     * a stronger one is sent out (act 8) and its revenue claimed by the server's time (act 9).
     */
    @Test
    void aDragonFarmsChapterOnesLandAndItsRevenueIsClaimedByTheServersTime() {
        // A hand-advanced clock, so the farm's start time and its 30 minutes of revenue are exact.
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer farmServer = StandIn.start(clock);
        try {
            GameApp game = GameHarness.startGame();
            GameHarness.playUntil(game, () -> game.getScreen() != null);
            data = game.getPlayerData();
            PetTable2.PetInfo dragon = game.getProfile().pets.getPet(1);
            // Stages 1 to 4 win chapter 1 to its end, which opens its farm.
            for (int stage = 1; stage <= 4; stage++) {
                Battles.tapStage(game, 1, stage);
                GameHarness.play(game, 0.2f);
                Battles.fight(game, 240);
                assertTrue(Battles.battle().locked, "stage 1-" + stage + " won");
                Clicks.click(Clicks.button(game.getPopups().stageClearDialog2, GameUtil.getText("text_return_home")));
                GameHarness.play(game, 1);
            }
            ChapterView card = Clicks.find(game.getScreen().getBoard(), ChapterView.class,
                    v -> v.isVisible() && v.getChapter() != null && v.getChapter().id == 1);
            long dps = card.getChapter().farmingDps;
            // The refused pick below relies on the new dragon being weaker than the land.
            assertTrue(dragon.getFireRate() < dps, "the new game's dragon is too weak for the land");

            Clicks.click(widget(card, "FarmButton"));
            app.ui.dialog.FarmPanel farm = game.getPopups().farmPanel;
            assertTrue(farm.hasParent());
            Clicks.click(widget(farm, "ClaimButton")); // "choose"
            Table cell = (Table) widget(game.getPopups().petSelectDialog2, "PetCell");
            Clicks.click(cell);
            GameHarness.play(game, 1);
            assertFalse(data.hasFarming(dragon.petId), "too weak: nothing is sent");

            // level-ups bought on the dragon tab's level-up screen until it is strong enough
            UpgradeButton levelUp = levelUpScreen(game, dragon);
            while (dragon.getFireRate() < dps && !levelUp.isDisabled()) Clicks.click(levelUp);
            assertTrue(dragon.getFireRate() >= dps, "the stages' coins bought its levels");
            // The menu is closed so the taps reach the farm panel beneath it.
            game.getPopups().pauseDialog.hide();
            Clicks.click(widget(farm, "ClaimButton")); // "choose" again: the picker shows the dragon's new strength
            cell = (Table) widget(game.getPopups().petSelectDialog2, "PetCell");
            Clicks.click(cell);
            StandIn.await(() -> data.hasFarming(dragon.petId));
            // The start time comes from the server's clock, not the desktop's.
            assertEquals(clock.millis(), data.getFarming(dragon.petId).startTime, "it farms from the approved time");
            assertEquals(1, data.getFarming(dragon.petId).chapterId);

            clock.advance(Duration.ofMinutes(30));
            // Read just before the claim, so the check counts only the farm's revenue.
            long money = data.getMoney();
            GameHarness.play(game, 1);
            Clicks.click(widget(card, "FarmButton"));
            Clicks.click(widget(farm, "ClaimButton")); // "claim"
            StandIn.await(() -> !data.hasFarming(dragon.petId));
            // Thirty minutes of revenue, exactly as calcFarmingReward computes it for this chapter
            // and dragon.
            assertEquals(money + GameUtil.calcFarmingReward(card.getChapter(), dragon, 30), data.getMoney());
        } finally {
            StandIn.stop(farmServer);
        }
    }
}
