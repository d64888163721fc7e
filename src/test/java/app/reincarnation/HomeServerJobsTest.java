package app.reincarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.network.SessionInfo;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.ChallengeConfigs;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/**
 * Home's server jobs against the stand-in: the time sync when home opens, the daily gem box
 * (once a server day) and the endless-mode start (act 2, then the downloaded rules).
 */
class HomeServerJobsTest {
    /** 2026-03-02 12:00 in GMT+8: day 61 of the game's calendar. */
    static final long NOW = Instant.parse("2026-03-02T04:00:00Z").toEpochMilli();

    static GameServer server;
    static GameApp game;
    static PlayerData data;

    @BeforeAll
    static void start() {
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(NOW), ZoneOffset.UTC));
        game = GameHarness.startGame();
        data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    @Test
    void homeTakesTheTimeServersTime() {
        // home asked the time server when it opened; its answer comes back as event 4
        StandIn.await(() -> GameState.serverTime == NOW);
        assertEquals(NOW, SessionInfo.getServerTime());
    }

    @Test
    void theDailyGemComesOnceAServerDay() {
        StandIn.await(() -> GameState.serverTime == NOW);
        data.gemStone = true;
        HomeView home = game.getScreen().getBoard();
        home.refresh();
        assertTrue(home.gemBox.isVisible());

        // a hero without a name is asked for one first
        Clicks.click(home.gemBox);
        assertTrue(game.getPopups().achievementDialog.hasParent());
        assertEquals(0, data.gemModel.getGems().size);
        data.heroName = "Aria";

        Clicks.click(home.gemBox);
        StandIn.await(() -> data.gemModel.getGems().size == 1);
        assertEquals(61, data.lastGemDay);
        home.refresh();
        assertFalse(home.gemBox.isVisible());

        // the same day again: the box sends nothing
        Clicks.click(home.gemBox);
        GameHarness.runPosted();
        assertEquals(1, data.gemModel.getGems().size);
    }

    @Test
    void endlessModeStartsOnTheServersApprovalWithTheDownloadedRules() {
        data.addEndlessTime(3600); // a ticket bought
        game.getPopups().showLottery();
        EndlessModeDialog dialog = game.getPopups().lotteryDialog;
        Clicks.click(Clicks.button(dialog, GameUtil.getText("text_start_fight")));
        // the forge slots are empty: the player agrees to fill them
        Clicks.click(game.getPopups().alertDialog.getOkButton());

        ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
        StandIn.await(() -> data.getEndlessModelTime() == 3300);
        assertTrue(configs.hasConfig(1));
    }
}
