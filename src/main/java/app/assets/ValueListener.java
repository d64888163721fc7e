package app.assets;

import app.data.table.StoreConfigs;

/**
 * Notified with the store item, the order number and the pay channel when a payment request
 * finishes.
 */
public interface ValueListener {

    public abstract void onResult(StoreConfigs.StoreItem item, String orderNo, int channel);
}
