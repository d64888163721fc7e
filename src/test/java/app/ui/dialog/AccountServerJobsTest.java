package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * The account jobs as the player does them on home, through the game's own dialogs and their
 * reply handlers, against the stand-in server: the real-name check (refused), hero name and
 * security code, feedback, the transfer code, and the recovery by name and security code.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountServerJobsTest {
    static GameServer server;
    static GameApp game;
    static PlayerProfile profile;

    @BeforeAll
    static void start() {
        server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        game = GameHarness.startGame();
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    @Test
    @Order(1)
    void theRealNameCheckIsRefusedAndStaysInForce() {
        // home asks a player without a verified real name for one
        RealNameDialog dialog = game.getPopups().taskDialog;
        assertTrue(dialog != null && dialog.hasParent());
        dialog.nameField.setText("张三");
        dialog.idField.setText("11010519491231002X");
        dialog.agreeCheckbox.setChecked(true);
        dialog.act(5f);
        Clicks.click(dialog.confirmButton);

        StandIn.await(() -> Tips.shown(game).contains("实名认证失败."));
        assertNull(profile.realName);
        assertTrue(dialog.hasParent());
    }

    @Test
    @Order(2)
    void aHeroNameBringsASecurityCodeThePlayerCanChangeOnce() {
        HeroNameDialog names = game.getPopups().showAchievement();
        names.nameField.setText("Aria");
        Clicks.click(names.confirmButton);
        StandIn.await(() -> profile.playerData.safeCode != null);
        assertEquals("Aria", profile.playerData.heroName);
        assertTrue(profile.playerData.safeCode.matches("[0-9a-z]{6}"));

        // Settings, security code: the code is shown, then changed
        SettingsDialog settings = game.getPopups().showMission();
        Clicks.click(Clicks.button(settings, GameUtil.getText("text_security_code")));
        Clicks.click(game.getPopups().settingDialog.modifyButton);
        SecurityCodeDialog codes = game.getPopups().noticeDialog;
        codes.codeField.setText("k7m2p9");
        Clicks.click(codes.confirmButton);
        StandIn.await(() -> profile.playerData.safeCodeLocked);
        assertEquals("k7m2p9", profile.playerData.safeCode);
    }

    @Test
    @Order(3)
    void feedbackReachesTheServer() {
        game.getPopups().showVip(false);
        FeedbackDialog dialog = game.getPopups().vipDialog;
        dialog.feedbackArea.setText("The third boss is too strong");
        Clicks.click(dialog.sendButton);

        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_feedback_success")));
        assertEquals("The third boss is too strong", server.getFeedback().get(0)[3]);
        assertEquals("Aria", server.getFeedback().get(0)[1]);
    }

    @Test
    @Order(4)
    void aTransferCodeIsGivenQueriedAndCancelled() {
        game.getPopups().showFriend();
        TransferDialog dialog = game.getPopups().friendDialog;
        Clicks.click(dialog.getCodeButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        StandIn.await(() -> profile.transferCode != null);
        assertTrue(dialog.codeTable.isVisible());

        Clicks.click(dialog.confirmButton);
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.format("tip_transfer_data_doing", profile.transferCode)));

        Clicks.click(dialog.cancelButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        StandIn.await(() -> profile.transferCode == null);
        assertTrue(dialog.requestTable.isVisible());
    }

    @Test
    @Order(5)
    void theSaveComesBackByNameAndSecurityCode() {
        game.getPopups().showUpgrade();
        SafeCodeLoginPanel login = game.getPopups().upgradeDialog;
        login.nameField.setText("Aria");
        login.codeField.setText("wrong1");
        Clicks.click(login.confirmButton);
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_safe_code_name_error")));

        login.codeField.setText("k7m2p9");
        Clicks.click(login.confirmButton);
        StandIn.await(() -> game.getPopups().jsonDetailDialog != null && game.getPopups().jsonDetailDialog.hasParent());
        RestoreSaveDialog2 restore = game.getPopups().jsonDetailDialog;
        Preferences save = Gdx.app.getPreferences("dragon_profile.dat");
        save.putString("profile", "").flush();
        Clicks.click(restore.restoreButton);
        Clicks.click(game.getPopups().alertDialog.getOkButton());

        // the server's copy becomes the save and the game closes to load it
        StandIn.await(() -> !save.getString("profile", "").isEmpty());
        assertEquals(1, GamePrefs.getTc());
        assertEquals("Aria", new PlayerProfile().playerData.heroName);
    }
}
