package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import app.data.table.ShopTable;
import app.data.table.StoreConfigs;
import app.assets.FontAssets;
import app.network.FlagSet;
import app.reincarnation.HomeView;
import app.ui.dialog.DragonNanaPanel;
import app.ui.dialog.MainDialog;
import app.ui.dialog.QrPayPanel;
import app.ui.dialog.RestoreIapDialog;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * Purchases through the game's own payment code against the stand-in, whose orders are never
 * paid: the QR purchase from the fashion tab (prePay, then the panel's payCheck polls), the restore from Settings
 * (iapCheck) and the server's restore of an item grant nothing; the server's disableIAP
 * instruction stops purchases. (The store purchase from home: HomeServerJobsTest.)
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaymentServerJobsTest {
    static GameServer server;
    static GameApp game;
    static PlayerData data;
    static PurchaseManager2 purchases;

    @BeforeAll
    static void start() {
        // A fixed clock keeps the server's time the same on every run.
        server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        game = GameHarness.startGame();
        data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
    }

    @AfterAll
    static void stop() {
        StandIn.stop(server);
    }

    static StoreConfigs.StoreItem paidItem() {
        for (StoreConfigs.StoreItem item : ServiceLocator.get().getInstance(PlayerProfile.class).stores.getItems()) {
            // A paid item is the first row that has a store identify and a positive price.
            if (item.identify != null && !item.identify.isEmpty() && item.value.getValue() > 0) return item;
        }
        // The test fails here instead of getting null from a table with no paid row.
        throw new AssertionError("no item for money in the store table");
    }

    /**
     * From the shop tab: the nana egg's store row shows its dialog, whose buy button starts the
     * purchase, which stays unpaid; another row tapped while it is open gets the tip that one is
     * being bought.
     */
    @Test
    @Order(0)
    void aStoreRowOfTheShopTabStartsAPurchaseThatStaysUnpaid() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        MainDialog menu = Home.openMenu(game);
        Home.tab(menu, 2);
        StoreConfigs.StoreItem nana = profile.stores.findByIdentify("dragon_nana");
        Clicks.click(Home.storeCard(menu, nana));
        DragonNanaPanel panel = Home.shown(game, DragonNanaPanel.class);
        int diamonds = data.getDiamond();
        Clicks.click(panel.getOkButton());
        // The item is pending as soon as the buy button is pressed, before the store answers.
        assertSame(nana, purchases.getPendingItem());

        // another row tapped while this one is being bought gets the tip that one is
        Clicks.click(Home.storeCard(menu, paidItem()));
        // The second tap leaves the first purchase pending and does not replace it.
        assertSame(nana, purchases.getPendingItem());
        assertTrue(Tips.shown(game).contains(GameUtil.getFormattedText("tip_current_purchasing_item",
                new Object[] {GameUtil.getText(nana.name)})));

        // The payload is set when prePay answers.
        StandIn.await(() -> nana.payload != null); // prePay answered; the store stand-in cancels
        StandIn.await(() -> purchases.getPendingItem() == null);
        assertFalse(data.hasAssistant);
        assertEquals(diamonds, data.getDiamond());
    }

    /**
     * The QR purchase from the fashion tab: a dress short of its dress coins offers their pack,
     * paid by QR; the panel's order stays unpaid and closing it drops the order.
     */
    @Test
    @Order(1)
    void anUnpaidQrOrderGrantsNothing() {
        StoreConfigs.StoreItem item = ServiceLocator.get().getInstance(PlayerProfile.class).stores.findByIdentify("coin_dress");
        int diamonds = data.getDiamond();
        MainDialog menu = Home.openMenu(game);
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_fashion")));
        GameHarness.play(game, 0.5f);
        // tapInside, not click: the row's listener decides by where on the stage the tap fell.
        Clicks.tapInside(Clicks.find(menu, TextButton.class, b -> b.getUserObject() instanceof ShopTable.ShopItem
                && ((ShopTable.ShopItem) b.getUserObject()).currencyType == 104));
        Clicks.click(Clicks.button(game.getPopups().paymentDialog, GameUtil.getText("text_payby_alipay")));
        QrPayPanel panel = game.getPopups().qrPayPanel;
        // Six steps of 0.3 s give the panel 1.8 s to show and send prePay.
        for (int i = 0; i < 6; i++) panel.act(0.3f); // shown: the payment starts with prePay
        StandIn.await(() -> item.payload != null && !item.payload.isEmpty());

        // One 2.1 s step takes the panel to its payCheck poll; payChecking stays true while the
        // check is answered.
        panel.act(2.1f); // the panel's poll: payCheck
        assertTrue(purchases.payChecking);
        StandIn.await(() -> !purchases.payChecking);
        // The order stays pending after an unpaid check.
        assertSame(item, purchases.getPendingItem());
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);

        // closing the panel drops the order
        panel.resetAndHide();
        // Hiding the panel clears the pending item.
        assertNull(purchases.getPendingItem());
        assertEquals(0, data.getItemCount(1008));
        // The menu is hidden so the next test opens it fresh.
        menu.hide();
    }

    @Test
    @Order(2)
    void restorePurchasesFromSettingsStaysUnpaid() {
        StoreConfigs.StoreItem item = paidItem();
        int diamonds = data.getDiamond();
        DropOrderStore orders = ServiceLocator.get().getInstance(DropOrderStore.class);
        // An order the store paid whose iapCheck failed is kept with this call for the next restore;
        // the desktop store never completes a purchase, so the order is kept here the same way.
        orders.saveOrder("GPA.0001", "{}", "c2ln", item.identify, 3);

        HomeView home = game.getScreen().getBoard();
        // The settings gear has no text, so it is found by its skin drawable.
        Button gear = Clicks.find(home, Button.class, button -> button.getStyle().up
                == ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable("ic_setting"));
        Clicks.click(gear);
        GameHarness.play(game, 1);
        TextButton restore = Clicks.button(game.getPopups().settingsDialog, GameUtil.getText("text_restore_purchase"));
        Clicks.click(restore);
        // the store restores nothing; the kept order goes to iapCheck, which answers unpaid
        StandIn.await(() -> !orders.getOrders().containsKey("GPA.0001"));
        GameHarness.play(game, 1);
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);

        // nothing left to restore: the player is told so
        Clicks.click(restore);
        // The second restore has no kept orders left, so it ends in the "none" tip.
        StandIn.await(() -> Tips.shown(game).contains(GameUtil.getText("tip_restore_iap_none")));
    }

    /** The server's restore of an item (serverIAP) shows it in the restore notice; its payment check stays unpaid. */
    @Test
    @Order(4)
    void theServersRestoreOfAnItemShowsItAndStaysUnpaid() {
        StoreConfigs.StoreItem item = paidItem();
        int diamonds = data.getDiamond();
        // This is an array so the anonymous listener can set it; with |= it stays true once event
        // 1067 has been seen.
        boolean[] checked = {false};
        ServiceLocator.get().getInstance(EventBus.class).subscribe(new EventBus.Listener() {
            public void onEvent(int id, Object payload) { checked[0] |= id == 1067; }

            public void onEvent(Object payload) { }
        });
        // Instructions reach the game only with the device's next reply, so nextReply must follow.
        server.queueInstruction(PlayerProfile.getDeviceId(), "serverIAP", item.identify, null, 0, 0);
        nextReply();
        // restoreIapDialog is null until it is first shown; hasParent means it is on the stage.
        StandIn.await(() -> game.getPopups().restoreIapDialog != null && game.getPopups().restoreIapDialog.hasParent());
        RestoreIapDialog dialog = game.getPopups().restoreIapDialog;
        assertNotNull(Clicks.find(dialog, Label.class, label -> GameUtil.format("tip_restore_iap_item",
                GameUtil.getText(item.name)).contentEquals(label.getText())));
        // the item is applied as a restore: payCheck answers unpaid
        StandIn.await(() -> checked[0]);
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);

        // an identify the store table does not know restores nothing
        Clicks.click(Clicks.button(dialog, GameUtil.getText("text_confirm")));
        GameHarness.play(game, 1);
        // The dialog was closed by confirm above, so it staying hidden shows that no restore was
        // offered.
        server.queueInstruction(PlayerProfile.getDeviceId(), "serverIAP", "no_such_item", null, 0, 0);
        nextReply();
        GameHarness.play(game, 1);
        assertFalse(dialog.hasParent());
    }

    /** The operator's instructions come with the device's next reply, here a feedback's. */
    static void nextReply() {
        Home.nextReply(game);
    }

    /**
     * This runs as Order 3, before the serverIAP test, and re-enables purchases at its end so the
     * later tests can buy.
     */
    @Test
    @Order(3)
    void theServersDisableIapInstructionStopsPurchasesUntilEnabled() {
        String device = PlayerProfile.getDeviceId();
        // The toast is queued before disableIAP, and both arrive with the same reply.
        server.queueInstruction(device, "showToast", "Store closed for maintenance", null, 0, 0);
        server.queueInstruction(device, "disableIAP", null, null, 0, 0);
        nextReply();
        StandIn.await(() -> FlagSet.hasFlag(32));
        StandIn.await(() -> Tips.shown(game).contains("Store closed for maintenance"));

        MainDialog menu = Home.openMenu(game);
        Home.tab(menu, 2);
        Clicks.click(Home.storeCard(menu, paidItem()));
        // While flag 32 is set, the tap starts no purchase.
        assertNull(purchases.getPendingItem());
        assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_game_state_disable_iap")));

        server.queueInstruction(device, "enableIAP", null, null, 0, 0);
        nextReply();
        // The test waits for the flag to clear so that no later test starts with purchases
        // disabled.
        StandIn.await(() -> !FlagSet.hasFlag(32));
    }
}
