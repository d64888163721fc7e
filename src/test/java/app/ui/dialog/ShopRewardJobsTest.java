package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.StepProgress;
import app.assets.EventRouter;
import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.RewardTable;
import app.data.table.ShopTable;
import app.data.table.StoreConfigs;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.TapMasterPanel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.ServiceLocator;
import game.fashion.shop.DressItemCell;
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
 * gem mall, the fashion shop and achievements (the rate reward: PopupJobsTest).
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

    /**
     * The shop tab's egg card shows the egg's price; the purchase pays it, the egg incubates,
     * and once its incubation has run down in play its card hatches it. An egg short of its
     * diamonds is not bought.
     */
    @Test
    void anEggIsBoughtAtItsStorePriceAndStartsIncubating() {
        MainDialog menu = Home.openMenuNamedOnline(game);
        Home.tab(menu, 2);
        // Only unowned eggs are clicked, since the check is that an egg card opens the purchase
        // dialog. Each dialog is hidden so the next card's click opens it afresh.
        for (int pet = 2; pet <= 13; pet++) { // every egg shows its price
            if (profile.pets.getPet(pet).isOwned()) continue;
            Clicks.click(eggCard(menu, pet));
            assertTrue(game.getPopups().eggPurchaseDialog.hasParent());
            game.getPopups().eggPurchaseDialog.hide();
        }
        EggPurchaseDialog eggs = game.getPopups().eggPurchaseDialog;
        // The PetInfo is kept so ownership can be read at each step. A bought egg gives the dragon
        // (hasDragon) but the pet is owned only once it hatches.
        PetTable2.PetInfo pet = profile.pets.getPet(2); // 300 money
        long money = data.getMoney();
        Clicks.click(eggCard(menu, 2));
        Clicks.click(eggs.getOkButton());
        assertEquals(money - 300, data.getMoney());
        assertTrue(data.hasDragon(2));
        assertFalse(pet.isOwned());

        // the incubation runs down in play
        GameHarness.play(game, pet.hatchCount - 1);
        assertTrue(data.getIncubationTime(2) > 0);
        Clicks.click(eggCard(menu, 2)); // not yet
        assertFalse(pet.isOwned());
        // The further 1.5 passes the last unit with margin and leaves exactly one hatch pending
        // for the card to take.
        GameHarness.play(game, 1.5f);
        assertEquals(1, data.getPendingHatches());
        Clicks.click(eggCard(menu, 2));
        assertTrue(pet.isOwned());
        assertEquals(1, pet.levelCounter.getValue());

        // The diamond count is read after the card click and compared after OK. A refused buy must
        // neither give the dragon nor take diamonds.
        Clicks.click(eggCard(menu, 4)); // 100 diamonds, more than a new game has
        int diamonds = data.getDiamond();
        Clicks.click(eggs.getOkButton());
        assertFalse(data.hasDragon(4));
        assertEquals(diamonds, data.getDiamond());
    }

    /**
     * Depth-first search of the actor tree for the first HeroInfoPanel with this pet id; null when
     * none is found.
     */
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

    /**
     * The shop tab's coin pack, confirmed, buys coins for 100 diamonds (the shortage offer
     * when short); in the foreign land the same pack buys silver coins for 100 pink diamonds.
     */
    @Test
    void diamondsBuyCoinsAndPinkDiamondsBuySilverCoins() {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            MainDialog menu = Home.openMenu(game);
            // the diamonds and pink diamonds that stages drop (RewardAction pays them one at a time), in long play
            data.addDiamond(100, 4);
            data.addPinkDiamond(100, 1);
            long money = data.getMoney();
            // Read before the buy, so it is the amount this pack pays.
            long coins = GameUtil.calcCoinAmount();

            buyCoinPack(menu);
            assertEquals(money + coins, data.getMoney());
            assertEquals(10, data.getDiamond());
            buyCoinPack(menu); // short of diamonds: the shortage offer, nothing bought
            assertEquals(money + coins, data.getMoney());
            menu.hide();

            Home.travelToTheForeignLand(game, server);
            buyCoinPack(Home.openMenu(game));
            // Silver coins start from none here, so one pack leaves exactly one dungeon reward.
            // The 100 pink diamonds added above pay it down to 0.
            assertEquals(GameUtil.calcDungeonReward(), data.getCoin());
            assertEquals(0, data.getPinkDiamond());
            assertTrue(data.consistAll() && data.consistCoin());
        } finally {
            StandIn.stop(server);
        }
    }

    /** The shop tab's coin pack, confirmed in its purchase dialog. */
    private void buyCoinPack(MainDialog menu) {
        Home.tab(menu, 2);
        // Category 1 is the coin pack's store row; both currencies go through the same card.
        Clicks.click(Home.storeCard(menu, profile.stores.findByCategory(1)));
        Clicks.click(game.getPopups().purchaseConfirmDialog.confirmButton);
    }

    /**
     * From the shop tab: the double spirit row opens the spirit card mall, whose double spirit
     * time is bought with diamonds (the shortage offer when short) and whose x4 card is refused
     * offline; the gem row shows the gem item, whose buy starts its payment.
     */
    @Test
    void theGemMallSellsDoubleSpiritTimeForDiamondsAndAGemItemForMoney() {
        // the stand-in server names the hero, as the avatar asks first; the game started offline
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        // The pending item is cleared in finally because it stays in the one purchase manager
        // shared by the tests.
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            MainDialog menu = Home.openMenu(game);
            Home.tab(menu, 2);
            StoreConfigs.StoreItem spirit = profile.stores.findByCategory(5);
            Clicks.click(Home.storeCard(menu, spirit));
            GemShopDialog mall = Home.shown(game, GemShopDialog.class);
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase"))); // more diamonds than a new game has
            assertEquals(0, data.getDoubleSpirit());
            assertTrue(game.getPopups().purchaseTipDialog.hasParent());

            // the diamonds that stages drop (RewardAction, item 1002), one at a time in play
            data.addDiamond(spirit.value.getValue() - data.getDiamond(), 4);
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase")));
            assertEquals(3600, data.getDoubleSpirit());
            assertEquals(0, data.getDiamond());
            GameHarness.play(game, 0.6f); // the double spirit card counts down: the next buy button is the x4 card's
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase")));
            assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_game_state_restrict")));
            // The refused x4 card starts no payment: nothing is pending.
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

    /**
     * On the server's config, read at the login (online, a share-reward day): short of
     * diamonds for double spirit time, the mall offers the day's share; the x4 card passes the
     * online check and starts its payment, which stays unpaid.
     */
    @Test
    void onTheServersConfigTheX4CardPassesOnlineAndAShortageOffersTheShare() {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        // Set before the first start because the config is read at the login.
        server.setConfig("{\"todayShareReward\":true}");
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            // A fresh game that logs in online; the checks below use its profile and popups, not
            // the test's own game.
            GameApp online = StandIn.firstStart();
            MainDialog menu = Home.openMenu(online);
            Home.tab(menu, 2);
            Clicks.click(Home.storeCard(menu, online.getProfile().stores.findByCategory(5)));
            GemShopDialog mall = Home.shown(online, GemShopDialog.class);
            Clicks.click(Clicks.button(mall, GameUtil.getText("text_purchase"))); // more diamonds than a new game has
            ConfirmDialog offer = online.getPopups().alertDialog;
            assertTrue(offer.hasParent());
            assertNotNull(Clicks.find(offer, Label.class,
                    label -> GameUtil.getText("tip_share_get_100_diamonds").contentEquals(label.getText())));
            offer.hide();

            StoreConfigs.StoreItem x4 = online.getProfile().stores.findByIdentify("gem_spirit_x4");
            Label x4Name = Clicks.find(mall, Label.class, label -> GameUtil.getText(x4.name).contentEquals(label.getText()));
            // The name label's grandparent is the x4 card, so the buy button is looked up inside
            // that card only.
            Clicks.click(Clicks.button(x4Name.getParent().getParent(), GameUtil.getText("text_purchase"))); // its card's buy
            assertFalse(Tips.shown(online).contains(GameUtil.getText("tip_game_state_restrict")));
            assertSame(x4, purchases.getPendingItem());
            // The payment stays unpaid, so no x4 card is granted.
            assertEquals(0, online.getPlayerData().getSpiritx4());
        } finally {
            purchases.clearPendingItem();
            StandIn.stop(server);
        }
    }

    /**
     * In the fashion tab, a dress short of dress coins (item 1008) offers the dress coin pack and
     * the real-money dress offers itself; the pack bought by QR stays unpaid, so nothing is granted.
     * The shop tab does not list these two rows.
     */
    @Test
    void aDressShortOfItsPriceOffersItsPurchaseWhichStaysUnpaid() {
        MainDialog menu = Home.openMenuNamedOnline(game);
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_fashion")));
        // Lets the tab switch settle before the current tab is read.
        GameHarness.play(game, 0.5f);
        assertEquals(7, menu.currentTab());

        TextButton coinDress = dressBuyButton(menu, 104);
        assertTrue(shows((DressItemCell) coinDress.getParent(), GameUtil.formatText("dress_attr_name_2", 20)));
        Clicks.tapInside(coinDress);
        PaymentDialog offer = game.getPopups().paymentDialog;
        assertTrue(offer.hasParent());
        assertTrue(shows(offer, GameUtil.formatText("tip_spend_money_purchase", "￥ 12", GameUtil.getText("store_coin_dress"))));
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        try {
            Clicks.click(Clicks.button(offer, GameUtil.getText("text_payby_alipay")));
            GameHarness.play(game, 1);
            assertSame(profile.stores.findByIdentify("coin_dress"), purchases.getPendingItem());
            // Unpaid: no dress coins arrive and the dress is not added.
            assertEquals(0, data.getItemCount(1008));
            assertFalse(data.dresses.contains(((ShopTable.ShopItem) coinDress.getUserObject()).itemId));
        } finally {
            purchases.clearPendingItem(); // the order stays open in the one purchase manager
        }

        // Time passes before the next tap, after the offer's first use.
        GameHarness.play(game, 1);
        Clicks.tapInside(dressBuyButton(menu, 1));
        assertTrue(offer.hasParent());
        StoreConfigs.StoreItem dressMan = profile.stores.findByIdentify("dress_man");
        assertTrue(shows(offer, GameUtil.formatText("tip_spend_money_purchase", "￥ 12", GameUtil.getText(dressMan.name))));
        offer.hide();

        Home.tab(menu, 2); // the shop tab's rows are not the fashion's
        assertNotNull(Home.storeCard(menu, profile.stores.findByIdentify("dragon_nana")));
        assertNull(Home.storeCard(menu, dressMan));
        assertNull(Home.storeCard(menu, profile.stores.findByIdentify("coin_dress")));
    }

    /** The buy button of the fashion card whose dress is paid in the given currency. */
    static TextButton dressBuyButton(MainDialog menu, int currencyType) {
        // The first buy button under the menu whose ShopItem is paid in this currency.
        return Clicks.find(menu, TextButton.class, b -> b.getUserObject() instanceof ShopTable.ShopItem
                && ((ShopTable.ShopItem) b.getUserObject()).currencyType == currencyType);
    }

    /**
     * True when any Label under root shows exactly this text.
     */
    static boolean shows(com.badlogic.gdx.scenes.scene2d.Group root, String text) {
        return Clicks.find(root, Label.class, label -> text.contentEquals(label.getText())) != null;
    }

    /** The achievement tab's row pays a completed step's diamonds once; the next step is not reached yet. */
    @Test
    void aCompletedAchievementStepPaysItsDiamondsOnce() {
        RewardTable.RewardInfo info = profile.achievements.getById(1);
        StepProgress progress = data.getAchievement(info.type);
        int diamonds = data.getDiamond();
        // the monsters felled in long play, through the game's own count of them (EventRouter)
        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(info.type, info.target[0]);
        // The server is up only while the menu opens; the claim clicks run without it.
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        MainDialog menu;
        try {
            menu = Home.openMenu(game); // the stand-in server names the hero, as the avatar asks first
        } finally {
            StandIn.stop(server);
        }
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_achievement")));
        TapMasterPanel row = Clicks.find(menu, TapMasterPanel.class, panel -> panel.getUserObject() == info);

        Clicks.click(row);
        // The first step pays rewards[0] and moves the progress to step 1.
        assertEquals(diamonds + info.rewards[0], data.getDiamond());
        assertEquals(1, progress.step);
        Clicks.click(row); // the next step is not reached yet
        assertEquals(diamonds + info.rewards[0], data.getDiamond());
    }
}
