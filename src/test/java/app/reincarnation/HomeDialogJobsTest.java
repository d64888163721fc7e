package app.reincarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.TriggerTracker;
import app.assets.BitFlags;
import app.assets.PopupManager;
import app.data.table.PetTable2;
import app.ui.ScaleButton;
import app.ui.dialog.EggPurchaseDialog;
import app.ui.dialog.HeroNameDialog;
import app.ui.dialog.MainDialog;
import app.ui.dialog.PetSelectDialog3;
import app.ui.dialog.RealNameDialog;
import app.ui.dialog.StageClearDialog2;
import app.ui.widgets.HeroInfoPanel;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import di.ServiceLocator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;

/** Jobs reached from the home screen: the play-time notice, the gift box, the guide. */
class HomeDialogJobsTest {

    private GameServer server;

    @AfterEach
    void stopServer() {
        // Only tests that go online set this field; tests that start their own server locally stop
        // it themselves.
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /**
     * Home of a new player who closes the real-name dialog and names the hero through the avatar;
     * the stand-in server approves the name and stops (the game plays on offline).
     */
    private static GameApp homeWithName() {
        GameServer names = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            GameApp game = home();
            Home.name(game);
            return game;
        } finally {
            StandIn.stop(names);
        }
    }

    /** Home of a new player, who closes the real-name dialog (no real name is ever accepted here). */
    private static GameApp home() {
        return closeRealName(GameHarness.startGame());
    }

    private static GameApp closeRealName(GameApp game) {
        RealNameDialog realName = game.getPopups().realNameDialog;
        // The parent check picks the dialog's own close button and skips any ScaleButton nested
        // deeper inside it.
        Clicks.click(Clicks.find(realName, ScaleButton.class, button -> button.getParent() == realName));
        // One second of play lets the close finish before hasParent is checked.
        GameHarness.play(game, 1);
        assertFalse(realName.hasParent());
        return game;
    }

    /**
     * Home of a new player, online with the stand-in server, who taps the avatar and names the
     * hero in the dialog that a hero without a name brings up first.
     */
    private GameApp homeNamedOnline() {
        // Kept in the field, so the server stays up for the whole test and @AfterEach stops it.
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        GameApp game = home();
        Clicks.click(game.getScreen().getBoard().playerInfo);
        GameHarness.play(game, 1);
        HeroNameDialog names = game.getPopups().heroNameDialog;
        Clicks.find(names, TextField.class, field -> true).setText("Aria");
        Clicks.click(Clicks.button(names, GameUtil.getText("text_confirm")));
        StandIn.await(() -> "Aria".equals(game.getProfile().playerData.heroName));
        // the dialog shows the name and its safe code; the player closes it
        Clicks.click(Clicks.find(names, ScaleButton.class, button -> button.getParent() == names));
        GameHarness.play(game, 1);
        assertFalse(names.hasParent());
        return game;
    }

    /**
     * Every stage started counts as one of the day's plays, as many as the server's config
     * allows (here 2, read at the login); once they are used up, a stage tap shows the notice that
     * cannot be closed. The player starts stage 1-1 and leaves it from the pause dialog until then.
     */
    @Test
    void theDaysPlaysUsedUpBlockTheNextStage() {
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        server.setConfig("{\"dailyLimit\":2}");
        GameApp game = closeRealName(StandIn.firstStart());
        PopupManager popups = game.getPopups();
        int plays = 0;
        // Capped at five taps so a limit that never shows ends the loop; the assertions below then
        // fail.
        while (plays <= 4) {
            Battles.tapStage(game, 1, 1);
            GameHarness.play(game, 0.5f);
            // The notice may not have been created yet, hence the null check before hasParent.
            if (popups.timeLimitDialog != null && popups.timeLimitDialog.hasParent()) {
                break;
            }
            // Counted only when the stage actually started, that is, when the tap brought no
            // notice.
            plays++;
            Battles.leaveFromPause(game);
            // Leaving must bring back home before the next tap.
            assertTrue(game.getStage() == game.getScreen());
        }

        assertTrue(popups.timeLimitDialog.hasParent());
        assertNotNull(Clicks.find(popups.timeLimitDialog, Label.class,
                label -> GameUtil.getText("time_limit_today").contentEquals(label.getText())));
        assertTrue(game.getStage() == game.getScreen());
        // The day's count starts at the first stage of the day (PlayerData.checkDailyReset), so
        // the first day allows the limit once.
        assertEquals(2, plays);
    }

