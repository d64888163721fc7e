package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BonusResolver;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PopupManager;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;
import testsupport.StandIn;
import ui.touch.PressableButton;

/** The land energy buffs, the invite and the share offer and the rate reward. */
class PopupJobsTest {

    /**
     * In battle the speed-up, once its free trial was tried, opens the land buffs; the normal
     * land levels up for diamonds, and its energy, filled for pink diamonds, lights its first buff.
     */
    @Test
    void theNormalLandLevelsUpAndItsEnergyLightsABuff() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getProfile().playerData;
        // long play's currencies through the game's own calls: achievement diamonds (TapMasterPanel)
        // and the pink diamonds foreign-land stages drop (RewardAction)
        data.addDiamondSrc(200, 2);
        data.addPinkDiamond(game.getProfile().landEnergies.first.fillCost[1].getValue(), 1);
        int diamonds = data.getDiamond();
        Battles.tapStage(game, 1, 1);
        GameHarness.play(game, 0.2f);
        PressableButton speedUp = Clicks.find(game.getHud().getStatusPanel(), PressableButton.class, b -> true);
        Clicks.click(speedUp);
        GameHarness.play(game, 0.5f);
        Clicks.click(game.getPopups().alertDialog.getOkButton()); // the free trial
        GameHarness.play(game, 0.5f);
        Clicks.click(speedUp); // the trial ends; the speed-up now opens the land buffs
        BattleBuffPanel panel = game.getPopups().battleBuffPanel;
        assertTrue(panel.hasParent());
        GameHarness.play(game, 1);

        Clicks.click(panel.tree.heroBar);
        Clicks.click(panel.landInfo.levelUpButton);
        assertEquals(1, data.landEnergy.land1.getValue());
        assertEquals(diamonds - 100, data.getDiamond());

