package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.assets.PlayerProfile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import di.ServiceLocator;
import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/**
 * A save moves to another device: the first device asks for a transfer code, the second sends
 * the code as feedback (type 6 comes back with the save) and restores it.
 */
class TransferServerJobTest {

    @Test
    void aTransferCodeMovesTheSaveToAnotherDevice() {
        GameServer server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        try {
            GameApp first = GameHarness.startGame();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            profile.playerData.heroName = "Aria";
            String firstDevice = PlayerProfile.getDeviceId();
            first.getPopups().showFriend();
            Clicks.click(first.getPopups().friendDialog.getCodeButton);
            Clicks.click(first.getPopups().alertDialog.getOkButton());
            StandIn.await(() -> profile.transferCode != null);
            String code = profile.transferCode;

            GameApp second = GameHarness.startGame();
            assertNotEquals(firstDevice, PlayerProfile.getDeviceId());
            second.getPopups().showVip(false);
            FeedbackDialog feedback = second.getPopups().vipDialog;
            feedback.feedbackArea.setText(code);
            Clicks.click(feedback.sendButton);
            StandIn.await(() -> second.getPopups().jsonPopup != null && second.getPopups().jsonPopup.hasParent());

            Preferences save = Gdx.app.getPreferences("dragon_profile.dat");
            save.putString("profile", "").flush();
            Clicks.click(second.getPopups().jsonPopup.restoreButton);
            Clicks.click(second.getPopups().alertDialog.getOkButton());
            StandIn.await(() -> !save.getString("profile", "").isEmpty());
            assertEquals("Aria", new PlayerProfile().playerData.heroName);
        } finally {
            StandIn.stop(server);
        }
    }
}
