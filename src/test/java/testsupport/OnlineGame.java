package testsupport;

import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterEach;
import stubs.GameServer;

/** Tests of a game started online against the stand-in server at a fixed time; the server stops after each test. */
public abstract class OnlineGame {
    /** 2026-03-02 12:00 in GMT+8. */
    public static final long NOW = Instant.parse("2026-03-02T04:00:00Z").toEpochMilli();

    protected GameServer server;

    @AfterEach
    void stopServer() {
        // This is null when startOnline was never called, and then there is nothing to stop.
        if (server != null) {
            StandIn.stop(server);
        }
    }

    protected GameApp startOnline() {
        // The server is started before the game, so the game's URLs point at it from the first
        // request.
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(NOW), ZoneOffset.UTC));
        GameApp game = GameHarness.startGame();
        // The screen is null until the boot has produced it.
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        return game;
    }
}
