package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PetRecord;
import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import app.data.table.ChapterTable;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Duration;
import java.util.Calendar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/**
 * The jobs that ask the server to approve an action and take its time (ServerClient "act N"),
 * through their dialogs against the stand-in: each changes the model by the server's time.
 */
class ActServerJobsTest {
    /** 2026-03-02 12:00 in GMT+8: day 61 of the game's calendar. */
    static final StandIn.TestClock CLOCK = new StandIn.TestClock("2026-03-02T04:00:00Z");

    static GameServer server;
    static GameApp game;
    static PlayerProfile profile;
    static PlayerData data;

    @BeforeAll
    static void start() {
        server = StandIn.start(CLOCK);
        game = GameHarness.startGame();
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        data = profile.playerData;
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    @Test
    void offlineEarningsArePaidOnTheServersApproval() {
        // two hours away (SessionTimeoutTask closes the span, then message 27 opens the dialog)
        data.setLastInternetTime(CLOCK.millis() - 7_200_000L);
        data.computeOfflineMoney(CLOCK.millis());
        OfflineRewardDialog dialog = new OfflineRewardDialog(game.getPopups());
        dialog.updateReward(CLOCK.millis());
        dialog.show(game.getStageManager().getCurrentScreen());
        long money = data.getMoney();
        Clicks.click(Clicks.button(dialog, GameUtil.getText("text_claim")));
        StandIn.await(() -> data.getMoney() > money);
    }

    @Test
    void theSixDayRewardIsClaimedOnceAServerDay() {
        // home's six-day box opens it with the time server's day
        GameUtil.pickDate(calendar -> game.getPopups().showCalendar(calendar), true);
        StandIn.await(() -> game.getPopups().calendarDialog != null && game.getPopups().calendarDialog.hasParent());
        DailyRewardPanel panel = game.getPopups().calendarDialog;
        Clicks.click(panel.rewardGrid.getChildren().get(data.rewardDay));
        StandIn.await(() -> data.rewardDate == 61);
        assertEquals(1, data.rewardDay);
    }

    @Test
    void timeTravelRefillsItsCountOnANewServerDay() {
        TravelTimeDialog dialog = game.getPopups().showSceneTransition(false);
        Clicks.click(dialog.startButton);
        StandIn.await(() -> data.travelDate == 61);
    }

    @Test
    void farmingPaysForTheServerTimeTheDragonsWereAway() {
        // a dragon hatched from its egg, not in the team
        data.setDragonLevel(2, 0);
        data.finishIncubation(2);
        ChapterTable.ChapterInfo land = profile.chapters.findById(1);
        FarmPanel panel = game.getPopups().showFarm(land);
        Clicks.click(panel.idleFarmingButton);
        StandIn.await(() -> data.farming.size > 0);
        PetRecord record = data.farming.values().next();
        assertEquals(CLOCK.millis(), record.startTime);

        CLOCK.advance(Duration.ofHours(2));
        long money = data.getMoney();
        panel = game.getPopups().showFarm(profile.chapters.findById(record.chapterId));
        Clicks.click(panel.claimButton);
        StandIn.await(() -> data.getMoney() > money);
        assertTrue(data.farming.size == 0 || data.farming.get(record.petId) == null);
    }

    @Test
    void theFreeVestigeRunIsMarkedWithTheServersDay() {
        game.getPopups().showRank();
        VestigeDialog dialog = game.getPopups().rankingDialog;
        Clicks.click(dialog.challengeButton);
        // VestigeDialog reads the server's time in the device's zone
        Calendar serverDay = Calendar.getInstance();
        serverDay.setTimeInMillis(CLOCK.millis());
        StandIn.await(() -> data.vestigeDate == serverDay.get(Calendar.DAY_OF_MONTH));
    }
}
