package testsupport;

import app.artifact.BattleState;
import app.battle2.InputController;
import app.ui.widgets.ChapterView;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;

/** The player's part in a battle: picking a stage on home and tapping until the battle ends. */
public final class Battles {

    private Battles() {
    }

    public static BattleState battle() {
        return ServiceLocator.get().getInstance(BattleState.class);
    }

    /** Taps the stage slot ("stage.title") of the visible home chapter card of the chapter with the given id. */
    public static void tapStage(GameApp game, int chapterId, int stage) {
        // Several chapter cards can exist; only the visible card of this chapter is used.
        ChapterView card = Clicks.find(game.getScreen().getBoard(), ChapterView.class,
                v -> v.isVisible() && v.getChapter() != null && v.getChapter().id == chapterId);
        // The prefix includes the dot, so stage 1 matches "1." and not "11.".
        Label slot = Clicks.find(card, Label.class, l -> l.getText().toString().startsWith(stage + "."));
        // The tap goes to the slot's parent, whose listeners handle it.
        Clicks.click(slot.getParent());
    }

    /**
     * The HUD's pause button, pressed again while a press only clears the queued actions (as the
     * HUD's first press does while any are pending).
     */
    public static void pause(GameApp game) {
        // At most three presses, each followed by half a second; after three the method returns
        // whether or not the game is paused.
        for (int press = 0; press < 3 && !game.getGameScreen().isPaused(); press++) {
            game.getHud().pressBack();
            GameHarness.play(game, 0.5f);
        }
    }

    /** Leaves the battle as the player does: the HUD's pause button, exit, confirm. */
    public static void leaveFromPause(GameApp game) {
        pause(game);
        Clicks.click(Clicks.button(game.getPopups().loginDialog, GameUtil.getText("text_exit")));
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.button(game.getPopups().alertDialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
    }

    /** Plays while the player keeps tapping the field (the hero shoots), until the battle ends or the seconds pass. */
    public static void fight(GameApp game, float seconds) {
        BattleState battle = battle();
        // The loop runs at 30 frames per second and stops early once the battle is finished.
        for (int frame = 0; frame < 30 * seconds && !battle.finished; frame++) {
            // One tap every 6 frames is 5 taps a second.
            if (frame % 6 == 0) {
                InputController input = game.getGameScreen().engine.getSystem(InputController.class);
                // A tap is touchDown then touchUp at the same field point, pointer 0.
                input.touchDown(900, 360, 0, 0);
                input.touchUp(900, 360, 0, 0);
            }
            GameHarness.play(game, 1 / 30f);
        }
    }
}
