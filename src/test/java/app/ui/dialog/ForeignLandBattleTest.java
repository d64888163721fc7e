package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import game.main.GameApp;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;

/**
 * T9 and the foreign land: the time travel takes the player there, and its stage is fought by the
 * hero and the swordsman for silver coins. (A class of its own: service-locator singletons such as
 * DropSpawner keep the PlayerProfile of the first game of the process, so a later game's land
 * would not be seen.)
 */
class ForeignLandBattleTest extends OnlineGame {
    /** T9: the time travel leads to the foreign land, whose first stage the swordsman fights for silver coins. */
    @Test
    void timeTravelLeadsToTheForeignLandWhoseStageIsFoughtForSilverCoins() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        data.startMission(24, 1, 0); // the swordsman's arrival opens the foreign land's first stage
        Clicks.click(game.getPopups().showSceneTransition(true).startButton);
        GameHarness.playUntil(game, () -> data.foreignLand);
        GameHarness.play(game, 8);
        assertTrue(data.foreignLand);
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
