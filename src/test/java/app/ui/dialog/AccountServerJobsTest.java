package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.FontAssets;
import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * The account jobs as the player does them on home, through the game's own widgets and dialogs
 * and their reply handlers, each on a new game and a new stand-in server: the real-name check
 * (refused), hero name and security code, feedback, the transfer code, and the recovery by name
 * and security code.
 */
class AccountServerJobsTest extends OnlineGame {

    /** The player taps the avatar on home; with no name yet, the hero-name dialog asks for one. */
    static void nameTheHero(GameApp game, String name) {
        // With no name yet, the avatar opens the hero-name dialog instead of the menu.
        Clicks.click(game.getScreen().getBoard().playerInfo);
        HeroNameDialog names = game.getPopups().heroNameDialog;
        names.nameField.setText(name);
        Clicks.click(names.confirmButton);
        // The security code arrives only with the server's reply to the name, so waiting for it
        // waits for that reply.
        StandIn.await(() -> game.getProfile().playerData.safeCode != null);
    }

    /** The button of home's bottom bar that shows the icon (ic_setting, ic_feedback). */
    static Button homeButton(GameApp game, String icon) {
        // Compared by identity, so a button matches only if its style holds the very drawable the
        // skin returns for the icon name.
        Drawable up = ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable(icon);
        return Clicks.find(game.getScreen().getBoard(), Button.class, button -> button.getStyle().up == up);
    }

    /** The feedback icon on home, the text, send. */
    static void sendFeedback(GameApp game, String text) {
        Clicks.click(homeButton(game, "ic_feedback"));
        FeedbackDialog dialog = game.getPopups().feedbackDialog;
        dialog.feedbackArea.setText(text);
        Clicks.click(dialog.sendButton);
    }

    @Test
    void theRealNameCheckIsRefusedAndStaysInForce() {
        GameApp game = startOnline();
        // home asks a player without a verified real name for one
        RealNameDialog dialog = game.getPopups().realNameDialog;
        assertTrue(dialog != null && dialog.hasParent());
        dialog.nameField.setText("张三");
        dialog.idField.setText("11010519491231002X");
        dialog.agreeCheckbox.setChecked(true);
        dialog.act(5f);
        Clicks.click(dialog.confirmButton);

        // Refused: no real name is stored and the dialog stays up, so the check stays in force.
        StandIn.await(() -> Tips.shown(game).contains("实名认证失败."));
        assertNull(game.getProfile().realName);
        assertTrue(dialog.hasParent());
    }

    @Test
    void aHeroNameBringsASecurityCodeThePlayerCanChangeOnce() {
        GameApp game = startOnline();
        // the operator's notice comes with the name's reply, which is the name's reply all the same
        server.queueInstruction(PlayerProfile.getDeviceId(), "showToast", "Welcome, hero", null, 0, 0);
        nameTheHero(game, "Aria");
        assertTrue(Tips.shown(game).contains("Welcome, hero"));
        // The reply that carries the notice must still be handled as the name's reply, so no
        // network-exception tip appears.
        assertTrue(Tips.shown(game).stream().noneMatch(tip -> tip.startsWith(GameUtil.formatText("tip_network_exception", ""))));
        PlayerProfile profile = game.getProfile();
        assertEquals("Aria", profile.playerData.heroName);
        // The server's code is six characters of lowercase letters and digits.
        assertTrue(profile.playerData.safeCode.matches("[0-9a-z]{6}"));

        // Settings, security code: the code is shown, then changed
        Clicks.click(homeButton(game, "ic_setting"));
        Clicks.click(Clicks.button(game.getPopups().settingsDialog, GameUtil.getText("text_security_code")));
        Clicks.click(game.getPopups().securityCodeDialog2.modifyButton);
        SecurityCodeDialog codes = game.getPopups().securityCodeDialog;
        codes.codeField.setText("k7m2p9");
        Clicks.click(codes.confirmButton);
        // The lock is set once the change is accepted; after it the code cannot be changed again.
        StandIn.await(() -> profile.playerData.safeCodeLocked);
        assertEquals("k7m2p9", profile.playerData.safeCode);
    }

    @Test
    void feedbackReachesTheServer() {
        GameApp game = startOnline();
        sendFeedback(game, "The third boss is too strong");

        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_feedback_success")));
        // The server stores each feedback as an array whose index 3 is the text.
        assertEquals("The third boss is too strong", server.getFeedback().get(0)[3]);
    }

    /** The operator answers the player's feedback with the show_transfer command. */
    @Test
    void aTransferCodeIsGivenQueriedAndCancelled() {
        GameApp game = startOnline();
        nameTheHero(game, "Aria");
        PlayerProfile profile = game.getProfile();
        // The command waits on the server until the player's next feedback, which it answers.
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "show_transfer", 0);
        sendFeedback(game, "I have a new phone");
        StandIn.await(() -> game.getPopups().transferDialog != null && game.getPopups().transferDialog.hasParent());

        TransferDialog dialog = game.getPopups().transferDialog;
        Clicks.click(dialog.getCodeButton);
        // Asking for a code needs the alert's confirmation before the request goes out.
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        StandIn.await(() -> profile.transferCode != null);
        assertTrue(dialog.codeTable.isVisible());

        Clicks.click(dialog.confirmButton);
        // The confirm tip quotes the code the server handed out.
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.format("tip_transfer_data_doing", profile.transferCode)));

        Clicks.click(dialog.cancelButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        // Cancelling needs the alert's confirmation too; then the code is gone and the request
        // view shows again.
        StandIn.await(() -> profile.transferCode == null);
        assertTrue(dialog.requestTable.isVisible());
    }

    /** A new device has no hero: Settings, security code asks for the name and code of the saved one. */
    @Test
    void theSaveComesBackByNameAndSecurityCode() {
        GameApp old = startOnline();
        nameTheHero(old, "Aria");
        String code = old.getProfile().playerData.safeCode;
        String oldDevice = PlayerProfile.getDeviceId();

        // The second game runs under a new device id, so it has no hero of its own.
        GameApp game = GameHarness.startGame();
        assertNotEquals(oldDevice, PlayerProfile.getDeviceId());
        Clicks.click(homeButton(game, "ic_setting"));
        Clicks.click(Clicks.button(game.getPopups().settingsDialog, GameUtil.getText("text_security_code")));
        SafeCodeLoginPanel login = game.getPopups().safeCodeLoginPanel;
        assertTrue(login.hasParent());
        login.nameField.setText("Aria");
        // A wrong code for the name is refused with the name-error tip.
        login.codeField.setText("wrong1");
        Clicks.click(login.confirmButton);
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_safe_code_name_error")));

        login.codeField.setText(code);
        Clicks.click(login.confirmButton);
        StandIn.await(() -> game.getPopups().restoreSaveDialog2 != null && game.getPopups().restoreSaveDialog2.hasParent());
        Clicks.click(game.getPopups().restoreSaveDialog2.restoreButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        // the server's copy becomes the save and the game closes to load it
        StandIn.await(() -> GamePrefs.getTc() == 1);

        PlayerProfile loaded = GameHarness.rebootGame().getProfile();
        assertEquals("Aria", loaded.playerData.heroName);
        assertEquals(code, loaded.playerData.safeCode);
        // Restoring the server's copy counts as one transfer.
        assertEquals(1, loaded.transferCount);
    }
}