    /** The 12-hour gift box offers its bundle; on the desktop the purchase stays unpaid. */
    @Test
    void theGiftBoxBundleStaysUnpaid() {
        GameApp game = homeWithName();
        PlayerData data = game.getProfile().playerData;
        int diamonds = data.getDiamond();
        // The gift box is on its timer for a new player.
        assertTrue(data.giftboxTime > 0);

        Clicks.click(game.getScreen().getBoard().boxWidget1);
        GameHarness.play(game, 1);
        PopupManager popups = game.getPopups();
        assertTrue(popups.splashDialog.hasParent());
        TextButton buy = Clicks.find(popups.splashDialog, TextButton.class,
                button -> button.getText().toString().endsWith(" 5"));
        // The purchase manager is one instance from the ServiceLocator, shared by every game in
        // the run.
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            Clicks.click(buy);
            GameHarness.play(game, 2);

            assertFalse(popups.splashDialog.hasParent());
            // The tap leaves giftbox2 as the pending order and grants none of its contents: no
            // diamonds, no ad removal, no artifact.
            assertSame(game.getProfile().stores.findByIdentify("giftbox2"), purchases.getPendingItem());
            assertEquals(diamonds, data.getDiamond());
            assertFalse(data.disableAd);
            assertFalse(data.hasEpicArtifact(1));
        } finally {
            // the order stays open in the one purchase manager: close it for the next game
            purchases.clearPendingItem();
        }
    }

    /** The time travel: the gift box, hidden in the foreign land, is back after the travel home. */
    @Test
    void theGiftBoxIsBackAfterTheTravelHome() {
        server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        GameApp game = home();
        Home.travelToTheForeignLand(game, server);
        HomeView board = game.getScreen().getBoard();
        // The cast is needed because boxWidget1 is not declared as an Actor; in the foreign land
        // the box is hidden.
        assertFalse(((Actor) board.boxWidget1).isVisible());

        Clicks.click(Home.entrance(game, "entrance_challenge"));
        Clicks.click(Clicks.button(game.getPopups().travelTimeDialog, GameUtil.getText("text_start_travel_time")));
        GameHarness.playUntil(game, () -> !game.getPlayerData().foreignLand);
        // After the return, eight seconds of play give home time to show the box again.
        GameHarness.play(game, 8);
        assertTrue(((Actor) board.boxWidget1).isVisible());
    }

    /**
     * A new player who wins stage 1-1 is led by the guide's hand through step 2: the result's
     * home button, the avatar, the shop's egg and its purchase (the new dragon's story lines play),
     * an empty team slot and the dragon for it; then the guide is done.
     */
    @Test
    void winningStageOneOneLeadsTheGuideToTheNewDragonInTheTeam() {
        GameApp game = homeNamedOnline();
        PlayerData data = game.getProfile().playerData;
        Battles.tapStage(game, 1, 1);
        GameHarness.play(game, 0.2f);
        Battles.fight(game, 240);
        // A locked battle marks a won stage.
        assertTrue(Battles.battle().locked, "stage 1-1 is won");
        GameHarness.play(game, 1);
        StageClearDialog2 result = game.getPopups().stageClearDialog2;
        // While the guide runs, the result offers no next stage, only the way home.
        assertFalse(result.nextButton.isVisible());
        // Guide step 2 has begun.
        assertTrue(BitFlags.isCurrent(2));
        // a tap beside the frame stays on the hand
        assertSame(game.getOverlay().frameActor, result.getStage().hit(10, 10, true));

        tapThroughHand(game, result.homeButton);
        // Wait until home is the active stage before tapping on it.
        GameHarness.playUntil(game, () -> game.getStage() == game.getScreen());
        tapThroughHand(game, game.getScreen().getBoard().playerInfo);
        GameHarness.play(game, 1);
        MainDialog menu = game.getPopups().pauseDialog;
        // The avatar opens the menu on tab 2, where the guide's egg card is.
        assertEquals(2, menu.currentTab());
        HeroInfoPanel egg = Clicks.find(menu, HeroInfoPanel.class, card -> card.getPet().petId == 3);
        tapThroughHand(game, egg);
        GameHarness.play(game, 1);
        EggPurchaseDialog showcase = game.getPopups().eggPurchaseDialog;
        assertTrue(showcase.hasParent());
        tapThroughHand(game, showcase.getOkButton());
        GameHarness.play(game, 1);
        assertTrue(game.getProfile().pets.getPet(3).isOwned(), "the guide's egg hatches at once");
        // After the purchase, the menu moves to tab 1, where the team slots are.
        assertEquals(1, menu.currentTab());

        // the new dragon's story lines: the player taps through them
        SpeechBubble story = game.getOverlay().rippleActor;
        assertTrue(story.hasParent());
        // At most three taps, so a bubble that never closes fails the assertion below instead of
        // looping.
        for (int tap = 0; tap < 3 && story.hasParent(); tap++) {
            Clicks.click(story);
            GameHarness.play(game, 1);
        }
        assertFalse(story.hasParent());

        // An empty team slot is the card with no pet.
        HeroInfoPanel emptySlot = Clicks.find(menu, HeroInfoPanel.class, card -> card.getPet() == null);
        tapThroughHand(game, emptySlot);
        GameHarness.play(game, 1);
        PetSelectDialog3 picker = game.getPopups().petSelectDialog3;
        assertTrue(picker.hasParent());
        // Dragon cards are told apart by their PetInfo user object, not by their text.
        Table dragon = Clicks.find(picker, Table.class, card -> card.getUserObject() instanceof PetTable2.PetInfo
                && ((PetTable2.PetInfo) card.getUserObject()).petId == 3);
        tapThroughHand(game, dragon);
        GameHarness.play(game, 1);

        // Dragon 3 fills the team slot.
        assertEquals(3, data.top);
        assertFalse(picker.hasParent());
        assertFalse(menu.hasParent(), "the guide ends on home");
        // Flag 32 marks the guide as done, and step 2 is no longer current.
        assertTrue(BitFlags.hasFlag(32));
        assertFalse(BitFlags.isCurrent(2));
    }

    /**
     * Buying the guide's dragon egg (dragon 3) fires its one-shot trigger, and the story lines
     * kept under it play: the hero's bubble, then the dragon's, which names the hero. A tap before
     * the lines' minimum time is ignored. The save keeps the trigger, so they never play again.
     */
    @Test
    void theNewDragonsStoryLinesPlayOnce() {
        GameApp game = homeNamedOnline();
        Clicks.click(game.getScreen().getBoard().playerInfo);
        GameHarness.play(game, 1);
        MainDialog menu = game.getPopups().pauseDialog;
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_shop")));
        GameHarness.play(game, 1);
        Clicks.click(Clicks.find(menu, HeroInfoPanel.class, card -> card.getPet().petId == 3));
        GameHarness.play(game, 1);
        Clicks.click(game.getPopups().eggPurchaseDialog.getOkButton());
        // Only 0.1 s of play, shorter than the lines' minimum time, so the first tap below must be
        // ignored.
        GameHarness.play(game, 0.1f);

        SpeechBubble story = game.getOverlay().rippleActor;
        assertTrue(story.hasParent());
        assertTrue(story.leftLabel.isVisible());
        assertEquals(GameUtil.localize("conversation_1_1"), story.leftLabel.getText().toString());
        Clicks.click(story);
        assertTrue(story.leftLabel.isVisible(), "too soon: the first line stays");
        // After a second of play, the next tap moves on to the dragon's line.
        GameHarness.play(game, 1);
        Clicks.click(story);
        assertTrue(story.rightLabel.isVisible());
        // The dragon's line begins with the hero's name given in homeNamedOnline.
        assertTrue(story.rightLabel.getText().toString().startsWith("Aria,"));
        Clicks.click(story);
        GameHarness.play(game, 1);
        assertFalse(story.hasParent());
        assertTrue(ServiceLocator.get().getInstance(TriggerTracker.class).isTriggered(1));

        // Paused first, as when the app goes away, so the rebooted game must read the trigger back
        // from the save.
        game.pause();
        GameApp next = GameHarness.rebootGame();
        GameHarness.playUntil(next, () -> next.getScreen() != null);
        // The tracker is fetched again, since after the reboot it belongs to the new game.
        assertTrue(ServiceLocator.get().getInstance(TriggerTracker.class).isTriggered(1), "the save keeps the trigger");
    }

    /**
     * The player's tap where the guide's hand points: the hand lets a tap through only inside the
     * frame, so the widget must be what the stage finds under the tap.
     */
    private static void tapThroughHand(GameApp game, Actor widget) {
        assertTrue(game.getOverlay().isFrameShown(), "the hand is shown");
        // The centre of the widget in stage coordinates, where the player's finger lands.
        Vector2 centre = widget.localToStageCoordinates(new Vector2(widget.getWidth() / 2, widget.getHeight() / 2));
        Actor hit = widget.getStage().hit(centre.x, centre.y, true);
        // A descendant counts, since the stage may hit a label or an image inside the widget.
        assertTrue(hit != null && hit.isDescendantOf(widget), "the hand points at " + widget + ", the tap finds " + hit);
        Clicks.click(widget);
    }

    /**
     * Winning chapter 14's last stage puts the courage box on home (and earns the daily gem
     * box); the courage box opens the courage wand.
     */
    @Test
    void theCourageBoxComesWithChapter14AndOpensTheCourageWand() {
        GameApp game = homeWithName();
        PlayerData data = game.getProfile().playerData;
        HomeView home = game.getScreen().getBoard();
        assertNull(home.boxWidget2, "no courage box before chapter 14");

        // Chapters 1-13 and stages 14-1 to 14-3 won and 14-4 open, recorded by the calls a won
        // stage makes (BattleScene.finishStage); winning them all would take too long.
        for (int chapter = 1; chapter <= 14; chapter++) {
            // The last argument is 1 for a won stage; 14-4 gets 0, so it is open but not yet won.
            for (int stage = 1; stage <= 4; stage++) data.startMission(chapter, stage, chapter < 14 || stage < 4 ? 1 : 0);
        }
        assertNull(home.boxWidget2);
        assertFalse(data.gemStone);
        Label elderTab = Clicks.find(home, Label.class,
                l -> GameUtil.getString("text_chapter_type_elder").contentEquals(l.getText()));
        // The label sits inside the tab, so the click goes to its parent.
        Clicks.click(elderTab.getParent());
        Battles.tapStage(game, 14, 4);
        GameHarness.play(game, 0.2f);
        // Level data id 14 confirms that the elder tab's 14-4 was started.
        assertEquals(14, Battles.battle().levelData.id);
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        assertTrue(data.gemStone, "the daily gem box is earned");
        Clicks.click(game.getPopups().stageClearDialog2.homeButton);
        GameHarness.play(game, 1);
        assertSame(game.getScreen(), game.getStage());
        assertTrue(((Actor) home.boxWidget2).hasParent());
        assertEquals(1, data.getItemCount(2014), "the boss's chest held chapter 14's item");

        Clicks.click(home.boxWidget2);
        GameHarness.play(game, 0.5f);
        assertTrue(game.getPopups().courageWandDialog.hasParent());
        // 99 hours in seconds, 356400, compared with a float tolerance.
        assertEquals(99 * 3600, data.courageCountdown, 0.001f);
    }

    /**
     * The six-day box of home opens the day rewards on the server's day; one reward a server
     * day (act 16), and the box goes once all six are claimed.
     */
    @Test
    void theSixDayBoxGivesOneRewardAServerDayUntilAllSixAreClaimed() {
        // A clock the test can move forward; this server is local, so the finally stops it, not
        // @AfterEach.
        StandIn.TestClock clock = new StandIn.TestClock("2026-03-02T04:00:00Z");
        GameServer server = StandIn.start(clock);
        try {
            GameApp game = home();
            Home.name(game);
            PlayerData data = game.getProfile().playerData;
            HomeView home = game.getScreen().getBoard();
            PopupManager popups = game.getPopups();
            assertTrue(((Actor) home.sixDayBox).hasParent(), "a new player has six rewards to claim");
            long coins = data.getMoney();

            for (int day = 0; day < 6; day++) {
                Clicks.click(home.sixDayBox);
                StandIn.await(() -> popups.dailyRewardPanel != null && popups.dailyRewardPanel.hasParent());
                Actor reward = rewardOfDay(popups, day);
                Clicks.click(reward);
                // A final copy of the day for the lambda.
                final int claimed = day + 1;
                StandIn.await(() -> data.rewardDay == claimed);
                if (day == 0) {
                    // 61 is the server's day at the clock's start; the claim must take the
                    // server's day, not the device's.
                    assertEquals(61, data.rewardDate, "claimed on the server's day");
                    assertTrue(data.dragons.containsKey(2), "the first day gives dragon 2's egg");
                    // the same server day again: the reward stays claimed
                    Clicks.click(reward);
                    Clicks.click(rewardOfDay(popups, 1));
                    GameHarness.play(game, 0.5f);
                    assertEquals(1, data.rewardDay);
                }
                if (day == 1) {
                    assertEquals(coins + 200000, data.getMoney());
                }
                popups.dailyRewardPanel.hide();
                GameHarness.play(game, 0.5f);
                // One server day later, the next reward can be claimed.
                clock.advance(Duration.ofDays(1));
            }

            assertEquals(6, data.rewardDay);
            assertEquals(2, data.gemModel.getGems().size, "the gems of the fourth and sixth day");
            assertNull(home.sixDayBox);
        } finally {
            StandIn.stop(server);
        }
    }

    /** The reward slot of the given day (0..5) in the day rewards' grid. */
    private static Actor rewardOfDay(PopupManager popups, int day) {
        // A one-element array lets the lambda count; the count rises only on RewardItem tables,
        // because && short-circuits.
        int[] seen = {0};
        return Clicks.find(popups.dailyRewardPanel, Table.class,
                table -> table.getClass().getSimpleName().equals("RewardItem") && seen[0]++ == day);
    }
}
