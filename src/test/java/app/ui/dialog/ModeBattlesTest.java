package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameScreen;
import app.assets.PopupManager;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;

/**
 * T7-T9, T1: the battles of the other modes, started from home as its dialogs and chapter cards
 * start them, run until they end and pay: the endless run, a vestige challenge, an elder
 * chapter's stage (the foreign land's stage is in ForeignLandBattleTest).
 */
class ModeBattlesTest extends OnlineGame {
    /** T7: the endless run starts at its wave, goes on wave after wave while time is left, and pays its drops. */
    @Test
    void theEndlessRunGoesWaveAfterWaveUntilItsTimeIsUp() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        data.addEndlessTime(300 + 40); // a ticket bought; the start takes 300 s of it
        long money = data.getMoney();
        game.getPopups().showLottery();
        Clicks.click(Clicks.button(game.getPopups().lotteryDialog, GameUtil.getText("text_start_fight")));
        Clicks.click(game.getPopups().alertDialog.getOkButton()); // empty forge slots: go on
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 102 && !Battles.battle().ended);
        GameHarness.play(game, 0.2f);
        assertEquals(game.getMainScreen(), game.getStage());

        Battles.fight(game, 90);

        assertEquals(0, data.getEndlessModelTime());
        assertTrue(data.getUnlimitWave() > 1, "waves were won: " + data.getUnlimitWave());
        assertTrue(data.getMoney() > money, "the drops are paid");

        game.getHud().pressBack(); // the time is up: the player leaves through the pause dialog
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.button(game.getPopups().loginDialog, GameUtil.getText("text_exit")));
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.button(game.getPopups().alertDialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
        assertEquals(game.getScreen(), game.getStage());
    }

    /** T8: the free vestige run fights the vestige chapter to its result. */
    @Test
    void theVestigeChallengeIsFoughtToItsResult() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        long money = data.getMoney();
        game.getPopups().showRank();
        Clicks.click(game.getPopups().rankingDialog.challengeButton);
        GameHarness.playUntil(game, () -> Battles.battle().levelData != null && Battles.battle().levelData.id == 100);
        Battles.fight(game, 240);
        assertTrue(Battles.battle().finished);
        assertTrue(game.getPopups().gameStartDialog.hasParent());
        GameHarness.play(game, 3);
        assertTrue(data.getMoney() > money);
    }

    /**
     * T1, P7: an elder chapter's stage asks for the confirm of its badges, then is fought and pays;
     * its monsters drop the team dragon's badge, which raises that dragon's level cap.
     */
    @Test
    void anElderStageIsConfirmedAndFought() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        data.startMission(9, 1, 0);
        data.addItem(2009, 1); // the bosses' items of both elder chapters
        data.addItem(2010, 1);
        long money = data.getMoney();
        game.getScreen().getBoard().setTab(2);
        Battles.tapStage(game, 9, 1);
        PopupManager popups = game.getPopups();
        assertTrue(popups.heroDialog.hasParent(), "the elder's tip asks first");
        Clicks.click(Clicks.button(popups.heroDialog, GameUtil.getText("text_start_fight")));
        GameHarness.play(game, 0.2f);
        assertEquals(9, Battles.battle().levelData.id);
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        GameHarness.play(game, 3);
        assertTrue(data.getMoney() > money);
        assertTrue(data.hasBadge(1), "the elder monsters dropped dragon 1's badge");
        assertEquals(180, di.ServiceLocator.get().getInstance(app.artifact.StageStats.class).stageScores.get(1, 0));
    }
}
