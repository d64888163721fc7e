package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.sun.net.httpserver.HttpServer;
import game.main.GameApp;
import game.skill.GameUtil;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

/**
 * The server's notices, each sent by the operator (queueInstruction) with the device's next
 * reply: a forced update (newVersionAvailable) the player cannot get past, or the package to
 * download in the game; the data sync wait (syncGameData); the wait for a server script (runDX);
 * void game data (clearData), whose save the next start no longer has; a banned app running
 * (collectEnv, checked again by checkServerPlugin, the list dropped by clearServerPlugin).
 */
class UpdateServerJobTest {
    static GameServer server;
    static GameApp game;
    static PopupManager popups;

    @BeforeAll
    static void start() {
        server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        game = GameHarness.startGame();
        popups = game.getPopups();
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    /** The operator's instruction, which comes with the device's next reply (here a feedback's). */
    static void send(String instruction, String paramStr1, String paramStr2, String paramStr3, int paramInt1, int paramInt2) {
        server.queueInstruction(PlayerProfile.getDeviceId(), instruction, paramStr1, paramStr2, paramStr3, paramInt1, paramInt2);
        Home.nextReply(game);
    }

    @Test
    void aForcedUpdateCannotBeDismissed() {
        send("newVersionAvailable", "http://www.studio.example/download", "4.7.0", null, 1, 3);
        StandIn.await(() -> popups.versionUpdateDialog != null && popups.versionUpdateDialog.hasParent());
        VersionUpdateDialog dialog = popups.versionUpdateDialog;
        assertEquals(GameUtil.localizeFormat("tip_new_version_force", "4.7.0"), dialog.messageLabel6.getText().toString());

        Clicks.click(Clicks.button(dialog, GameUtil.localize("text_confirm")));
        dialog.act(1f);
        assertTrue(dialog.hasParent());
        dialog.remove();
    }

    @Test
    void anUpdateWithItsPackageIsDownloadedInTheGame() {
        send("newVersionAvailable", "http://www.studio.example/download", "4.7.0", "{\"action\":1,\"forceUpdate\":false,"
                + "\"versionName\":\"4.7.0\",\"versionCode\":408,\"fileSize\":2048,\"md5\":\"0123\",\"url\":\"http://www.studio.example/x.apk\"}", 0, 1);
        StandIn.await(() -> popups.appUpdateDialog != null && popups.appUpdateDialog.hasParent());
        AppUpdateDialog dialog = popups.appUpdateDialog;
        assertEquals(GameUtil.format("tip_new_version", "4.7.0"), dialog.versionLabel.getText().toString());
        assertEquals(GameUtil.getText("text_start_download"), dialog.actionButton.getText().toString());
        dialog.remove();
    }

    /** A forced update's download, stopped, starts again at the next tap. */
    @Test
    void aStoppedForcedDownloadCanBeStartedAgain() {
        send("newVersionAvailable", "http://www.studio.example/download", "4.7.0", "{\"action\":1,\"forceUpdate\":true,"
                + "\"versionName\":\"4.7.0\",\"versionCode\":409,\"fileSize\":2048,\"md5\":\"0123\",\"url\":\"http://127.0.0.1:9/x.apk\"}", 1, 1);
        StandIn.await(() -> popups.appUpdateDialog != null && popups.appUpdateDialog.hasParent());
        AppUpdateDialog dialog = popups.appUpdateDialog;
        Clicks.click(dialog.actionButton);
        Clicks.click(dialog.actionButton);
        Clicks.click(Clicks.button(popups.alertDialog, GameUtil.getText("text_confirm")));
        assertEquals(GameUtil.getText("text_start_download"), dialog.actionButton.getText().toString());
        Clicks.click(dialog.actionButton);
        assertEquals(GameUtil.getText("text_stop"), dialog.actionButton.getText().toString());
        dialog.remove();
    }

    /**
     * The package from a host that sends it chunked, with no Content-Length: the download runs to
     * its end by the update info's size and offers the install.
     */
    @Test
    void aPackageSentWithoutItsLengthIsDownloaded() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/x.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[2048]);
            }
        });
        host.start();
        FileHandle file = Gdx.files.external("lzqy_4.7.0_410.apk");
        try {
            send("newVersionAvailable", "http://www.studio.example/download", "4.7.0", "{\"action\":1,\"forceUpdate\":false,"
                    + "\"versionName\":\"4.7.0\",\"versionCode\":410,\"fileSize\":2048,\"md5\":\"0123\",\"url\":\"http://127.0.0.1:"
                    + host.getAddress().getPort() + "/x.apk\"}", 0, 1);
            StandIn.await(() -> popups.appUpdateDialog != null && popups.appUpdateDialog.hasParent());
            AppUpdateDialog dialog = popups.appUpdateDialog;
            Clicks.click(dialog.actionButton);
            StandIn.await(() -> dialog.downloadFinished);
            assertFalse(dialog.downloading);
            assertEquals(GameUtil.getText("text_tap_install"), dialog.actionButton.getText().toString());
            assertEquals(2048, file.length());
            dialog.remove();
        } finally {
            host.stop(0);
            file.delete();
        }
    }

    @Test
    void aDataSyncWaitsUntilTheSaveNeedsNoSync() {
        send("syncGameData", null, null, null, 0, 0);
        StandIn.await(() -> popups.syncWaitDialog != null && popups.syncWaitDialog.hasParent());
        SyncWaitDialog dialog = popups.syncWaitDialog;
        assertTrue(game.getStage() == game.getScreen());
        // a new save is within the sync interval: the wait ends at its next check
        GameHarness.play(game, 1);
        assertFalse(dialog.hasParent());
    }

    @Test
    void theWaitForAServerScriptCannotBeClosed() {
        send("runDX", null, null, null, 0, 0);
        StandIn.await(() -> popups.waitingPanel != null && popups.waitingPanel.hasParent());
        WaitingPanel panel = popups.waitingPanel;
        GameHarness.play(game, 1);
        assertTrue(panel.hasParent());
        panel.remove();
    }

    @Test
    void voidGameDataEndsTheGameAndItsSave() {
        Home.name(game);
        send("clearData", null, null, null, 0, 0);
        StandIn.await(() -> Clicks.find(game.getStage().getRoot(), ExpireDialog.class, shown -> true) != null);
        ExpireDialog dialog = Clicks.find(game.getStage().getRoot(), ExpireDialog.class, shown -> true);
        assertNotNull(Clicks.find(dialog, Label.class,
                label -> GameUtil.getText("tip_game_data_expire").contentEquals(label.getText())));
        Clicks.click(dialog.getOkButton());
        boolean newSave = GameHarness.rebootGame().getProfile().playerData.isHeroNameEmpty();
        game = GameHarness.startGame(); // the other tests' game
        popups = game.getPopups();
        assertTrue(newSave, "the next start has a new save: no hero name");
    }

    @Test
    void aBannedAppRunningStopsTheGame() {
        // no app of the ban list runs here: nothing is shown
        send("collectEnv", "no-such-app", null, null, 0, 0);
        assertTrue(popups.exitAppDialog == null || !popups.exitAppDialog.hasParent());

        // this test runs in java, which the server now bans too
        send("collectEnv", "java", null, null, 0, 0);
        StandIn.await(() -> popups.exitAppDialog != null && popups.exitAppDialog.hasParent());
        assertTrue(GamePrefs.getObApps().contains("no-such-app") && GamePrefs.getObApps().contains("java"));
        ExitAppDialog dialog = popups.exitAppDialog;
        assertNotNull(Clicks.find(dialog, Label.class,
                label -> GameUtil.getText("tip_illegal_app_running").contentEquals(label.getText())));
        dialog.remove();

        // checkServerPlugin checks again against the list kept; clearServerPlugin drops the list
        send("checkServerPlugin", null, null, null, 0, 0);
        StandIn.await(() -> dialog.hasParent());
        dialog.remove();
        server.queueInstruction(PlayerProfile.getDeviceId(), "clearServerPlugin", null, null, 0, 0);
        send("checkServerPlugin", null, null, null, 0, 0);
        StandIn.await(() -> GamePrefs.getObApps() == null);
        assertFalse(dialog.hasParent());
    }
}
