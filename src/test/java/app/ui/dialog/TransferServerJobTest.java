package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.PlayerProfile;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * A save comes back in place of this one and stays for the next start: a transfer code from
 * another device (the feedback answer, type 6), the server's replaceSavefile instruction, and the
 * legacy save kept before the courage wand's new run (feedback text #52037).
 */
class TransferServerJobTest extends OnlineGame {

    /** The first device asks for a code (the operator answers its feedback with show_transfer). */
    @Test
    void aTransferCodeMovesTheSaveToAnotherDevice() {
        // The hero is named first, as a code is given only to a named hero.
        GameApp first = startOnline();
        AccountServerJobsTest.nameTheHero(first, "Aria");
        String firstDevice = PlayerProfile.getDeviceId();
        // Queued before the feedback, since the command comes with the reply to it.
        server.queueFeedbackCommand(firstDevice, "show_transfer", 0);
        AccountServerJobsTest.sendFeedback(first, "I have a new phone");
        StandIn.await(() -> first.getPopups().transferDialog != null && first.getPopups().transferDialog.hasParent());
        Clicks.click(first.getPopups().transferDialog.getCodeButton);
        Clicks.click(first.getPopups().alertDialog.getOkButton());
        StandIn.await(() -> first.getProfile().transferCode != null);
        String code = first.getProfile().transferCode;

        // The first device's prefs are kept so it can be started again later.
        String firstPrefs = GameHarness.device();
        first.pause(); // the first device's game goes to the background, as its backend saves it
        GameApp second = GameHarness.startGame();
        // The second start has another device id, so only the code links the two saves.
        assertNotEquals(firstDevice, PlayerProfile.getDeviceId());
        AccountServerJobsTest.sendFeedback(second, code);
        StandIn.await(() -> second.getPopups().restoreSaveDialog3 != null && second.getPopups().restoreSaveDialog3.hasParent());
        Clicks.click(second.getPopups().restoreSaveDialog3.restoreButton);
        Clicks.click(second.getPopups().alertDialog.getOkButton());
        // Runs the posted work so the restore has finished before the reboot.
        GameHarness.runPosted();

        assertEquals("Aria", GameHarness.rebootGame().getProfile().playerData.heroName);

        // the old device asks after its code, taken over now: its save is cleared and the game ends
        GameApp again = GameHarness.rebootGame(firstPrefs);
        // Waits for a screen before sending feedback from the rebooted old device.
        GameHarness.playUntil(again, () -> again.getScreen() != null);
        server.queueFeedbackCommand(firstDevice, "show_transfer", 0);
        AccountServerJobsTest.sendFeedback(again, "Is my hero there?");
        StandIn.await(() -> again.getPopups().transferDialog != null && again.getPopups().transferDialog.hasParent());
        Clicks.click(again.getPopups().transferDialog.confirmButton);
        StandIn.await(() -> again.getPopups().confirmDialog2 != null && again.getPopups().confirmDialog2.hasParent());
        Clicks.click(again.getPopups().confirmDialog2.getOkButton());
        // Rebooting as the old device again shows its save cleared: no hero name.
        assertTrue(GameHarness.rebootGame(firstPrefs).getProfile().playerData.isHeroNameEmpty());
    }

    /** Asked without a hero name, the dialog tips to set one; named, its button then gets the code. */
    @Test
    void aCodeIsGotOnceTheHeroIsNamed() {
        GameApp game = startOnline();
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "show_transfer", 0);
        AccountServerJobsTest.sendFeedback(game, "I have a new phone");
        StandIn.await(() -> game.getPopups().transferDialog != null && game.getPopups().transferDialog.hasParent());
        TransferDialog dialog = game.getPopups().transferDialog;
        Clicks.click(dialog.getCodeButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        // Unnamed, the OK brings the tip and no code.
        assertTrue(Tips.shown(game).contains(GameUtil.localize("tip_cannot_transfer_data1")));
        // Closed, with time played, so the same dialog can be shown again below.
        Clicks.click(dialog.closeButton);
        GameHarness.play(game, 1);

        AccountServerJobsTest.nameTheHero(game, "Aria");
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "show_transfer", 0);
        AccountServerJobsTest.sendFeedback(game, "I have a new phone");
        // The dialog instance is reused for the second request.
        StandIn.await(() -> dialog.hasParent());
        Clicks.click(dialog.getCodeButton);
        assertTrue(game.getPopups().alertDialog.hasParent(), "the button asks again");
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        StandIn.await(() -> game.getProfile().transferCode != null);
    }

    /**
     * The operator pushes the save of the player's old device; it comes with the reply to the
     * player's feedback, which still thanks for it.
     */
    @Test
    void theServersSaveReplacesThisOne() {
        GameApp old = startOnline();
        AccountServerJobsTest.nameTheHero(old, "Aria");
        // The old game's save as JSON, pushed as the new device's replacement.
        String pushed = old.getProfile().toJson();

        GameApp game = GameHarness.startGame();
        server.queueInstruction(PlayerProfile.getDeviceId(), "replaceSavefile", pushed, null, 0, 0);
        AccountServerJobsTest.sendFeedback(game, "My hero is gone");
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_feedback_success")));
        // The feedback still reaches the server; index 3 holds its text.
        assertEquals("My hero is gone", server.getFeedback().get(0)[3]);

        assertEquals("Aria", GameHarness.rebootGame().getProfile().playerData.heroName);
    }

    /**
     * The courage wand's new run keeps the save before it (old_data); the feedback text #52037
     * shows it and restores it. The new run starts through the game's own call
     * (PlayerData.resetEndless), which the promotion effect makes (OverlayManager.showToast);
     * nothing in the game shows that effect, so the test makes the call.
     */
    @Test
    void theSaveBeforeTheCourageWandComesBack() {
        GameApp game = startOnline();
        AccountServerJobsTest.sendFeedback(game, "#52037");
        GameHarness.runPosted();
        // Before any new run there is no kept save, so the feedback text shows no restore dialog.
        assertNull(game.getPopups().restoreSaveDialog);

        assertTrue(game.getProfile().playerData.resetEndless());
        assertTrue(game.getProfile().playerData.courageWand);
        AccountServerJobsTest.sendFeedback(game, "#52037");
        GameHarness.play(game, 1);
        RestoreSaveDialog dialog = game.getPopups().restoreSaveDialog;
        assertTrue(dialog.hasParent());
        Clicks.click(dialog.restoreButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertFalse(game.getProfile().playerData.courageWand);
        GameHarness.play(game, 1);

        assertFalse(GameHarness.rebootGame().getProfile().playerData.courageWand);
    }
}
