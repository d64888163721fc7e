package app.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import di.ServiceLocator;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;

/** The chapter card of home: the reward for all 20 stars of a chapter. */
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
