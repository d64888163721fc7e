package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.network.SessionInfo;
import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.GameHarness;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * ServerClient's "act" round trip as the dialogs make it: the request built and encrypted by
 * connectServer, the stand-in's reply read into an ActivityRecord; a refused action and no
 * server at all end in onFailure, the latter with the game's network tip.
 */
class ServerClientTest {
    static final long NOW = 1_765_000_000_000L;

    /** The outcome of one connectServer call. */
    static final class Outcome implements ServerClient.ConnectCallback {
        /**
         * The callback writes these and await polls them, hence volatile; record is set before
         * result, so once result is non-null the record can be read.
         */
        volatile String result;
        volatile ActivityRecord record;

        public void onSuccess(ActivityRecord r) { record = r; result = "success"; }

        public void onFailure(ActivityRecord r) { record = r; result = "failure"; }
    }

    static Outcome act(ActionParams params) {
        Outcome outcome = new Outcome();
        new ServerClient().connectServer(params, true, outcome);
        StandIn.await(() -> outcome.result != null);
        return outcome;
    }

    @Test
    void anApprovedActionBringsTheServerTimeAndARefusedOneFails() {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(NOW), ZoneOffset.UTC));
        GameHarness.startGame();
        try {
            ActionParams travel = new ActionParams(18);
            travel.paramInt1 = 3;
            Outcome approved = act(travel);
            assertEquals("success", approved.result);
            assertEquals(NOW, approved.record.time);
            assertEquals(NOW, SessionInfo.getServerTime());

            Outcome refused = act(new ActionParams(99));
            assertEquals("failure", refused.result);
            assertEquals(1, refused.record.recordStatus);
        } finally {
            StandIn.stop(server);
        }
    }

    @Test
    void withoutAServerTheActionFailsWithTheNetworkTip() {
        StandIn.stop(StandIn.start(Clock.systemUTC()));
        GameApp game = GameHarness.startGame();

        Outcome offline = act(new ActionParams(16));
        assertEquals("failure", offline.result);
        assertEquals(-1, offline.record.recordStatus);
        StandIn.await(() -> !Tips.shown(game).isEmpty());
        assertTrue(Tips.shown(game).get(0).startsWith(GameUtil.formatText("tip_network_exception", "")));
    }
}
