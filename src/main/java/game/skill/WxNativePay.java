package game.skill;

import app.assets.GameScreen;
import app.assets.PopupManager;
import app.data.table.StoreConfigs;
import di.ServiceLocator;

/**
 * QR-code payment of one order. After prePay gave the order (PurchaseManager2 put the code URL in
 * item.note and the order number in item.payload), the code is shown in the QR dialog, which asks
 * {@link #queryPayResult(boolean)} every 2 s. Each query is the payCheck of PurchaseManager2; only a
 * payCheck reply with paySuccess 1 completes the order there, so nothing is delivered unless the
 * server reports it paid.
 */
public class WxNativePay {
    private StoreConfigs.StoreItem order;
    private boolean querying;

    /**
     * payType is not used here. Only item.note is shown, and querying stays true until stopQuery.
     */
    public void startPay(StoreConfigs.StoreItem item, int payType) {
        this.order = item;
        this.querying = true;
        popups().showInfo(item.note);
    }

    public void queryPayResult(boolean manual) {
        // Queries before startPay or after stopQuery do nothing.
        if (!querying || order == null) {
            return;
        }
        PurchaseManager2 purchases = ServiceLocator.get().getInstance(PurchaseManager2.class);
        if (purchases.getPendingItem() != order) {
            // completeOrder cleared the order after a paid payCheck: the payment is done.
            boolean paid = purchases.getPendingItem() == null;
            // The query stops whenever another item or none is pending. The dialog is closed only
            // when none is pending, meaning paid.
            stopQuery();
            if (paid && popups().qrPayDialog != null) {
                popups().qrPayDialog.dismiss();
            }
            return;
        }
        // Still pending: ask the server again, passing manual through.
        purchases.recheckPendingOrder(manual);
    }

    public boolean hasPendingOrder() {
        return querying && order != null;
    }

    public void stopQuery() {
        querying = false;
        order = null;
    }

    private PopupManager popups() {
        return ServiceLocator.get().getInstance(GameScreen.class).owner.getPopups();
    }
}
