package game.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.GamePrefs;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.network.ServerHost;
import app.util.ServerTimeSync;
import app.screens.CreditsScreen;
import app.ui.dialog.OfflineRewardDialog;
import app.ui.dialog.SettingsDialog;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.ServiceLocator;
import game.skill.GameUtil;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;
import testsupport.Tips;

/** The start, quitting, settings, the language, the credits and the offline earnings on the next start and after a resume. */
class BootJobsTest {

    /** Health notice, splash and loading lead to the terms; declining only alerts, agreeing goes home. */
    @Test
    void firstStartAsksForTheTermsThenGoesHome() {
        // bootGame starts at the credits stage, and there is no home screen until the terms are
        // agreed.
        GameApp game = GameHarness.bootGame();
        assertTrue(game.getStage() instanceof CreditsScreen);
        PopupManager popups = game.getPopups();
        GameHarness.playUntil(game, () -> popups.agreementScreen != null);
        assertTrue(popups.agreementScreen.hasParent());
        assertNull(game.getScreen());

        // Declining only raises the alert; after confirming it, the terms return with nothing
        // saved.
        Clicks.click(Clicks.button(popups.agreementScreen, "不同意"));
        GameHarness.play(game, 1);
        assertTrue(popups.alertDialog.hasParent());
        Clicks.click(Clicks.button(popups.alertDialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
        assertTrue(popups.agreementScreen.hasParent());
        assertFalse(GamePrefs.isPrivacyAgreed());
        assertNull(game.getScreen());

        Clicks.click(Clicks.button(popups.agreementScreen, "同意并进入"));
        GameHarness.play(game, 1);
        assertTrue(GamePrefs.isPrivacyAgreed());
        assertSame(game.getScreen(), game.getStage());
    }

    /** The save goes to Preferences; the next start loads it and does not ask for the terms again. */
    @Test
    void nextStartLoadsTheSaveWithoutTheTerms() {
        GameApp game = GameHarness.bootGame();
        GameHarness.playUntil(game, () -> game.getPopups().agreementScreen != null);
        Clicks.click(Clicks.button(game.getPopups().agreementScreen, "同意并进入"));
        GameHarness.play(game, 1);
        PlayerProfile first = game.getProfile();
        long money = first.playerData.getMoney();
        Battles.tapStage(game, 1, 1); // stage 1-1 won: its drops are paid
        GameHarness.play(game, 0.2f);
        Battles.fight(game, 240);
        GameHarness.play(game, 3);
        assertTrue(first.playerData.getMoney() > money);
        // pause writes the save to Preferences, which the next start reads.
        game.pause();

        GameApp next = GameHarness.rebootGame();
        GameHarness.playUntil(next, () -> next.getScreen() != null);
        assertNull(next.getPopups().agreementScreen);
        assertSame(next.getScreen(), next.getStage());
        PlayerProfile loaded = next.getProfile();
        // A new profile object with the same money and initUuid shows the data was loaded, not
        // kept in memory.
        assertNotSame(first, loaded);
        assertEquals(first.playerData.getMoney(), loaded.playerData.getMoney());
        assertEquals(first.initUuid, loaded.initUuid);
    }

    /**
     * A player who comes back hours later (the stand-in server's clock moved on, the game
     * started again) is offered the offline earnings; the claim (act 13) pays them once.
     */
    @Test
    void comingBackHoursLaterOffersTheOfflineEarnings() {
        awayFiveHours(game -> GameHarness.rebootGame());
    }

    /**
     * After a resume: the paused game (the desktop window minimised, as the backend pauses it)
     * is restored hours later on the stand-in server's clock, with no network until the 30 s
     * autosave has passed; the time away is checked on the server's new time when it comes, and
     * paid once.
     */
    @Test
    void comingBackToThePausedGameHoursLaterOffersTheOfflineEarnings() {
        awayFiveHours(game -> {
            String host = System.getProperty(ServerHost.PROPERTY);
            // An address with no time server behind it, so requests made during the next 31 s
            // fail.
            System.setProperty(ServerHost.PROPERTY, "127.0.0.1:1"); // the time server is out of reach
            game.resume();
            // 31 s passes the 30 s autosave while the network is unreachable, so the save is
            // written before the server's new time arrives.
            GameHarness.play(game, 31);
            System.setProperty(ServerHost.PROPERTY, host); // the next time sync (each minute) answers
            return game;
        });
    }

    /**
     * A game played online until chapter 6 is paused; the stand-in server's clock moves five hours
     * on, the player comes back (comeBack returns the game then running) and claims.
     */
    private static void awayFiveHours(java.util.function.UnaryOperator<GameApp> comeBack) {
        // A movable clock, not a fixed one, so five hours can pass between the pause and the
        // return.
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer server = StandIn.start(clock);
        try {
            GameApp game = GameHarness.startGame();
            GameHarness.playUntil(game, () -> game.getScreen() != null);
            playedOnlineUntilChapter6(game);
            game.pause();

            clock.advance(Duration.ofHours(5));
            // comeBack decides how the player returns: a fresh start or a resume of the paused
            // game.
            claimTheOfflineEarnings(comeBack.apply(game));
        } finally {
            StandIn.stop(server);
        }
    }

    /**
     * The offline earnings open with chapter 6 passed: its stages won, by the calls a won stage
     * makes (BattleScene.finishStage): its stars, then the next stage or chapter opens. The first
     * offline check once the server's time is in records the player as online; this short session
     * ends before the 30 s autosave marks the device's clock, which a test cannot move hours on.
     */
    private static void playedOnlineUntilChapter6(GameApp game) {
        PlayerData first = game.getPlayerData();
        for (int chapter = 1; chapter <= 6; chapter++) {
            for (int stage = 1; stage <= 4; stage++) {
                // Each stage is won with 1 star, and a 0 entry opens the one after it. Stage 4
                // opens the next chapter's stage 1, so chapter 7 is open at the end.
                first.startMission(chapter, stage, 1);
                if (stage < 4) first.startMission(chapter, stage + 1, 0);
                else first.startMission(chapter + 1, 1, 0);
            }
        }
        // The game screen's clock is non-zero only once the server time has arrived.
        GameHarness.playUntil(game, () -> game.getGameScreen().getTimeMillis() != 0);
        GameHarness.play(game, 2);
        // the start's time requests (PlayTimeSystem's and home's) are answered before the pause, as
        // a running game's frames take them; a late answer would stand for the resume's
        StandIn.await(() -> !timeRequestInFlight());
        long read = System.currentTimeMillis() + 500; // its answer is read, then posted
        StandIn.await(() -> System.currentTimeMillis() > read);
        // No offline dialog before the pause: the player still counts as online.
        assertNull(game.getPopups().offlineRewardDialog);
    }

    /** Whether the game's time request (ServerTimeSync) still waits for its answer. */
    private static boolean timeRequestInFlight() {
        try {
            // The flag is private. If it were renamed, the lookup fails with an AssertionError
            // instead of reading as idle.
            java.lang.reflect.Field syncing = ServerTimeSync.class.getDeclaredField("syncing");
            syncing.setAccessible(true);
            return syncing.getBoolean(ServiceLocator.get().getInstance(ServerTimeSync.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The offline reward shows; its claim (act 13) pays once, a second tap within 10 s sends nothing. */
    private static void claimTheOfflineEarnings(GameApp game) {
        // popups may be null while a restarted game is still building, so it is checked before the
        // dialog.
        GameHarness.playUntil(game, () -> game.getPopups() != null && game.getPopups().offlineRewardDialog != null
                && game.getPopups().offlineRewardDialog.hasParent());
        OfflineRewardDialog offline = game.getPopups().offlineRewardDialog;
        assertTrue(offline.hasParent());
        PlayerData data = game.getPlayerData();
        long money = data.getMoney();

        TextButton claim = Clicks.button(offline, GameUtil.getText("text_claim"));
        Clicks.click(claim);
        Clicks.click(claim); // a second tap within 10 s sends nothing
        // The payment follows the server's approval, so it is awaited.
        StandIn.await(() -> data.getMoney() > money);
        GameHarness.play(game, 1);
        assertFalse(offline.hasParent());
        long paid = data.getMoney() - money;
        // The tip must show the amount actually paid, in short number form.
        assertTrue(Tips.shown(game).contains(GameUtil.formatText("tip_get_something",
                GameUtil.getText("text_coin_wealth") + " " + GameUtil.formatNumberShort(paid))));
    }

    /** BACK/ESC on home closes the open dialog first, then asks before quitting; "no" stays. */
    @Test
    void backOnHomeClosesTheDialogThenAsksToQuit() {
        GameApp game = GameHarness.startGame();
        PopupManager popups = game.getPopups();
        InputProcessor keys = game.getStage().getInputMultiplexer();
        // A fresh start opens the real-name dialog, which the first key closes without asking to
        // quit.
        assertTrue(popups.realNameDialog.hasParent());

        keys.keyUp(Input.Keys.ESCAPE);
        GameHarness.play(game, 1);
        assertFalse(popups.realNameDialog.hasParent());
        // The alert may never have been created, hence the null check.
        assertTrue(popups.alertDialog == null || !popups.alertDialog.hasParent());

        // With no dialog left open, the next key asks before quitting.
        keys.keyUp(Input.Keys.BACK);
        GameHarness.play(game, 1);
        assertNotNull(Clicks.find(popups.alertDialog, Label.class,
                label -> GameUtil.getText("tip_exit_game").contentEquals(label.getText())));
        Clicks.click(Clicks.button(popups.alertDialog, GameUtil.getText("text_no")));
        GameHarness.play(game, 1);
        assertFalse(popups.alertDialog.hasParent());
        assertSame(game.getScreen(), game.getStage());
    }

    /** The music switch mutes and is saved; the credits open over settings and a tap closes them. */
    @Test
    void settingsSwitchMusicOffAndShowTheCredits() {
        GameApp game = GameHarness.startGame();
        SettingsDialog settings = openSettings(game);
        Group root = settings;
        // The music button is found by its up drawable. Checked means music is on, and one click
        // turns it off.
        Button music = Clicks.find(root, Button.class, button -> button.getStyle().up
                == ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable("icon_music_off"));
        assertTrue(music.isChecked());
        Clicks.click(music);
        assertFalse(GamePrefs.isMusicOn());
        assertFalse(ServiceLocator.get().getInstance(SoundPlayer2.class).isMusicEnabled());

        Clicks.click(Clicks.find(root, Label.class,
                label -> GameUtil.getText("text_credits").contentEquals(label.getText())));
        GameHarness.play(game, 1);
        assertTrue(game.getOverlay().shadeActor.hasParent());
        // A tap on the credits' first child closes the overlay.
        Clicks.click(game.getOverlay().shadeActor.getChildren().first());
        GameHarness.play(game, 1);
        assertFalse(game.getOverlay().shadeActor.hasParent());
    }

    /** The gear of home's bar opens the settings. */
    private static SettingsDialog openSettings(GameApp game) {
        Button gear = Clicks.find(game.getScreen().getBoard(), Button.class, button -> button.getStyle().up
                == ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable("ic_setting"));
        Clicks.click(gear);
        GameHarness.play(game, 1);
        return game.getPopups().settingsDialog;
    }

    /** A new language is asked for, saved, and the next start shows its strings. */
    @Test
    void languageSwitchTakesEffectOnTheNextStart() throws InterruptedException {
        GameApp game = GameHarness.startGame();
        Clicks.click(Clicks.button(openSettings(game), GameUtil.getText("text_switch_language")));
        Group languages = game.getPopups().languageDialog;
        GameHarness.play(game, 1);
        Label chinese = Clicks.find(languages, Label.class,
                label -> GameUtil.getText("text_lang_chinese").contentEquals(label.getText()));
        // The tap goes to the label's parent, the row that takes the click.
        Clicks.click(chinese.getParent());
        GameHarness.play(game, 1);
        Clicks.click(Clicks.button(game.getPopups().alertDialog, GameUtil.getText("text_confirm")));
        // The choice is saved before the game quits.
        assertEquals(2, GamePrefs.getLanguage());
        // The dialog quits the game half a second later on its own thread.
        Thread.sleep(800);

        // 800 ms outlasts the half-second quit, so the restart does not overlap it.
        GameApp next = GameHarness.rebootGame();
        GameHarness.playUntil(next, () -> next.getScreen() != null);
        assertSame(next.getScreen(), next.getStage());
        // The settings string now comes from the saved language.
        assertEquals("设置", GameUtil.getText("text_settings"));
    }
}
