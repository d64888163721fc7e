package app.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.assets.BitFlags;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PopupManager;
import app.battle2.InputController;
import app.components.OffsetComponent;
import app.data.table.AttackSkillTable;
import app.reincarnation.EndingPanel;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import ecs.Entity;
import game.main.GameApp;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import game.skill.effect.AddDamageBuffEffect;
import java.text.NumberFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;
import ui.touch.PressableButton;

/**
 * A stage picked on home is fought on the battle stepper until its result pays out; the
 * speed-up, the dragons' skills, the pause dialog and the result's buttons act on it.
 */
class BattleJobsTest {

    /** Home, then the player taps stage 1-1 of the chapter 1 card. */
    private static BattleState enterStageOne(GameApp game) {
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        Label slot = Clicks.find(game.getScreen().getBoard(), Label.class,
                l -> "1.1-1".equals(l.getText().toString().replace(" ", "")));
        Clicks.click(slot.getParent());
        GameHarness.play(game, 0.2f);
        return ServiceLocator.get().getInstance(BattleState.class);
    }

    /** Plays while the player keeps tapping, until the stage ends (at most 4 minutes). */
    private static int fight(GameApp game, BattleState battle) {
        int taps = 0;
        for (int frame = 0; frame < 30 * 240 && !battle.finished; frame++) {
            if (frame % 6 == 0) {
                tap(game.getGameScreen());
                taps++;
            }
            GameHarness.play(game, 1 / 30f);
        }
        return taps;
    }

    private static void sleepPast(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks every actor of the class named simpleName under root. */
    private static void clickAll(Group root, String simpleName) {
        for (Actor child : root.getChildren().toArray(Actor.class)) {
            if (child.getClass().getSimpleName().equals(simpleName)) {
                Clicks.click(child);
            }
            if (child instanceof Group) {
                clickAll((Group) child, simpleName);
            }
        }
    }

    /** The player's tap on the battle field, as the battle input receives it: the hero shoots. */
    private static void tap(GameScreen screen) {
        InputController input = screen.engine.getSystem(InputController.class);
        input.touchDown(900, 360, 0, 0);
        input.touchUp(900, 360, 0, 0);
    }

    /** The stage is fought to its end; its result shows and pays. */
    @Test
    void stageOneOfChapterOneIsFoughtToItsResultAndPaysOut() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getPlayerData();
        long money = data.getMoney();

        BattleState battle = enterStageOne(game);
        assertSame(game.getMainScreen(), game.getStage());
        assertEquals(1, battle.levelData.id);
        assertEquals(1, battle.stage);

        fight(game, battle);

        assertTrue(battle.finished);
        assertTrue(battle.locked, "the hero stands: the stage is won");
        assertTrue(battle.kills >= 9, "every monster of the three waves fell: " + battle.kills);
        Actor result = game.getPopups().stageClearDialog2;
        assertNotNull(result);
        assertTrue(result.hasParent());
        GameHarness.play(game, 3);
        assertTrue(data.getMoney() > money, "the drops of the fallen monsters are paid");
        assertEquals(money + battle.totalTimeC, data.getMoney());
        assertTrue(data.results.get(1).getStars(1) > 0, "stage 1 keeps its stars");
        assertTrue(data.hasResultValue(1, 2), "stage 2 is open");
    }

    /** The won stages of chapter 1, recorded as a win records them, are reported by their one-based step. */
    @Test
    void theStepsOfAWonChapterAreReportedOneBased() {
        PlayerData data = GameHarness.newProfile().playerData;
        for (int stage = 1; stage <= 4; stage++) {
            data.startMission(1, stage, 3); // BattleScene: the stage won, the next one opened
            if (stage < 4) data.startMission(1, stage + 1, 0);
        }
        assertTrue(data.hasResultStep(1, 3));
        assertTrue(data.hasResultStep(1, 4), "the last stage");
        assertFalse(data.hasResultStep(1, 0));
        assertFalse(data.hasResultStep(1, 5));
    }

