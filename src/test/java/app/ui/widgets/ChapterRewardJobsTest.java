package app.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameState;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.StandIn;

/** The chapter card of home: the reward for all 20 stars of a chapter, the colour dragon's eggs. */
class ChapterRewardJobsTest {

    /** Home's chapter 1 card pays its reward for all 20 stars once; below 20 there is nothing to claim. */
    @Test
    void allTwentyStarsOfAChapterPayItsRewardOnce() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerData data = game.getPlayerData();
        ChapterView card = chapterCard(game, 1);
        long reward = card.chapter.allStarRewards;
        long money = data.getMoney();
        // The same claim actor is clicked below and at 20 stars, so both checks go through one
        // button.
        Actor claim = find(card, "CostButton");

        Clicks.click(claim); // nothing to claim below 20 stars
        assertEquals(money, data.getMoney());
        // Chapter 1's stages won with all their stars, recorded by the calls a won stage makes
        // (BattleScene.finishStage), which then posts the change (1007) that refreshes home.
        for (int stage = 1; stage <= 4; stage++) data.startMission(card.chapter.id, stage, 5);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        // 0.2 s of frames lets home handle the posted change before the claim.
        GameHarness.play(game, 0.2f);

        Clicks.click(claim);
        assertEquals(money + reward, data.getMoney());
        assertTrue(data.isResultMarked(card.chapter.id));
        // A second claim on a marked chapter must leave the money where the first claim put it.
        Clicks.click(claim);
        assertEquals(money + reward, data.getMoney());
        assertTrue(data.consistAll());
    }

    /**
     * The colour dragon, hatched from home's nest (act 14), lays an egg on chapter 1's card
     * at the next start, once the server's day is known; the card's egg pays on the server's
     * approval (act 10), by its kind.
     */
    @Test
    void aChapterEggOfTheColourDragonPaysOnTheServersApproval() {
        // The server clock is fixed, so both later starts fall on the same server day, which the
        // one-roll-a-day check relies on.
        GameServer server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        try {
            GameApp first = GameHarness.startGame();
            // The nest acts only once the server time is known, so the test waits for a non-zero
            // serverTime as well as the screen.
            GameHarness.playUntil(first, () -> first.getScreen() != null && GameState.serverTime != 0);
            Home.name(first);
            // the diamonds that stages drop (RewardAction pays them one at a time), in long play
            first.getPlayerData().addDiamond(100, 4);
            Actor nest = Clicks.find(first.getScreen().getBoard(), Actor.class, a -> a.getClass().getSimpleName().equals("NestWidget"));
            Clicks.click(nest); // the egg is out once the time is known: its level-up
            Clicks.click(Clicks.find(first.getPopups().levelUpDialog, UpgradeButton.class, button -> true));
            // The hatch completes on the server's answer, so the level is awaited instead of read
            // at once.
            StandIn.await(() -> first.getPlayerData().colorDragonLevel.get() == 1);
            assertEquals(0, first.getPlayerData().chapterEgg.size, "the egg lays none before it hatches");

            // The egg is rolled at a start, so the game is started again to see it.
            GameApp game = GameHarness.rebootGame();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            PlayerData data = profile.playerData;
            GameHarness.playUntil(game, () -> game.getScreen() != null && data.chapterEgg.size > 0);
            GameHarness.play(game, 0.2f); // the roll's change (1007) refreshes home
            ChapterView card = chapterCard(game, 1);
            // Default 0 means no egg on the chapter; any positive value is the egg's kind.
            int kind = data.chapterEgg.get(card.chapter.id, 0);
            assertTrue(kind > 0, "the egg is on chapter 1, the only chapter begun");
            long money = data.getMoney();

            Clicks.click(card.eggImage);
            GameHarness.play(game, 2.2f); // the egg wobbles, then the server is asked (act 10)
            StandIn.await(() -> data.chapterEgg.get(card.chapter.id, 0) == 0);
            int eggDiamond = profile.colorDragons.findById(1).eggDiamond;
            // Kind 3 pays eggDiamond as money. Kind 1 pays exactly eggDiamond coins onto a coin
            // balance that is 0 here. Other kinds pay at least that many coins.
            if (kind == 3) {
                assertEquals(money + eggDiamond, data.getMoney());
            } else if (kind == 1) {
                assertEquals(eggDiamond, data.getCoin());
            } else {
                assertTrue(data.getCoin() >= eggDiamond);
            }
            assertTrue(data.consistCoin());

            GameApp sameDay = GameHarness.rebootGame(); // one roll a day
            GameHarness.playUntil(sameDay, () -> sameDay.getScreen() != null && GameState.serverTime != 0);
            GameHarness.play(sameDay, 0.2f);
            // Same fixed day: no new egg is rolled, and the claimed one is gone.
            assertEquals(0, sameDay.getPlayerData().chapterEgg.size);
        } finally {
            StandIn.stop(server);
        }
    }

    /** Home's card of the chapter, as the player sees it. */
    static ChapterView chapterCard(GameApp game, int chapterId) {
        // Only a visible card with a chapter set is matched, so hidden or empty cards are skipped.
        return Clicks.find(game.getScreen().getBoard(), ChapterView.class,
                v -> v.isVisible() && v.getChapter() != null && v.getChapter().id == chapterId);
    }

    /**
     * Matches on the simple class name, depth-first, and returns the first hit or null.
     */
    static Actor find(Group root, String type) {
        for (Actor child : root.getChildren()) {
            if (child.getClass().getSimpleName().equals(type)) return child;
            if (child instanceof Group) {
                Actor found = find((Group) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
