package testsupport;

import app.assets.GameConfig;
import app.assets.GameState;
import app.network.ServerHost;
import app.network.ServerInstructions;
import game.main.GameApp;
import game.skill.GameUtil;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.function.BooleanSupplier;
import stubs.GameServer;

/**
 * The stand-in game server (stubs.GameServer) on a free port of this machine, with the game's
 * server URLs pointed at it by the game.host setting the start reads; and the wait for a reply:
 * the request runs on its own thread, its callback is posted to the GL thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /** The stand-in's clock, which the test moves. */
    public static final class TestClock extends Clock {
        /**
         * The field is volatile because the server thread reads the time while the test thread
         * advances it.
         */
        private volatile long millis;

        public TestClock(String instant) {
            millis = Instant.parse(instant).toEpochMilli();
        }

        public void advance(Duration duration) {
            millis += duration.toMillis();
        }

        @Override
        public long millis() {
            return millis;
        }

        @Override
        public Instant instant() {
            return Instant.ofEpochMilli(millis);
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return Clock.fixed(instant(), zone);
        }
    }

    public static GameServer start(Clock clock) {
        try {
            // the request and reply lines the client prints would fill the test log
            ServerInstructions.logEnabled = false;
            // Port 0 lets the system pick a free port; getPort reports the one it chose.
            GameServer server = new GameServer(0, clock);
            server.start();
            // The property must be set before resolve, which reads it to build the URL.
            System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + server.getPort());
            // The URL is resolved again on every start, so a later server's port replaces the
            // earlier one.
            GameConfig.serverUrl = ServerHost.resolve(GameConfig.serverUrl);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A first start with the server up, as the player makes it: the health notice, the splash, the
     * terms agreed. Agreeing is the login (event 10067), which asks the server for its config; this
     * waits for that reply (the default config is online) and for the time home asked for.
     */
    public static GameApp firstStart() {
        GameApp game = GameHarness.bootGame();
        GameHarness.playUntil(game, () -> game.getPopups().agreementScreen != null);
        // The button is found by its exact label text.
        Clicks.click(Clicks.button(game.getPopups().agreementScreen, "同意并进入"));
        GameHarness.play(game, 1);
        // A serverTime of 0 means the time has not arrived yet.
        await(() -> GameUtil.isOnline() && GameState.serverTime != 0);
        return game;
    }

    /** Stops the server; the URLs keep its port, which now refuses connections (no network). */
    public static void stop(GameServer server) {
        server.stop();
    }

    /** Runs posted runnables until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        // The deadline uses wall time, not the test clock, so moving a TestClock does not shorten
        // the wait.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Posted callbacks run on this thread before each check, so the condition sees their
            // effects.
            GameHarness.runPosted();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply within 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so callers still see the
                // interrupt.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