        BonusResolver bonus = ServiceLocator.get().getInstance(BonusResolver.class);
        bonus.recalculate();
        assertEquals(0, bonus.heroDmgBonus);
        Clicks.click(panel.tree.normalButton); // fill the normal land's energy
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(game.getProfile().landEnergies.first.capacity[1].getValue(), data.landEnergy.energy1.getValue());
        bonus.recalculate();
        assertTrue(bonus.heroDmgBonus > 0);
    }

    /**
     * On a share-reward day (the server's config, read at the login) the settings' invite shows
     * the invite page's QR code.
     */
    @Test
    void theInviteShowsTheInvitePagesQrCode() throws Exception {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        server.setConfig("{\"todayShareReward\":true}");
        try {
            GameApp game = StandIn.firstStart();
            Clicks.click(AccountServerJobsTest.homeButton(game, "ic_setting"));
            SettingsDialog settings = game.getPopups().settingsDialog;
            GameHarness.play(game, 1);
            Clicks.click(Clicks.button(settings, GameUtil.getText("text_invite_friends")));
            GameHarness.play(game, 1);
            InviteDialog invite = game.getPopups().inviteDialog;
            assertTrue(invite.hasParent());

            Image code = Clicks.find(invite, Image.class, image -> image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().getTextureData()
                    instanceof PixmapTextureData);
            Pixmap pixmap = ((TextureRegionDrawable) code.getDrawable()).getRegion().getTexture().getTextureData()
                    .consumePixmap();
            int[] argb = new int[pixmap.getWidth() * pixmap.getHeight()];
            for (int y = 0; y < pixmap.getHeight(); y++) {
                for (int x = 0; x < pixmap.getWidth(); x++) {
                    int rgba = pixmap.getPixel(x, y);
                    argb[y * pixmap.getWidth() + x] = (rgba >>> 8) | (rgba << 24);
                }
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(pixmap.getWidth(), pixmap.getHeight(), argb)));
            assertEquals("http://fx.example/ms/lzqy.shtml", new QRCodeReader().decode(bitmap).getText());
        } finally {
            StandIn.stop(server);
        }
    }

    /**
     * On a share-reward day, home's coin "+" offers coins for diamonds; a player without the
     * diamonds is offered the share for 100 diamonds instead, on the same dialog, which stays; its
     * OK goes to the platform's share.
     */
    @Test
    void tooFewDiamondsForCoinsOnAShareDayOfferTheShare() {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        server.setConfig("{\"todayShareReward\":true}");
        try {
            GameApp game = StandIn.firstStart();
            PlayerData data = game.getProfile().playerData;
            long money = data.getMoney();
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            Clicks.click(Clicks.find(game.getScreen().getBoard(), Image.class, add -> add.getDrawable() == skin.getDrawable("ic_btn_add")
                    && ((Image) add.getParent().getChildren().first()).getDrawable() == skin.getDrawable("coin")));
            ConfirmDialog alert = game.getPopups().alertDialog;
            assertTrue(data.getDiamond() < 100, "a new player has too few for the coins");
            Clicks.click(alert.getOkButton());
            GameHarness.play(game, 1);
            assertEquals(money, data.getMoney());
            assertTrue(alert.hasParent());
            assertEquals(GameUtil.getText("tip_share_get_100_diamonds"), alert.messageLabel2.getText().toString());

            List<String> logged = new ArrayList<>(); // what the desktop's platform stand-in does
            ApplicationLogger logger = Gdx.app.getApplicationLogger();
            Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    logged.add(message);
                }
            });
            Clicks.click(alert.getOkButton());
            Gdx.app.setApplicationLogger(logger);
            assertTrue(logged.contains("no share sheet on the desktop"));
            GameHarness.play(game, 1);
            assertFalse(alert.hasParent());
        } finally {
            StandIn.stop(server);
        }
    }

    /** Rating from the settings pays 20 diamonds and 5 park fragments once. */
    @Test
    void ratingPaysItsRewardOnce() {
        GameApp game = GameHarness.startGame();
        PlayerData data = game.getProfile().playerData;
        int diamonds = data.getDiamond();
        int fragments = data.getItemCount(5002);
        Clicks.click(AccountServerJobsTest.homeButton(game, "ic_setting"));
        SettingsDialog settings = game.getPopups().settingsDialog;
        GameHarness.play(game, 1);
        Clicks.click(Clicks.button(settings, GameUtil.getText("text_rateme")));
        GameHarness.play(game, 1);
        PopupManager popups = game.getPopups();
        RateRewardDialog rate = popups.rateRewardDialog;
        assertTrue(rate.hasParent());

        // the first tap opens the store page; the claim unlocks a moment later
        Clicks.click(Clicks.button(rate, GameUtil.localize("text_rateme")));
        GameHarness.play(game, 2);
        Clicks.click(Clicks.button(rate, GameUtil.localize("text_claim")));
        GameHarness.play(game, 1);
        assertTrue(data.rated5);
        assertEquals(diamonds + 20, data.getDiamond());
        assertEquals(fragments + 5, data.getItemCount(5002));

        // once rated, the button only opens the store page
        Clicks.click(Clicks.button(settings, GameUtil.getText("text_rateme")));
        GameHarness.play(game, 1);
        assertFalse(rate.hasParent());
        assertEquals(diamonds + 20, data.getDiamond());
    }

    /**
     * On a low performance device (GameConfig.lowPerformance, a channel's setting) the battle
     * pause's rate button reads "gamepad op" and opens the gamepad screen, as the settings' does.
     */
    @Test
    void theBattlePausesGamepadButtonOpensTheGamepadScreen() {
        GameConfig.lowPerformance = true;
        try {
            GameApp game = GameHarness.startGame();
            Battles.tapStage(game, 1, 1);
            GameHarness.play(game, 1);
            Battles.pause(game);
            Clicks.click(Clicks.button(game.getPopups().loginDialog, GameUtil.getText("tip_gamepad_op")));
            GameHarness.play(game, 0.5f);
            assertTrue(game.getOverlay().flashActor != null && game.getOverlay().flashActor.hasParent());
        } finally {
            GameConfig.lowPerformance = false;
        }
    }
}
