package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import app.data.table.StoreConfigs;
import app.ui.dialog.QrPayPanel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Base64Coder;
import di.ServiceLocator;
import game.main.GameApp;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.GameHarness;
import testsupport.StandIn;

/**
 * Purchases through the game's own payment code against the stand-in, whose orders are never
 * paid: the QR purchase (prePay, then the panel's payCheck polls) and the store purchase and its
 * restore (iapCheck) grant nothing.
 */
class PaymentServerJobsTest {
    static GameServer server;
    static GameApp game;
    static PlayerData data;
    static PurchaseManager2 purchases;

    @BeforeAll
    static void start() {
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
            if (item.identify != null && !item.identify.isEmpty() && item.value.getValue() > 0) return item;
        }
        throw new AssertionError("no item for money in the store table");
    }

    @Test
    void anUnpaidQrOrderGrantsNothing() {
        StoreConfigs.StoreItem item = paidItem();
        int diamonds = data.getDiamond();
        game.getPopups().showPurchase(item, 1);
        QrPayPanel panel = game.getPopups().buyDialog;
        for (int i = 0; i < 6; i++) panel.act(0.3f); // shown: the payment starts with prePay
        StandIn.await(() -> item.payload != null && !item.payload.isEmpty());

        panel.act(2.1f); // the panel's poll: payCheck
        assertTrue(purchases.payChecking);
        StandIn.await(() -> !purchases.payChecking);
        assertSame(item, purchases.getPendingItem());
        assertEquals(diamonds, data.getDiamond());
        assertFalse(data.iapBonus);

        // closing the panel drops the order
        panel.resetAndHide();
        assertNull(purchases.getPendingItem());
    }

    @Test
    void anUnpaidStoreReceiptIsNotRestored() {
        StoreConfigs.StoreItem item = paidItem();
        DropOrderStore orders = ServiceLocator.get().getInstance(DropOrderStore.class);
        Gdx.app.getPreferences("dragon-droporder").putString("GPA.0001", "kept").flush();
        String receipt = Base64Coder.encodeString("{identify:\"" + item.identify
                + "\",sign:\"c2ln\",signData:\"{}\",payType:3}");
        purchases.restorePurchase("GPA.0001", receipt);

        StandIn.await(() -> !orders.getOrders().containsKey("GPA.0001"));
        assertFalse(data.iapBonus);
    }
}
