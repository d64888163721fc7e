package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.assets.PlayerProfile;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.ServerClient;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/** The server announces a forced update (instruction newVersionAvailable): the player cannot get past it. */
class UpdateServerJobTest {

    @Test
    void aForcedUpdateCannotBeDismissed() {
        GameServer server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        try {
            GameApp game = GameHarness.startGame();
            server.queueInstruction(PlayerProfile.getDeviceId(), "newVersionAvailable",
                    "http://www.studio.example/download", "4.7.0", 1, 3);
            boolean[] answered = {false};
            new ServerClient().connectServer(new ActionParams(16), false, new ServerClient.ConnectCallback() {
                public void onSuccess(ActivityRecord record) { answered[0] = true; }

                public void onFailure(ActivityRecord record) { answered[0] = true; }
            });
            StandIn.await(() -> game.getPopups().errorDialog != null && game.getPopups().errorDialog.hasParent());
            VersionUpdateDialog dialog = game.getPopups().errorDialog;
            assertEquals(GameUtil.localizeFormat("tip_new_version_force", "4.7.0"), dialog.messageLabel6.getText().toString());

            Clicks.click(Clicks.button(dialog, GameUtil.localize("text_confirm")));
            dialog.act(1f);
            assertTrue(dialog.hasParent() && answered[0]);
        } finally {
            StandIn.stop(server);
        }
    }
}