    /**
     * A short swipe across the field keeps the battle running, also once a dragon has reached
     * level 5 (the HUD then adds flag 4; the test adds it as that level-up does).
     */
    @Test
    void aShortSwipeOnTheFieldDoesNotPauseTheBattle() {
        GameApp game = GameHarness.startGame();
        enterStageOne(game);
        GameHarness.play(game, 1);
        BitFlags.addFlag(4);
        InputController input = game.getGameScreen().engine.getSystem(InputController.class);
        // the input unprojects the drag point, which needs a screen size
        onAScreenOf1280x720(() -> {
            input.touchDown(900, 200, 0, 0);
            input.touchDragged(920, 200, 0);
            input.touchUp(920, 200, 0, 0);
        });
        assertFalse(game.getGameScreen().isPaused(), "a 20 pixel swipe does not pause the battle");
    }

    /**
     * Stage 4 of chapter 1 ends with its boss: below half its health it calls its rage skill, whose
     * text shows while a runner dashes in and casts it on the boss (a damage buff).
     */
    @Test
    void theBossBelowHalfItsHealthCallsItsRageSkill() {
        GameApp game = GameHarness.startGame();
        BattleState battle = enterStageOne(game);
        for (int stage = 1; stage < 4; stage++) {
            fight(game, battle);
            // the result's next button takes a tap 2 s (real time) after the last advance
            Actor next = Clicks.button(game.getPopups().stageClearDialog2, GameUtil.getText("text_next_stage"));
            int won = battle.stage;
            GameHarness.playUntil(game, () -> {
                Clicks.click(next);
                return battle.stage != won;
            });
            GameHarness.play(game, 1);
        }
        assertEquals(4, battle.stage);
        for (int frame = 0; frame < 30 * 240 && !bossBelowHalf(); frame++) {
            if (frame % 6 == 0) {
                tap(game.getGameScreen());
            }
            GameHarness.play(game, 1 / 30f);
        }
        assertTrue(bossBelowHalf());
        Entity boss = GameState.cardSlot2;
        GameHarness.play(game, 0.1f);
        AttackSkillTable.AttackSkillInfo rage = game.getProfile().attackSkills.getInfo(200);
        assertTrue(Tips.shown(game).contains(DescriptionFormatter.getBossRageSkillDesc(rage)), "shown: " + Tips.shown(game));
        assertFalse(GameUtil.hasPlayerEffect(boss, AddDamageBuffEffect.effectType));
        GameHarness.play(game, 2.5f); // the runner dashes in (1 s) and casts after 0.9 s
        assertTrue(GameUtil.hasPlayerEffect(boss, AddDamageBuffEffect.effectType), "the boss is buffed");
    }

    private static boolean bossBelowHalf() {
        Entity boss = GameState.cardSlot2;
        return boss != null && boss.id != -1 && Components.healthMapper.get(boss).getRatio() <= 0.5f;
    }

    /** With the colour dragon hatched, the speed-up button runs the battle at its speed and back. */
    @Test
    void theSpeedUpRunsTheBattleAtTheColourDragonsSpeed() {
        GameApp game = GameHarness.startGame();
        hatchTheColourDragon(game);
        enterStageOne(game);
        PressableButton speedUp = Clicks.find(game.getHud().getStatusPanel(), PressableButton.class, b -> true);
        Clicks.click(speedUp);
        GameHarness.play(game, 0.5f);
        assertEquals(1.2f, game.getGameScreen().getTimeScale(), 0.001f);
        Clicks.click(speedUp);
        GameHarness.play(game, 0.5f);
        assertEquals(1f, game.getGameScreen().getTimeScale(), 0.001f);
    }

