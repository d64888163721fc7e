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
import app.game.system.EventDispatchSystem;
import ecs.Entity;
import game.state.HeroState;
import game.main.GameApp;
import game.skill.GameUtil;
import app.assets.PlayerProfile;
import app.ui.dialog.HeroNameDialog;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * Rules the battle runs on: blows land through animation events; battle delays run in battle time;
 * leaving a battle checks the battle's ticks against the server's clock when the server asks for it.
 */
class BattleRulesTest {

    /**
     * Opens chapter 1, stage 1 once the first screen exists, then plays 0.2 s of it so a test
     * starts inside a running battle.
     */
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
        // At 30 frames a second, 30 * 40 frames give the dragon up to 40 s of battle; the loop
        // stops at the first sign of harm.
        for (int frame = 0; frame < 30 * 40 && !hurt; frame++) {
            GameHarness.play(game, 1 / 30f);
            // A kill counts as harm as well as any monster below its full health.
            hurt = state.kills > 0;
            for (int i = 0; i < GameBindings.alienLayer.size(); i++) {
                // A unit in the layer with no health component is skipped rather than failing the
                // test.
                HealthComponent health = Components.healthMapper.getSafe(GameBindings.alienLayer.get(i));
                hurt |= health != null && health.currentHp < health.maxHp;
            }
        }
        assertTrue(hurt);
    }

    /** A shield takes its rate of each blow until it is spent; the rest of the blow reaches the health. */
    @Test
    void aShieldTakesItsShareOfEachBlowUntilSpent() {
        GameApp game = battle();
        GameHarness.playUntil(game, () -> GameBindings.alienLayer.size() > 0);
        Entity monster = GameBindings.alienLayer.get(0);
        HealthComponent health = Components.healthMapper.get(monster);
        // Both are set to 100 so the health left after each blow can be checked exactly.
        health.currentHp = health.maxHp = 100;
        // what a shield skill leaves on a unit (SpellEffects.shield): 10 to take, half of each blow
        HeroState state = GameBindings.fxDefs.get(monster);
        state.shieldAmount = 10;
        state.absorbRatio = 0.5f;
        // Half of 8 is 4: the shield goes from 10 to 6 and the health from 100 to 96. Against the
        // 20, the shield has only 6 of its 10 share left, so the health loses 14 and ends at 82.
        hit(game, monster, 8);
        assertEquals(6, state.shieldAmount);
        assertEquals(96, health.currentHp);
        hit(game, monster, 20);
        assertEquals(0, state.shieldAmount, "spent");
        assertEquals(82, health.currentHp);
    }

    /** A blow as the game's hit senders dispatch it (battle message 4). */
    private static void hit(GameApp game, Entity target, long damage) {
        // The shield is read right after this call without a frame being played, so the dispatch
        // must apply the blow at once.
        MessageEvent blow = MessageEvent.create(4);
        blow.set(null, target, damage, 1);
        game.getGameScreen().engine.getSystem(EventDispatchSystem.class).dispatch(blow);
    }

    /** A delayed battle effect waits while the battle is paused and runs once it goes on. */
    @Test
    void aDelayedEffectWaitsOutThePause() {
        GameApp game = battle();
        GameScreen screen = game.getGameScreen();
        // An array, because the lambda can only change a captured local through an object.
        int[] runs = {0};
        GameUtil.runDelayed(screen.engine, 0.5f, () -> runs[0]++);
        // Paused before any frame runs, so the 1 s played next is already twice the 0.5 s delay in
        // real time.
        screen.pause();
        GameHarness.play(game, 1);
        assertEquals(0, runs[0]);
        screen.resume();
        // One second after the resume is past the 0.5 s delay, and the count must be exactly 1,
        // not one run per frame.
        GameHarness.play(game, 1);
        assertEquals(1, runs[0]);
        assertFalse(screen.isPaused());
    }

    /**
     * With the server's battle-sync instruction, exit asks the time server; a battle that ran
     * ahead of a held server clock is refused with the time tip and stays, one whose clock went on leaves.
     */
    @Test
    void leavingABattleChecksItsTicksAgainstTheServersClock() {
        // The server's time stays at this instant until the test advances it.
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer server = StandIn.start(clock);
        // The server is stopped even when an assertion fails.
        try {
            GameApp game = GameHarness.startGame();
            GameHarness.playUntil(game, () -> game.getScreen() != null);
            // the operator's instruction comes with the device's next reply: here the hero's name
            server.queueInstruction(PlayerProfile.getDeviceId(), "requireBattleSync", null, null, 0, 0);
            Clicks.click(game.getScreen().getBoard().playerInfo); // a nameless hero is asked for a name
            HeroNameDialog names = game.getPopups().heroNameDialog;
            Clicks.find(names, com.badlogic.gdx.scenes.scene2d.ui.TextField.class, f -> true).setText("Aria");
            Clicks.click(Clicks.button(names, GameUtil.getText("text_confirm")));
            // The instruction has arrived once the reply has been applied, and the battle screen
            // has taken the server's time.
            StandIn.await(GameUtil::isRechargeAvailable);
            StandIn.await(() -> game.getGameScreen().getTimeMillis() != 0);

            Battles.tapStage(game, 1, 1);
            GameHarness.play(game, 20); // 20 ticks ahead of the server's clock, which stands still (a check allows 10); the stage is not won yet
            BattleState battle = Battles.battle();
            assertFalse(battle.ended);
            // Exit goes through the pause menu and then the confirming alert.
            Battles.pause(game);
            Clicks.click(Clicks.button(game.getPopups().loginDialog, GameUtil.getText("text_exit")));
            Clicks.click(Clicks.button(game.getPopups().alertDialog, GameUtil.getText("text_confirm")));
            StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_sync_time_error")));
            // One more second, so a battle that had left in spite of the refusal would show it.
            GameHarness.play(game, 1);
            assertFalse(battle.ended, "refused: the battle goes on");
            assertFalse(game.getGameScreen().isPaused());

            // Sixty seconds covers the 20 played ticks and more, so the battle is no longer ahead
            // of the server.
            clock.advance(Duration.ofSeconds(60));
            Battles.pause(game);
            Clicks.click(Clicks.button(game.getPopups().loginDialog, GameUtil.getText("text_exit")));
            Clicks.click(Clicks.button(game.getPopups().alertDialog, GameUtil.getText("text_confirm")));
            GameHarness.playUntil(game, () -> battle.ended);
            GameHarness.play(game, 1);
            assertEquals(game.getScreen(), game.getStage());
        } finally {
            StandIn.stop(server);
        }
    }
}
