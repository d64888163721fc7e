package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.StepProgress;
import app.assets.PlayerProfile;
import app.data.table.RewardTable;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.TapMasterPanel;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;

/**
 * Jobs of the home menus through their own dialogs on a new game: eggs, the coin exchange and
 * achievements (the rate reward: PopupJobsTest).
 */
class ShopRewardJobsTest {
    GameApp game;
    PlayerProfile profile;
    PlayerData data;

    @BeforeEach
    void start() {
        game = GameHarness.startGame();
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        data = profile.playerData;
    }

    @Test
    void anEggIsBoughtAtItsStorePriceAndStartsIncubating() {
        for (int pet = 2; pet <= 13; pet++) game.getPopups().showShowcase(profile.pets.getPet(pet)); // every egg has a price
        game.getPopups().showShowcase(profile.pets.getPet(2)); // 300 money
        EggPurchaseDialog eggs = game.getPopups().showcaseDialog;
        long money = data.getMoney();

        eggs.result(null);
        assertEquals(money - 300, data.getMoney());
        assertTrue(data.hasDragon(2));
        assertTrue(data.getIncubationTime(2) > 0);

        // the egg card of the dragon tab hatches it once its incubation has run down
        data.update(profile.pets.getPet(2).hatchCount);
        MainDialog menu = game.getPopups().showPause(2);
        Clicks.click(eggCard(menu, 2));
        assertTrue(profile.pets.getPet(2).isOwned());

        game.getPopups().showShowcase(profile.pets.getPet(4)); // 100 diamonds, more than a new game has
        int diamonds = data.getDiamond();
        eggs.result(null);
        assertFalse(data.hasDragon(4));
        assertEquals(diamonds, data.getDiamond());
    }

    static HeroInfoPanel eggCard(com.badlogic.gdx.scenes.scene2d.Group root, int petId) {
        for (com.badlogic.gdx.scenes.scene2d.Actor child : root.getChildren()) {
            if (child instanceof HeroInfoPanel && ((HeroInfoPanel) child).getPet().petId == petId) return (HeroInfoPanel) child;
            if (child instanceof com.badlogic.gdx.scenes.scene2d.Group) {
                HeroInfoPanel found = eggCard((com.badlogic.gdx.scenes.scene2d.Group) child, petId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    void diamondsBuyCoinsAndPinkDiamondsBuySilverCoins() {
        data.addDiamondSrc(100, 0);
        data.addPinkDiamond(100, 0);
        long money = data.getMoney();
        long coins = GameUtil.calcCoinAmount();

        GameUtil.purchase(null, false); // PurchaseConfirmDialog on normal land
        assertEquals(money + coins, data.getMoney());
        assertEquals(10, data.getDiamond());
        GameUtil.purchase(null, false); // short of diamonds: the shortage offer, nothing bought
        assertEquals(money + coins, data.getMoney());

        GameUtil.purchase(null, true); // in foreign land
        assertEquals(GameUtil.calcDungeonReward(), data.getCoin());
        assertEquals(0, data.getPinkDiamond());
        assertTrue(data.consistAll() && data.consistCoin());
    }

    @Test
    void aCompletedAchievementStepPaysItsDiamondsOnce() {
        RewardTable.RewardInfo info = profile.achievements.getById(1);
        TapMasterPanel row = new TapMasterPanel();
        row.setData(info);
        StepProgress progress = data.getAchievement(info.type);
        int diamonds = data.getDiamond();

        data.addAchievementProgress(info.type, info.target[0]);
        row.refresh();
        Clicks.click(row);
        assertEquals(diamonds + info.rewards[0], data.getDiamond());
        assertEquals(1, progress.step);
        Clicks.click(row); // the next step is not reached yet
        assertEquals(diamonds + info.rewards[0], data.getDiamond());
    }
}
