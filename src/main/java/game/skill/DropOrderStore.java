/*
 * Keeps pending purchase orders in a local libGDX Preferences store keyed by order id, each value
 * a Base64-encoded JSON object with identify, sign, signData and payType. processOrders hands
 * every stored entry, still encoded, to PurchaseManager2.restorePurchase and returns how many
 * there were. Entries stay until removeOrder deletes them. Saving and processing do nothing when
 * GameConfig.analyticsEnabled is false, but reading and removing are not gated.
 */
package game.skill;

import app.assets.GameConfig;
import di.ServiceLocator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;
import java.util.Map;

public class DropOrderStore {

    public void saveOrder(String orderId, String dropSignData, String dropSign, String identify, int revivePrice) {
        if(!GameConfig.analyticsEnabled) return;
        Preferences prefs = Gdx.app.getPreferences("dragon-droporder");
        // Only the first save for an order id is kept; later saves with the same id are ignored.
        if (!prefs.contains(orderId)) {
            StringWriter sw = new StringWriter();
            Json json = new Json(JsonWriter.OutputType.json);
            json.setWriter(sw);
            json.writeObjectStart();
            json.writeValue("identify", identify);
            json.writeValue("sign", dropSign);
            json.writeValue("signData", dropSignData);
            json.writeValue("payType", revivePrice);
            json.writeObjectEnd();
            String data = sw.toString();
            prefs.putString(orderId, Base64Coder.encodeString(data));
            prefs.flush();
        }
    }

    public Map<String, ?> getOrders() {
        return Gdx.app.getPreferences("dragon-droporder").get();
    }

    public void removeOrder(String orderId) {
        Preferences prefs = Gdx.app.getPreferences("dragon-droporder");
        prefs.remove(orderId);
        prefs.flush();
    }

    public int processOrders() {
        if(!GameConfig.analyticsEnabled) return 0;
        int num = 0;
        Map<String, ?> orders = getOrders();
        num = orders.size();
        for (Map.Entry<String, ?> order : orders.entrySet()) {
            String orderId = order.getKey();
            // The cast holds for entries written by saveOrder, which stores strings only.
            String data = (String) order.getValue();
            System.out.println("found drop order orderId="+orderId+" data="+data);
            PurchaseManager2 purchase = ServiceLocator.get().getInstance(PurchaseManager2.class);
            purchase.restorePurchase(orderId, data);
        }
        return num;
    }
}