    /**
     * The colour dragon hatched from home's nest: the egg's level-up paid with the
     * diamonds stages drop (RewardAction, in long play) on the server's approval (act 14); the
     * stand-in server, which also names the hero the nest asks for first, stops after it.
     */
    private static void hatchTheColourDragon(GameApp game) {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            GameHarness.playUntil(game, () -> game.getScreen() != null && GameState.serverTime != 0);
            Home.name(game);
            game.getPlayerData().addDiamond(100, 4);
            Actor nest = Clicks.find(game.getScreen().getBoard(), Actor.class, a -> a.getClass().getSimpleName().equals("NestWidget"));
            Clicks.click(nest); // the egg is out once the time is known: its level-up
            Clicks.click(Clicks.find(game.getPopups().levelUpDialog, UpgradeButton.class, button -> true));
            StandIn.await(() -> game.getPlayerData().colorDragonLevel.get() == 1);
            game.getPopups().levelUpDialog.hide();
        } finally {
            StandIn.stop(server);
        }
    }

    /** Before the colour dragon hatched (level 0), the speed-up offers its free 1.6x trial once. */
    @Test
    void beforeTheColourDragonHatchedTheSpeedUpIsAFreeTrial() {
        GameApp game = GameHarness.startGame();
        enterStageOne(game);
        PressableButton speedUp = Clicks.find(game.getHud().getStatusPanel(), PressableButton.class, b -> true);
        Clicks.click(speedUp);
        GameHarness.play(game, 0.5f);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        GameHarness.play(game, 0.5f);
        assertEquals(1.6f, game.getGameScreen().getTimeScale(), 0.001f);
        assertTrue(game.getPlayerData().tryCooldown, "the trial is used up");
        Clicks.click(speedUp); // a second tap ends the trial
        GameHarness.play(game, 0.5f);
        assertEquals(1f, game.getGameScreen().getTimeScale(), 0.001f);
    }

    /** A dragon whose skill bar is full casts its talent skill when its avatar is tapped. */
    @Test
    void aFullDragonCastsItsSkillFromItsAvatar() {
        GameApp game = GameHarness.startGame();
        BattleState battle = enterStageOne(game);
        int pet = battle.getSlotId(2);
        assertTrue(pet != 0, "the new game's dragon stands in the middle slot");
        for (int frame = 0; frame < 30 * 20 && battle.getProgressPercent(pet) < 100; frame++) {
            GameHarness.play(game, 1 / 30f);
        }
        assertTrue(battle.getProgressPercent(pet) >= 100);
        GameHarness.play(game, 0.5f); // the HUD shows the full bar within 0.4 s

        clickAll(game.getHud(), "PlayerAvatar");
        GameHarness.play(game, 1);
        assertTrue(battle.getProgressPercent(pet) < 100, "the cast spends the skill bar");
        assertTrue(GameBindings.layerSet.getEntities("gp_spell").size() > 0, "its fire wall is on the field");
    }

    /** The level-up button under a dragon's avatar in the battle HUD (BattleHud's PetSlot), slot 1..3. */
    private static Actor upgradeButton(Group hud, int slot) {
        java.util.List<Actor> buttons = new java.util.ArrayList<>();
        collectUpgradeButtons(hud, buttons);
        return buttons.get(slot - 1);
    }

    private static void collectUpgradeButtons(Group root, java.util.List<Actor> out) {
        for (Actor child : root.getChildren()) {
            if (child.getClass().getSuperclass().getSimpleName().equals("UpgradeButton")
                    && child.getParent().getParent().getClass().getSimpleName().equals("PetSlot")) {
                out.add(child);
            }
            if (child instanceof Group) {
                collectUpgradeButtons((Group) child, out);
            }
        }
    }

    /** A live dragon levels up for money; a fallen one is revived for 10 diamonds while they last. */
    @Test
    void aLiveDragonLevelsUpAndOnlyAFallenOneIsRevived() {
        GameApp game = GameHarness.startGame();
        BattleState battle = enterStageOne(game);
        PlayerData data = game.getPlayerData();
        int pet = battle.getSlotId(2);
        Actor button = upgradeButton(game.getHud(), 2);
        long money = data.getMoney();
        int diamonds = data.getDiamond();

        for (int level = 2; level <= 3; level++) {
            Clicks.click(button);
            GameHarness.play(game, 0.5f);
            assertEquals(level, data.getDragonLevel(pet));
            assertEquals(level, GameBindings.fxDefs.get(GameState.cardSlot12).spriteType, "the dragon on the field levels too");
        }
        assertTrue(data.getMoney() < money);
        assertEquals(diamonds, data.getDiamond(), "a level-up is no revive");

        // a monster's blow fells the dragon (the hit a monster's attack sends)
        GameUtil.damageEntity(game.getGameScreen().engine, GameState.cardSlot12, Long.MAX_VALUE / 4);
        GameHarness.play(game, 0.5f);
        assertTrue(GameUtil.findSlotPet(2) == null);
        Clicks.click(button);
        GameHarness.play(game, 0.5f);
        assertEquals(diamonds - 10, data.getDiamond());
        assertTrue(GameUtil.findSlotPet(2) != null, "revived");
        assertEquals(3, data.getDragonLevel(pet));

        // fallen again with no diamonds left: the shortage tip, no revive
        assertTrue(data.getDiamond() < 10, "a new game has only the one revive");
        GameUtil.damageEntity(game.getGameScreen().engine, GameState.cardSlot12, Long.MAX_VALUE / 4);
        GameHarness.play(game, 0.5f);
        Clicks.click(button);
        GameHarness.play(game, 0.5f);
        assertTrue(testsupport.Tips.shown(game).contains(GameUtil.getString("tip_noenough_diamond")));
        assertTrue(GameUtil.findSlotPet(2) == null);
    }

    /** Next stage from the result, 1-1 to 1-2 to 1-3; then pause, restart, and exit to home. */
    @Test
    void theResultLeadsOnAndThePauseDialogRestartsAndLeaves() {
        GameApp game = GameHarness.startGame();
        BattleState battle = enterStageOne(game);
        assertFalse(battle.finished);
        fight(game, battle);
        assertTrue(battle.locked, "won");
        PopupManager popups = game.getPopups();
        Clicks.click(Clicks.button(popups.stageClearDialog2, GameUtil.getText("text_next_stage")));
        GameHarness.play(game, 1);
        assertEquals(2, battle.stage);
        assertFalse(battle.finished);
        assertTrue(GameState.cardSlot1 != null && GameState.cardSlot1.id != -1, "the hero stands again");
        // 1-2 won leads on to 1-3 (the result ignores a next tap within 2 s of real time of the last one)
        fight(game, battle);
        assertTrue(battle.locked, "won");
        sleepPast(2000);
        Clicks.click(Clicks.button(popups.stageClearDialog2, GameUtil.getText("text_next_stage")));
        GameHarness.play(game, 1);
        assertEquals(3, battle.stage);
        assertFalse(battle.finished);
        assertTrue(game.getPlayerData().hasResultValue(1, 3), "stage 3 is open");

        game.getHud().pressBack(); // the HUD's pause button
        GameHarness.play(game, 0.5f);
        assertTrue(popups.loginDialog.hasParent());
        assertTrue(game.getGameScreen().isPaused());
        Clicks.click(Clicks.button(popups.loginDialog, GameUtil.getText("text_restart")));
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.button(popups.alertDialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
        assertFalse(popups.loginDialog.hasParent());
        assertFalse(game.getGameScreen().isPaused());
        assertEquals(3, battle.stage);
        assertEquals(0, battle.kills);

        Battles.leaveFromPause(game);
        assertSame(game.getScreen(), game.getStage());
        assertTrue(battle.ended);
        assertTrue(GameState.cardSlot1 == null, "the battle's units are gone");
    }

    /**
     * The win of the normal land's last stage (23-4) opens the foreign land; its result's
     * home button plays the ending over the battle, its totals count the fight's taps, and leaving
     * the ending returns home.
     */
    @Test
    void theLastStageOfTheNormalLandPlaysTheEndingThenHome() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getPlayerData();
        // Chapter 23's first three stages won, recorded by the calls a won stage makes
        // (BattleScene.finishStage); winning every stage before them would take too long.
        for (int stage = 1; stage <= 3; stage++) data.startMission(23, stage, 1);
        data.startMission(23, 4, 0);
        Label challengeTab = Clicks.find(game.getScreen().getBoard(), Label.class,
                l -> GameUtil.getString("text_chapter_type_challenge").contentEquals(l.getText()));
        Clicks.click(challengeTab.getParent());
        Battles.tapStage(game, 23, 4);
        GameHarness.play(game, 0.2f);
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        assertEquals(23, battle.levelData.id);
        int fieldTaps = fight(game, battle);
        assertTrue(battle.locked, "won");
        assertTrue(data.hasResultValue(24, 1), "the foreign land is open");

        PopupManager popups = game.getPopups();
        Clicks.click(popups.stageClearDialog2.homeButton);
        GameHarness.play(game, 0.5f);
        assertSame(game.getMainScreen(), game.getStage(), "the ending plays over the battle");
        EndingPanel ending = Clicks.find(game.getMainScreen().getRoot(), EndingPanel.class, panel -> true);
        assertNotNull(ending);
        Actor banner = Clicks.find(ending, Image.class, image -> image.getListeners().size > 0);
        String taps = GameUtil.getString("tip_statistics_tap").split("\\{")[0];
        Clicks.click(banner); // still typing: the tap waits for the whole message
        assertNull(Clicks.find(ending, Label.class, label -> label.getText().toString().startsWith(taps)));
        GameHarness.play(game, 5);
        Clicks.click(banner); // the player's totals: the fight's taps on the field
        String tapTotal = taps + NumberFormat.getInstance(Locale.US).format(fieldTaps) + " ";
        assertNotNull(Clicks.find(ending, Label.class, label -> label.getText().toString().startsWith(tapTotal)));
        Clicks.click(banner); // leave the ending?
        assertTrue(popups.alertDialog.hasParent());
        Clicks.click(popups.alertDialog.getOkButton());
        GameHarness.play(game, 1);
        assertSame(game.getScreen(), game.getStage());
        assertFalse(ending.hasParent());
        assertTrue(battle.ended);
    }

    /**
     * The boss of an elder chapter's last stage leaves a chest; the player taps it open, and
     * its drops pay the diamonds, the pink diamonds' money and the chapter's boss item.
     */
    @Test
    void theBossOfAnElderStageLeavesAChestThatATapOpens() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getPlayerData();
        // Chapters 1-8 and stages 9-1 to 9-3 won and 9-4 open, recorded by the calls a won stage
        // makes (BattleScene.finishStage); winning them all would take too long.
        for (int chapter = 1; chapter <= 9; chapter++) {
            for (int stage = 1; stage <= 4; stage++) data.startMission(chapter, stage, chapter < 9 || stage < 4 ? 1 : 0);
        }
        Label elderTab = Clicks.find(game.getScreen().getBoard(), Label.class,
                l -> GameUtil.getString("text_chapter_type_elder").contentEquals(l.getText()));
        Clicks.click(elderTab.getParent());
        Battles.tapStage(game, 9, 4);
        GameHarness.play(game, 0.2f);
        BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
        assertEquals(9, battle.levelData.id);
        assertEquals(4, battle.stage);

        for (int frame = 0; frame < 30 * 240 && GameState.cardSlot5 == null && !battle.finished; frame++) {
            if (frame % 6 == 0) {
                tap(game.getGameScreen());
            }
            GameHarness.play(game, 1 / 30f);
        }
        Entity chest = GameState.cardSlot5;
        assertNotNull(chest, "the boss fell and left its chest");
        assertNull(GameState.cardSlot2);
        GameHarness.play(game, 1.2f); // the chest flies to the middle of the field
        int diamonds = data.getDiamond();
        long money = data.getMoney();
        OffsetComponent at = Components.offsetMapper.get(chest);
        // The player taps the chest on a 1280x720 screen (the headless backend's screen has no
        // size, which the input's hit test needs to place the tap on the field).
        Vector3 screen = game.getCamera().project(new Vector3(at.offsetX, at.offsetY, 0), 0, 0, 1280, 720);
        InputController input = game.getGameScreen().engine.getSystem(InputController.class);
        onAScreenOf1280x720(() -> {
            input.touchDown((int) screen.x, (int) (720 - screen.y), 0, 0);
            input.touchUp((int) screen.x, (int) (720 - screen.y), 0, 0);
        });
        GameHarness.play(game, 0.1f);
        assertNull(GameState.cardSlot5, "the tap opened the chest");
        assertEquals("boss_chest_open", Components.renderConfigMapper.get(chest).name);

        fight(game, battle);
        assertTrue(battle.locked, "won");
        GameHarness.play(game, 3);
        assertEquals(1, data.getItemCount(2009), "the boss item of chapter 9");
        assertEquals(diamonds + 20, data.getDiamond(), "the chest's 20 diamonds");
        assertTrue(data.getMoney() > money, "the chest's pink diamonds pay money");
    }

    /** Runs the touches on a 1280x720 screen: the headless backend's has no size, which the input's hit test needs. */
    private static void onAScreenOf1280x720(Runnable touches) {
        Graphics headless = Gdx.graphics;
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }
        };
        try {
            touches.run();
        } finally {
            Gdx.graphics = headless;
        }
    }
}
