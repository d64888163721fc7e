package app.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.components.HealthComponent;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.GameHarness;

/** Rules the battle runs on: blows land through animation events; battle delays run in battle time. */
class BattleRulesTest {

    private static GameApp battle() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        GameUtil.startStage(game.getProfile().chapters.findById(1), 1);
        GameHarness.play(game, 0.2f);
        return game;
    }

    /** Without a tap the hero never shoots: the monsters lose health only to the dragon's blows. */
    @Test
    void theDragonsAttackAnimationLandsItsBlows() {
        GameApp game = battle();
        BattleState state = ServiceLocator.get().getInstance(BattleState.class);
        boolean hurt = false;
        for (int frame = 0; frame < 30 * 40 && !hurt; frame++) {
            GameHarness.play(game, 1 / 30f);
            hurt = state.kills > 0;
            for (int i = 0; i < GameBindings.alienLayer.size(); i++) {
                HealthComponent health = Components.healthMapper.getSafe(GameBindings.alienLayer.get(i));
                hurt |= health != null && health.currentHp < health.maxHp;
            }
        }
        assertTrue(hurt);
    }

    /** A delayed battle effect waits while the battle is paused and runs once it goes on. */
    @Test
    void aDelayedEffectWaitsOutThePause() {
        GameApp game = battle();
        GameScreen screen = game.getGameScreen();
        int[] runs = {0};
        GameUtil.runDelayed(screen.engine, 0.5f, () -> runs[0]++);
        screen.pause();
        GameHarness.play(game, 1);
        assertEquals(0, runs[0]);
        screen.resume();
        GameHarness.play(game, 1);
        assertEquals(1, runs[0]);
        assertFalse(screen.isPaused());
    }
}
