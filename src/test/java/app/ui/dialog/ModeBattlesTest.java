package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameScreen;
import app.assets.PopupManager;
import app.battle.MessageEvent;
import app.ui.widgets.SpinningBadge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.ChallengeConfigs;
import game.skill.DropGenerator;
import game.skill.GameUtil;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Calendar;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;

/**
 * The battles of the other modes, started from home as its dialogs and chapter cards
 * start them, run until they end and pay: the endless run, a vestige challenge, an elder
 * chapter's stage (the foreign land's stage is in ForeignLandBattleTest).
 */
class ModeBattlesTest extends OnlineGame {
    /**
     * The endless button of home opens the endless dialog; the start is approved by the server
     * (act 2) and runs by its downloaded rules, wave after wave while time is left; it pays its
     * drops, and at the end of its time offers the ticket or the way home.
     */
    @Test
    void theEndlessRunGoesWaveAfterWaveUntilItsTimeIsUp() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.name(game);
        // Chapters 1 to 6 won, recorded by the calls a won stage makes (BattleScene.finishStage):
        // the endless buttons show once chapter 6 is through.
        for (int chapter = 1; chapter <= 6; chapter++) {
            for (int stage = 1; stage <= 4; stage++) data.startMission(chapter, stage, 1);
        }
        // Posted only after the wins are recorded; the short play after it lets home lay out
        // before its endless button is searched.
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        GameHarness.play(game, 0.2f);
        PopupManager popups = game.getPopups();
        Clicks.click(endlessButton(game));
        assertTrue(popups.endlessModeDialog.hasParent());

