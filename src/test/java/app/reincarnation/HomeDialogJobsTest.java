package app.reincarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.BitFlags;
import app.assets.GameState;
import app.assets.PopupManager;
import app.ui.dialog.MainDialog;
import com.badlogic.gdx.scenes.scene2d.Actor;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/** Jobs reached from the home screen: the play-time notice (B3), the gift box (S3), the guide (B7). */
class HomeDialogJobsTest {

    private static GameApp homeWithName() {
        GameApp game = GameHarness.startGame();
        game.getProfile().playerData.heroName = "Aria";
        game.getPopups().taskDialog.remove();
        return game;
    }

    /** B3: once the day's plays are used up, a stage tap shows the notice that cannot be closed. */
    @Test
    void theDaysPlaysUsedUpBlockTheNextStage() {
        GameApp game = homeWithName();
        PlayerData data = game.getProfile().playerData;
        data.setStat(1, GameState.world.dailyLimit);
        // the first check of a day starts its count
        assertFalse(data.checkDailyReset());
        for (int i = 0; i < GameState.world.dailyLimit; i++) {
            data.incrementStat1();
        }

        Actor slot = Clicks.find(game.getScreen().getBoard(), Table.class,
                table -> table.getClass().getSimpleName().equals("StageSlot"));
        Clicks.click(slot);
        GameHarness.play(game, 1);
        PopupManager popups = game.getPopups();
        assertTrue(popups.timeLimitDialog.hasParent());
        assertNotNull(Clicks.find(popups.timeLimitDialog, Label.class,
                label -> GameUtil.getText("time_limit_today").contentEquals(label.getText())));
        assertTrue(game.getStage() == game.getScreen());
    }

    /** S3: the 12-hour gift box offers its bundle; on the desktop the purchase stays unpaid. */
    @Test
    void theGiftBoxBundleStaysUnpaid() {
        GameApp game = homeWithName();
        PlayerData data = game.getProfile().playerData;
        int diamonds = data.getDiamond();
        assertTrue(data.giftboxTime > 0);

        Clicks.click(game.getScreen().getBoard().boxWidget1);
        GameHarness.play(game, 1);
        PopupManager popups = game.getPopups();
        assertTrue(popups.splashDialog.hasParent());
        TextButton buy = Clicks.find(popups.splashDialog, TextButton.class,
                button -> button.getText().toString().endsWith(" 5"));
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            Clicks.click(buy);
            GameHarness.play(game, 2);

            assertFalse(popups.splashDialog.hasParent());
            assertSame(game.getProfile().stores.findByIdentify("giftbox2"), purchases.getPendingItem());
            assertEquals(diamonds, data.getDiamond());
            assertFalse(data.disableAd);
            assertFalse(data.hasEpicArtifact(1));
        } finally {
            // the order stays open in the one purchase manager: close it for the next game
            purchases.clearPendingItem();
        }
    }

    /** B7: step 2 of the guide frames the avatar on home, then the dragon to buy in the menu. */
    @Test
    void theGuideLeadsFromHomeToTheDragonEgg() {
        GameApp game = homeWithName();
        try {
            // the first stage's result sets step 2, its home button leaves the battle (1024)
            GameState.flagC = false;
            game.getStageManager().setScreen(game.getMainScreen());
            BitFlags.setCurrent(2);
            ServiceLocator.get().getInstance(EventBus.class).post(1024, null);
            GameHarness.play(game, 1);
            assertTrue(game.getStage() == game.getScreen());
            assertTrue(game.getOverlay().isFrameShown());

            Clicks.click(game.getScreen().getBoard().playerInfo);
            GameHarness.play(game, 1);
            MainDialog menu = game.getPopups().pauseDialog;
            assertEquals(2, menu.currentTab());
            assertTrue(game.getOverlay().isFrameShown());

            long coins = game.getProfile().playerData.getCoin();
            Clicks.click(menu.selectedDragon);
            GameHarness.play(game, 1);
            assertTrue(game.getPopups().showcaseDialog.hasParent());
            assertTrue(game.getOverlay().isFrameShown());
            assertEquals(coins + 300, game.getProfile().playerData.getCoin());
        } finally {
            BitFlags.clearCurrent();
        }
    }

    /** H9: winning chapter 14's last stage puts the courage box on home; it opens the courage wand. */
    @Test
    void theCourageBoxComesWithChapter14AndOpensTheCourageWand() {
        GameApp game = homeWithName();
        PlayerData data = game.getProfile().playerData;
        HomeView home = game.getScreen().getBoard();
        assertNull(home.boxWidget2, "no courage box before chapter 14");

        // Chapter 14 won (it has no row in the placeholder tables): the calls a won stage makes
        // (BattleScene.finishStage records each stage's stars).
        for (int stage = 1; stage <= 4; stage++) data.startMission(14, stage, 1);
        assertTrue(((Actor) home.boxWidget2).hasParent());

        Clicks.click(home.boxWidget2);
        GameHarness.play(game, 0.5f);
        assertTrue(game.getPopups().loadingDialog.hasParent());
        assertEquals(99 * 3600, data.courageCountdown, 0.001f);
    }

    /**
     * R1: the six-day box of home opens the day rewards on the server's day; one reward a server
     * day (act 16), and the box goes once all six are claimed.
     */
    @Test
    void theSixDayBoxGivesOneRewardAServerDayUntilAllSixAreClaimed() {
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer server = StandIn.start(clock);
        try {
            GameApp game = homeWithName();
            PlayerData data = game.getProfile().playerData;
            HomeView home = game.getScreen().getBoard();
            PopupManager popups = game.getPopups();
            assertTrue(((Actor) home.sixDayBox).hasParent(), "a new player has six rewards to claim");
            long coins = data.getMoney();

            for (int day = 0; day < 6; day++) {
                Clicks.click(home.sixDayBox);
                StandIn.await(() -> popups.calendarDialog != null && popups.calendarDialog.hasParent());
                Actor reward = rewardOfDay(popups, day);
                Clicks.click(reward);
                final int claimed = day + 1;
                StandIn.await(() -> data.rewardDay == claimed);
                if (day == 0) {
                    assertTrue(data.dragons.containsKey(2), "the first day gives dragon 2's egg");
                    // the same server day again: the reward stays claimed
                    Clicks.click(reward);
                    Clicks.click(rewardOfDay(popups, 1));
                    GameHarness.play(game, 0.5f);
                    assertEquals(1, data.rewardDay);
                }
                if (day == 1) {
                    assertEquals(coins + 200000, data.getMoney());
                }
                popups.calendarDialog.hide();
                GameHarness.play(game, 0.5f);
                clock.advance(Duration.ofDays(1));
            }

            assertEquals(6, data.rewardDay);
            assertEquals(2, data.gemModel.getGems().size, "the gems of the fourth and sixth day");
            assertNull(home.sixDayBox);
        } finally {
            StandIn.stop(server);
        }
    }

    /** The reward slot of the given day (0..5) in the day rewards' grid. */
    private static Actor rewardOfDay(PopupManager popups, int day) {
        int[] seen = {0};
        return Clicks.find(popups.calendarDialog, Table.class,
                table -> table.getClass().getSimpleName().equals("RewardItem") && seen[0]++ == day);
    }
}
