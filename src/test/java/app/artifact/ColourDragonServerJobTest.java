package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.assets.GameState;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import testsupport.Home;
import testsupport.StandIn;

/** The colour dragon levels up on the server's approval (act 14), paid in diamonds below level 3. */
class ColourDragonServerJobTest {
    static GameServer server;
    static GameApp game;

    @BeforeAll
    static void start() {
        // A fixed server clock, started before the game, so the game learns a server time and the
        // egg comes out.
        server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        game = GameHarness.startGame();
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    /**
     * Once the server's time is known the colour dragon's egg is out; home's nest opens the egg's
     * level-up, whose hatch the server approves.
     */
    @Test
    void theEggHatchesForDiamondsOnTheServersApproval() {
        PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        // Waits for a non-zero server time as well as the screen, because the nest's egg only
        // appears once that time is known.
        GameHarness.playUntil(game, () -> game.getScreen() != null && GameState.serverTime != 0);
        Home.name(game);
        // the diamonds that stages drop (RewardAction pays them one at a time), in long play
        data.addDiamond(500, 4);
        // Read after the top-up, so the final check measures the hatch's price alone.
        int diamonds = data.getDiamond();
        Actor nest = Clicks.find(game.getScreen().getBoard(), Actor.class, a -> a.getClass().getSimpleName().equals("NestWidget"));
        Clicks.click(nest);
        LevelUpDialog dialog = game.getPopups().levelUpDialog;
        Clicks.click(dialog.upgradeButton);

        // The level changes only when the server's approval arrives, some frames after the click.
        StandIn.await(() -> data.colorDragonLevel.get() == 1);
        // Hatching from level 0 to 1, which is below level 3, costs 100 diamonds.
        assertEquals(diamonds - 100, data.getDiamond());
    }
}