        TextButton start = Clicks.button(popups.endlessModeDialog, GameUtil.getText("text_start_fight"));
        Clicks.click(start); // no time yet: the ticket store opens instead
        assertTrue(popups.endlessTicketDialog.hasParent());
        popups.endlessTicketDialog.hide();
        // a ticket bought: EndlessTicketDialog adds its seconds with addEndlessTime; a short one,
        // so that the run ends within the test (the start takes 300 s of it)
        data.addEndlessTime(300 + 40);
        // Read after the ticket and before the run, so only the run's drops can raise it.
        long money = data.getMoney();
        Clicks.click(start);
        Clicks.click(popups.alertDialog.getOkButton()); // empty forge slots: go on
        // the server approves the start (act 2), which takes its 300 s; then the rules are downloaded
        StandIn.await(() -> data.getEndlessModelTime() == 40);
        StandIn.await(() -> ServiceLocator.get().getInstance(ChallengeConfigs.class).hasConfig(1));
        // The level must be loaded and still running before the fight begins, or the fight would
        // start on nothing.
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 102 && !Battles.battle().ended);
        GameHarness.play(game, 0.2f);
        assertEquals(game.getMainScreen(), game.getStage());

        Battles.fight(game, 90);

        // The 40 seconds left are spent to the last, which brings up the time dialog.
        assertEquals(0, data.getEndlessModelTime());
        assertTrue(data.getUnlimitWave() > 1, "waves were won: " + data.getUnlimitWave());
        assertTrue(data.getMoney() > money, "the drops are paid");
        assertTrue(popups.endlessTimeDialog.hasParent(), "the time is up");
        // The ticket store opens over the time dialog. Hiding the store leaves the time dialog up
        // for the way home.
        Clicks.click(Clicks.button(popups.endlessTimeDialog, GameUtil.getText("tip_purchase_endless_tick")));
        assertTrue(popups.endlessTicketDialog.hasParent(), "the ticket store");
        popups.endlessTicketDialog.hide();

        Clicks.click(Clicks.button(popups.endlessTimeDialog, GameUtil.getText("tip_exit_endless_model")));
        GameHarness.play(game, 0.5f);
        // Leaving the run asks once more before home is shown.
        Clicks.click(Clicks.button(popups.alertDialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
        assertEquals(game.getScreen(), game.getStage());
    }

    /**
     * The run's next wave lies past the rules the server sent (a new layer of 500 waves,
     * asked for as the wave begins) while the network is gone: the retry dialog pauses the run;
     * a retry without the network keeps it waiting, and once the rules are in the run goes on.
     */
    @Test
    void anEndlessWaveWithoutItsRulesWaitsInTheRetryDialog() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        GameUtil.setHeroName("Aria");
        // Chapters 1 to 6 won and endless wave 500 reached, recorded by the calls a won stage and
        // a won wave make (BattleScene.finishStage, WaveController.nextWave).
        for (int chapter = 1; chapter <= 6; chapter++) {
            for (int stage = 1; stage <= 4; stage++) data.startMission(chapter, stage, 1);
        }
        // Wave 500 is the last of the first layer of 500, so the next wave needs rules not yet
        // sent.
        data.updateUnlimitWave(500);
        // 420 bought minus the 300 the start takes leaves 120 seconds, enough for the run to
        // outlast the retry.
        data.addEndlessTime(300 + 120); // a ticket bought (EndlessTicketDialog)
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        GameHarness.play(game, 0.2f);
        PopupManager popups = game.getPopups();
        Clicks.click(endlessButton(game));
        Clicks.click(Clicks.button(popups.endlessModeDialog, GameUtil.getText("text_start_fight")));
        Clicks.click(popups.alertDialog.getOkButton()); // empty forge slots: go on
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 102);
        DropGenerator waves = ServiceLocator.get().getInstance(DropGenerator.class);
        // The run starts at the wave reached, not at wave 1.
        assertEquals(500, waves.getLevel());

        // The network goes; wave 500 cleared: the message the cleared field sends (WaveController),
        // as winning it would take long play.
        StandIn.stop(server);
        game.getGameScreen().eventBus.dispatch(MessageEvent.create(9));
        // The reaction to the message runs as posted work. Running it shows the dialog before it
        // is checked.
        GameHarness.runPosted();
        RetryDialog retry = popups.retryDialog;
        assertTrue(retry != null && retry.hasParent(), "the rules of wave 501 are not in");
        assertTrue(game.getGameScreen().isPaused());
        Clicks.click(Clicks.button(retry, GameUtil.getText("text_retry")));
        GameHarness.play(game, 1);
        assertTrue(retry.hasParent(), "a retry without the network keeps waiting");

        // The network is back: the dialog's next try brings the rules in, and the run goes on.
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(NOW), ZoneOffset.UTC));
        ChallengeConfigs configs = ServiceLocator.get().getInstance(ChallengeConfigs.class);
        GameHarness.playUntil(game, () -> !retry.hasParent());
        assertTrue(configs.hasConfig(501));
        assertFalse(game.getGameScreen().isPaused());
        assertEquals(501, waves.getLevel(), "the run goes on with wave 501");

        Battles.leaveFromPause(game);
        assertEquals(game.getScreen(), game.getStage());
        assertTrue(Battles.battle().ended);
    }

    /** The tab of home's chapter cards that shows the text of the key. */
    static void tapChapterTab(GameApp game, String key) {
        Clicks.click(Clicks.find(game.getScreen().getBoard(), Label.class,
                l -> GameUtil.getString(key).contentEquals(l.getText())).getParent());
    }

    /** The endless button of home (either of the two), as the player sees it. */
    private static SpinningBadge endlessButton(GameApp game) {
        // Two badges can match; the visible one is the one a player can tap. The name of its
        // drawable tells it from the other badges.
        return Clicks.find(game.getScreen().getBoard(), SpinningBadge.class, badge -> badge.isVisible()
                && Clicks.find(badge, Image.class, image -> image.getDrawable() instanceof BaseDrawable
                        && "entrance_unlimit".equals(((BaseDrawable) image.getDrawable()).getName())) != null);
    }

    /**
     * Home's vestige button, there once chapter 6 is won, opens the vestige; its free run is
     * marked with the server's day and fights the vestige chapter to its result.
     */
    @Test
    void theVestigeChallengeIsFoughtToItsResult() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.name(game);
        // Chapters 1 to 6 won, recorded by the calls a won stage makes (BattleScene.finishStage).
        for (int chapter = 1; chapter <= 6; chapter++) {
            for (int stage = 1; stage <= 4; stage++) data.startMission(chapter, stage, 1);
        }
        tapChapterTab(game, "text_chapter_type_normal");
        long money = data.getMoney();
        Clicks.click(AccountServerJobsTest.homeButton(game, "ic_vestige_challenge"));
        Clicks.click(game.getPopups().vestigeDialog.challengeButton);
        // VestigeDialog reads the server's time in the device's zone
        Calendar serverDay = Calendar.getInstance();
        serverDay.setTimeInMillis(NOW);
        // Only the day of the month is kept, so only that is compared.
        StandIn.await(() -> data.vestigeDate == serverDay.get(Calendar.DAY_OF_MONTH));
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 100);
        Battles.fight(game, 240);
        assertTrue(Battles.battle().finished);
        assertTrue(game.getPopups().stageClearDialog2.hasParent());
        GameHarness.play(game, 3);
        assertTrue(data.getMoney() > money);
    }

    /**
     * The foreign land's vestige (home's challenge tab there): after a morning run, the first run
     * after noon is free again, as its countdown shows, and is not charged diamonds.
     */
    @Test
    void theForeignVestigeRunsFreeAfterNoonFollowingAMorningRun() {
        // 15 o'clock of the test's day, after noon in the zone the dialog reads.
        Calendar afternoon = Calendar.getInstance(); // the dialog reads the server's time in the device's zone
        afternoon.setTimeInMillis(NOW);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        // The server answers with this afternoon instant for the whole test.
        server = StandIn.start(Clock.fixed(afternoon.toInstant(), ZoneOffset.UTC));
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getPlayerData();
        Home.travelToTheForeignLand(game, server);
        // the morning's free run, as its start records it (VestigeDialog2.challengeAt)
        data.vestigeDate = afternoon.get(Calendar.DATE);
        data.vestigeHour = 9;
        int diamonds = data.getDiamond();

        Clicks.click(AccountServerJobsTest.homeButton(game, "ic_vestige_challenge"));
        PopupManager popups = game.getPopups();
        Clicks.click(popups.vestigeDialog2.startButton);
        // Either outcome ends the wait, so a diamond ask fails at once instead of timing out.
        StandIn.await(() -> data.vestigeHour != 9 || popups.spendDiamondDialog != null && popups.spendDiamondDialog.hasParent());
        assertFalse(popups.spendDiamondDialog != null && popups.spendDiamondDialog.hasParent(), "no diamonds are asked");
        // The run is now marked with the afternoon hour the server gave.
        assertEquals(15, data.vestigeHour);
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 105);
        assertEquals(105, Battles.battle().levelData.id);
        assertEquals(diamonds, data.getDiamond());
        Battles.leaveFromPause(game);
    }

    /**
     * An elder chapter's stage asks for the confirm of its badges, then is fought and pays;
     * its monsters drop the team dragon's badge, which raises that dragon's level cap.
     */
    @Test
    void anElderStageIsConfirmedAndFought() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        data.startMission(9, 1, 0);
        // the bosses' items of the eight elder chapters (2009-2016), each from its boss's chest
        // (BattleJobsTest), added by the call the chest's pickup makes (RewardAction)
        for (int item = 2009; item <= 2016; item++) data.addItem(item, 1);
        long money = data.getMoney();
        app.artifact.StageStats stats = ServiceLocator.get().getInstance(app.artifact.StageStats.class);
        // The cap is 120 before the badge and 180 after it (see below), a rise of 60.
        assertEquals(120, stats.stageScores.get(1, 0));
        assertTrue(data.hasEmptySlot(), "the team's dragon 1 has no badge yet");
        tapChapterTab(game, "text_chapter_type_elder");
        Battles.tapStage(game, 9, 1);
        PopupManager popups = game.getPopups();
        assertTrue(popups.elderTipDialog.hasParent(), "the elder's tip asks first");
        Clicks.click(Clicks.button(popups.elderTipDialog, GameUtil.getText("text_start_fight")));
        GameHarness.play(game, 0.2f);
        assertEquals(9, Battles.battle().levelData.id);
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        GameHarness.play(game, 3);
        assertTrue(data.getMoney() > money);
        assertTrue(data.hasBadge(1), "the elder monsters dropped dragon 1's badge");
        assertEquals(180, stats.stageScores.get(1, 0));
        assertFalse(data.hasEmptySlot());
        // A second badge for the same dragon is refused.
        assertFalse(data.addBadge(1), "a badge comes once");
    }
}
