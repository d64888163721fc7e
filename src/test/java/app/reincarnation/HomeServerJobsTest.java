package app.reincarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.StoreConfigs;
import app.network.FlagSet;
import app.network.SessionInfo;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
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
 * (once a server day), the gift box bought in the store (cancelled on the desktop), the
 * server's lockGame on a stage tap, and the operator's coins and cheat marks. (The endless-mode start, act 2 and the downloaded rules:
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
        // The same PlayerData that the game's profile holds, taken once for every test.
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
        // SessionInfo reports the same synced time.
        assertEquals(NOW, SessionInfo.getServerTime());
    }

    @Test
    void theDailyGemComesOnceAServerDay() {
        // Wait for the time sync so the gem day is taken from the server's day.
        StandIn.await(() -> GameState.serverTime == NOW);
        // Chapter 14 won to its last stage, recorded by the calls a won stage makes
        // (BattleScene.finishStage; HomeDialogJobsTest plays 14-4): the daily gem box comes with it.
        for (int stage = 1; stage <= 4; stage++) data.startMission(14, stage, 1);
        HomeView home = game.getScreen().getBoard();
        // Refresh so home sees the recorded chapter 14 progress and shows the gem box.
        home.refresh();
        assertTrue(home.gemBox.isVisible());

        // a hero without a name is asked for one first; the player names the hero
        Clicks.click(home.gemBox);
        // The first tap only opens the naming dialog and grants no gem.
        assertTrue(game.getPopups().heroNameDialog.hasParent());
        assertEquals(0, data.gemModel.getGems().size);
        Home.name(game);

        Clicks.click(home.gemBox);
        StandIn.await(() -> data.gemModel.getGems().size == 1);
        // The gem is recorded under the server's day, 61.
        assertEquals(61, data.lastGemDay);
        home.refresh();
        assertFalse(home.gemBox.isVisible());

        // the same day again: the box sends nothing
        Clicks.click(home.gemBox);
        // Run posted work so any request from the tap would already have been sent.
        GameHarness.runPosted();
        assertEquals(1, data.gemModel.getGems().size);
    }

    /** Home's gift box bought in the platform's store; the desktop store cancels, and no purchase stays pending. */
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
        // The order is pending as soon as the tap lands, before the store answers.
        assertSame(item, purchases.getPendingItem());

        // prePay gives the order, then the store's cancel reaches the game's observer
        StandIn.await(() -> item.payload != null && purchases.getPendingItem() == null);
        GameHarness.play(game, 1);
        assertFalse(game.getOverlay().isDialogShown());
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);
    }

    /** While the server's lockGame holds, a stage tap is refused as the day's limit refuses it. */
    @Test
    void theServersLockGameRefusesAStage() {
        String device = PlayerProfile.getDeviceId();
        // The first stage slot found on home.
        Actor slot = Clicks.find(game.getScreen().getBoard(), Table.class,
                table -> table.getClass().getSimpleName().equals("StageSlot"));
        // Queued instructions reach the game only with its next reply, hence nextReply.
        server.queueInstruction(device, "lockGame", null, null, 0, 0);
        nextReply();
        try {
            // Flag 64 holds the lock.
            StandIn.await(() -> FlagSet.hasFlag(64));
            Clicks.click(slot);
            GameHarness.play(game, 1);
            assertTrue(game.getPopups().timeLimitDialog.hasParent());
            assertSame(game.getScreen(), game.getStage());
            // kept with the save, so a restart does not lift it
            assertEquals(64, game.getProfile().instructionState & 64);
        } finally {
            // The lock is lifted in finally, because the shared game would otherwise refuse stages
            // in the tests that follow.
            server.queueInstruction(device, "unlockGame", null, null, 0, 0);
            nextReply();
            game.getPopups().timeLimitDialog.remove();
        }
        StandIn.await(() -> !FlagSet.hasFlag(64));
    }

    /** The operator's addCoin and setCoin: the coins change, home shows them, and they still spend. */
    @Test
    void theOperatorAddsAndSetsCoins() {
        String device = PlayerProfile.getDeviceId();
        long coins = data.getMoney();
        // The fourth argument picks the currency and the fifth is the amount.
        server.queueInstruction(device, "addCoin", null, null, 0, 500);
        nextReply();
        StandIn.await(() -> data.getMoney() == coins + 500);

        server.queueInstruction(device, "setCoin", null, null, 0, 1234);
        server.queueInstruction(device, "setCoin", null, null, 1, 77); // the foreign land's silver coins
        nextReply();
        // Both setCoin instructions arrive in one reply and set absolute values, not increments.
        StandIn.await(() -> data.getMoney() == 1234 && data.getCoin() == 77);
        GameHarness.runPosted(); // home's refresh, which the change posted
        assertNotNull(Clicks.find(game.getScreen().getBoard(), Label.class,
                label -> GameUtil.formatNumberShort(1234).contentEquals(label.getText())));
        // The balance set by the operator must still pass the ledger check, or later spends would
        // be refused.
        assertTrue(GameUtil.checkCurrencyConsistent()); // the ledger check every spend makes first
    }

    /**
     * The operator's marks of a suspected cheat: the exchange's verification locked and unlocked
     * (unlockVarifyCheat, or the feedback answer clearLockVerify), the time-out count cleared.
     */
    @Test
    void theOperatorLocksTheVerificationAndClearsTheTimeOuts() {
        String device = PlayerProfile.getDeviceId();
        server.queueInstruction(device, "unlockVarifyCheat", null, null, 0, 0);
        nextReply();
        // unlockVarifyCheat clears the verification lock.
        StandIn.await(() -> !GameState.world.exchangeVarify);

        data.mapTimeout++; // what a stage's end counts when its time check fails (StageClearDialog2)
        server.queueInstruction(device, "lockVarifyCheat", null, null, 0, 0);
        // Two instructions queued together arrive in the same reply.
        server.queueInstruction(device, "clearTimeOutTick", null, null, 0, 0);
        nextReply();
        StandIn.await(() -> GameState.world.exchangeVarify && data.mapTimeout == 0);

        // The feedback answer clearLockVerify clears the same lock as unlockVarifyCheat.
        server.queueFeedbackCommand(device, "clearLockVerify", 0);
        nextReply();
        StandIn.await(() -> !GameState.world.exchangeVarify);
    }

    /** The operator's instructions come with the device's next reply, here a feedback's. */
    static void nextReply() {
        Home.nextReply(game);
    }
}
