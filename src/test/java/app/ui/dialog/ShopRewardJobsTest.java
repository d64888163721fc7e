package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.StepProgress;
import app.assets.PlayerProfile;
import app.data.table.RewardTable;
import app.data.table.StoreConfigs;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.TapMasterPanel;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * Jobs of the home menus through their own dialogs on a new game: eggs, the coin exchange, the
 * gem mall and achievements (the rate reward: PopupJobsTest).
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

    /**
     * G6 from the shop tab: the double spirit row opens the spirit card mall, whose double spirit
     * time is bought with diamonds (the shortage offer when short) and whose x4 card is refused
     * offline; the gem row shows the gem item, whose buy starts its payment.
     */
    @Test
    void theGemMallSellsDoubleSpiritTimeForDiamondsAndAGemItemForMoney() {
        // the stand-in server names the hero, as the avatar asks first; the game started offline
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            MainDialog menu = Home.openMenu(game);
            Home.tab(menu, 2);
            StoreConfigs.StoreItem spirit = profile.stores.findByCategory(5);
            Clicks.click(Home.storeCard(menu, spirit));
            GemShopDialog mall = Home.shown(game, GemShopDialog.class);
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase"))); // more diamonds than a new game has
            assertEquals(0, data.getDoubleSpirit());
            assertTrue(game.getPopups().tipDialog.hasParent());

            // the diamonds that stages drop (RewardAction, item 1002), one at a time in play
            data.addDiamond(spirit.value.getValue() - data.getDiamond(), 4);
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase")));
            assertEquals(3600, data.getDoubleSpirit());
            assertEquals(0, data.getDiamond());
            GameHarness.play(game, 0.6f); // the double spirit card counts down: the next buy button is the x4 card's
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase")));
            assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_game_state_restrict")));
            assertNull(purchases.getPendingItem());
            mall.hide();

            StoreConfigs.StoreItem gem = profile.stores.findByCategory(6);
            Clicks.click(Home.storeCard(menu, gem));
            Clicks.click(Home.shown(game, GemInfoDialog.class).getOkButton());
            assertSame(gem, purchases.getPendingItem());
        } finally {
            purchases.clearPendingItem();
            StandIn.stop(server);
        }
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
