package app.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import di.ServiceLocator;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.StandIn;

/** The chapter card of home: the reward for all 20 stars of a chapter, the colour dragon's eggs. */
class ChapterRewardJobsTest {

    @Test
    void allTwentyStarsOfAChapterPayItsRewardOnce() {
        GameHarness.startGame();
        PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        ChapterView card = new ChapterView(0); // chapter 1, which a new game has started
        long reward = card.chapter.allStarRewards;
        long money = data.getMoney();
        Actor claim = find(card, "CostButton");

        card.refresh();
        Clicks.click(claim); // nothing to claim below 20 stars
        assertEquals(money, data.getMoney());
        for (int stage = 1; stage <= 4; stage++) data.startMission(card.chapter.id, stage, 5);
        card.refresh();

        Clicks.click(claim);
        assertEquals(money + reward, data.getMoney());
        assertTrue(data.isResultMarked(card.chapter.id));
        Clicks.click(claim);
        assertEquals(money + reward, data.getMoney());
        assertTrue(data.consistAll());
    }

    @Test
    void aChapterEggOfTheColourDragonPaysOnTheServersApproval() {
        GameServer server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        try {
            GameHarness.startGame();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            PlayerData data = profile.playerData;
            ChapterView card = new ChapterView(0);
            data.colorDragonLevel.setValue(1);
            data.chapterEgg.put(card.chapter.id, 1);
            card.refresh();

            Clicks.click(card.eggImage);
            card.act(2.1f); // the egg wobbles, then the server is asked (act 10)
            card.act(0.1f);
            StandIn.await(() -> data.chapterEgg.get(card.chapter.id, 0) == 0);
            assertEquals(profile.colorDragons.findById(1).eggDiamond, data.getCoin());
            assertTrue(data.consistCoin());
        } finally {
            StandIn.stop(server);
        }
    }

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
