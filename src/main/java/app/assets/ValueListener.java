package app.assets;

import app.data.table.StoreConfigs;

/**
 * Notified with the store item, a flag string and a quantity whenever a value changes.
 */
public interface ValueListener {

    public abstract void onValueChanged(StoreConfigs.StoreItem item, String flag, int quantity);
}
