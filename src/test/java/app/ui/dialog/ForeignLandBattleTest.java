package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import game.main.GameApp;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;

/**
 * T9 and the foreign land: the time travel takes the player there, and its stage is fought by the
 * hero and the swordsman for silver coins. (A class of its own: service-locator singletons such as
 * DropSpawner keep the PlayerProfile of the first game of the process, so a later game's land
 * would not be seen.)
 */
class ForeignLandBattleTest extends OnlineGame {
    /**
     * T9: home's travel entrance leads to the foreign land on the server's approval (act 18, its
     * day counts the day's travels), whose first stage the swordsman fights for silver coins.
     */
    @Test
    void timeTravelLeadsToTheForeignLandWhoseStageIsFoughtForSilverCoins() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.name(game);
        // The swordsman, who opens the travel and the foreign land's first stage, comes by the
        // operator's reply to a feedback (unlockSwordman): his arrival in battle (SwordmanSkill)
        // is started by nothing in the game.
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "unlockSwordman", 0);
        AccountServerJobsTest.sendFeedback(game, "Where is the swordsman?");
        StandIn.await(() -> Home.entrance(game, "entrance_challenge").isVisible());
        Clicks.click(Home.entrance(game, "entrance_challenge"));
        Clicks.click(game.getPopups().sceneTransitionDialog.startButton);
        GameHarness.playUntil(game, () -> data.foreignLand);
        GameHarness.play(game, 8);
        assertTrue(data.foreignLand);
        assertEquals(61, data.travelDate, "the server's day in GMT+8");
        long silver = data.getCoin();
        Battles.tapStage(game, 24, 1);
        GameHarness.play(game, 0.2f);
        assertEquals(24, Battles.battle().levelData.id);
        assertTrue(Battles.battle().isMultiplayer(), "the swordsman fights by the hero");
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        GameHarness.play(game, 3);
        assertTrue(data.getCoin() > silver, "the drops are paid in silver coins");
    }
}
