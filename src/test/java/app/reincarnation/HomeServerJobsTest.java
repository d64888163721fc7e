package app.reincarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.StoreConfigs;
import app.network.FlagSet;
import app.network.SessionInfo;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.PurchaseManager2;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.StandIn;

/**
 * Home's server jobs against the stand-in: the time sync when home opens, the daily gem box
 * (once a server day), the gift box bought in the store (cancelled on the desktop) and the
 * server's lockGame on a stage tap. (The endless-mode start, act 2 and the downloaded rules:
 * ModeBattlesTest.)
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
        // Chapter 14 won to its last stage, recorded by the calls a won stage makes
        // (BattleScene.finishStage; HomeDialogJobsTest plays 14-4): the daily gem box comes with it.
        for (int stage = 1; stage <= 4; stage++) data.startMission(14, stage, 1);
        HomeView home = game.getScreen().getBoard();
        home.refresh();
        assertTrue(home.gemBox.isVisible());

        // a hero without a name is asked for one first; the player names the hero
        Clicks.click(home.gemBox);
        assertTrue(game.getPopups().achievementDialog.hasParent());
        assertEquals(0, data.gemModel.getGems().size);
        Home.name(game);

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

    /** S2: home's gift box bought in the platform's store; the desktop store cancels, and no purchase stays pending. */
    @Test
    void aCancelledStorePurchaseLeavesNoPendingItem() {
        int diamonds = data.getDiamond();
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        Clicks.click(game.getScreen().getBoard().boxWidget1);
        GameHarness.play(game, 1);
        TextButton buy = Clicks.find(game.getPopups().splashDialog, TextButton.class,
                button -> button.getText().toString().endsWith(" 5"));
        Clicks.click(buy);
        StoreConfigs.StoreItem item = game.getProfile().stores.findByIdentify("giftbox2");
        assertSame(item, purchases.getPendingItem());

        // prePay gives the order, then the store's cancel reaches the game's observer
        StandIn.await(() -> item.payload != null && purchases.getPendingItem() == null);
        GameHarness.play(game, 1);
        assertFalse(game.getOverlay().isDialogShown());
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);
    }

    /** B5: while the server's lockGame holds, a stage tap is refused as the day's limit refuses it. */
    @Test
    void theServersLockGameRefusesAStage() {
        String device = PlayerProfile.getDeviceId();
        Actor slot = Clicks.find(game.getScreen().getBoard(), Table.class,
                table -> table.getClass().getSimpleName().equals("StageSlot"));
        server.queueInstruction(device, "lockGame", null, null, 0, 0);
        nextReply();
        try {
            StandIn.await(() -> FlagSet.hasFlag(64));
            Clicks.click(slot);
            GameHarness.play(game, 1);
            assertTrue(game.getPopups().timeLimitDialog.hasParent());
            assertSame(game.getScreen(), game.getStage());
            // kept with the save, so a restart does not lift it
            assertEquals(64, game.getProfile().instructionState & 64);
        } finally {
            server.queueInstruction(device, "unlockGame", null, null, 0, 0);
            nextReply();
            game.getPopups().timeLimitDialog.remove();
        }
        StandIn.await(() -> !FlagSet.hasFlag(64));
    }

    /** The operator's instructions come with the device's next reply, here a feedback's. */
    static void nextReply() {
        Home.nextReply(game);
    }
}
