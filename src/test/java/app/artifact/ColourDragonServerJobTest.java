package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.assets.PlayerProfile;
import di.ServiceLocator;
import game.main.GameApp;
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

/** The colour dragon levels up on the server's approval (act 14), paid in diamonds below level 3. */
class ColourDragonServerJobTest {
    static GameServer server;
    static GameApp game;

    @BeforeAll
    static void start() {
        server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        game = GameHarness.startGame();
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    @Test
    void theEggHatchesForDiamondsOnTheServersApproval() {
        PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        data.addDiamondSrc(500, 5);
        int diamonds = data.getDiamond();
        game.getPopups().showHud();
        LevelUpDialog dialog = game.getPopups().hudDialog;
        Clicks.click(dialog.upgradeButton);

        StandIn.await(() -> data.colorDragonLevel.get() == 1);
        assertEquals(diamonds - 100, data.getDiamond());
    }
}
