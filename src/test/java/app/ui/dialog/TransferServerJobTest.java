package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BonusResolver;
import app.artifact.PlayerData;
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

    /** The clear-save command restarts the game on a new save; the land buff and the autosave go by it. */
    @Test
    void theClearSaveCommandRestartsOnANewSave() {
        GameApp game = GameHarness.startGame();
        PlayerData old = game.getProfile().playerData;
        old.landEnergy.land1.setValue(1);
        old.landEnergy.energy1.setValue(game.getProfile().landEnergies.first.capacity[1].getValue());
        BonusResolver bonus = ServiceLocator.get().getInstance(BonusResolver.class);
        bonus.recalculate();
        assertTrue(bonus.heroDmgBonus > 0);

        game.getPopups().showVip(false);
        game.getPopups().vipDialog.feedbackArea.setText("#52037");
        Clicks.click(game.getPopups().vipDialog.sendButton);
        GameHarness.runPosted();
        assertEquals(0, game.getProfile().playerData.landEnergy.land1.getValue());
        bonus.recalculate();
        assertEquals(0, bonus.heroDmgBonus);
        GameHarness.play(game, 31);
        assertEquals(0, new PlayerProfile().playerData.landEnergy.land1.getValue());
    }
}
