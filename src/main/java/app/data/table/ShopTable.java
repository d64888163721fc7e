/*
 * Parses shop item rows from a JSON array into ShopItem objects keyed by item id. Each row's color
 * string is turned into a libGDX Color as the row is read.
 */
package app.data.table;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ShopTable {
    public static final class ShopItem implements Json.Serializable {
        public int itemId;
        public int resId;
        public int bulletId;
        public int currencyType;
        public int currencyValue;
        public int attrType;
        public float attrValue;
        public String name;
        public Color color;
        public String identify;
        public String attrName, thumb;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            itemId = arg1.getInt("id");
            resId = arg1.getInt("res_id");
            bulletId = arg1.getInt("bullet_id");
            currencyType = arg1.getInt("currency_type");
            currencyValue = arg1.getInt("currency_value");
            attrType = arg1.getInt("attr_type");
            attrValue = arg1.getFloat("attr_value");
            name = arg1.getString("name");
            attrName = arg1.getString("attr_name");
            identify = arg1.getString("identify");
            thumb = arg1.getString("thumb");
            // Color.valueOf parses a hex string such as "ff0000". If the string cannot be parsed
            // or the color key is absent, the exception's trace is printed and the item falls back
            // to Color.WHITE. That is the shared static instance, so an item's color must not be
            // modified in place.
            try {
                color = Color.valueOf(arg1.getString("color"));
            } catch (Exception e) {
                color = Color.WHITE;
                e.printStackTrace();
            }
        }
    }

    private IntMap<ShopItem> items = new IntMap<ShopTable.ShopItem>();

    /**
     * A repeated id keeps the last row read. getItem returns null for an id that was never loaded.
     */
    public static ShopTable load(String infoJson, Json json, JsonReader reader) {
        ShopTable result = new ShopTable();
        JsonValue array = reader.parse(infoJson);
        for (int i = 0; i < array.size; i++) {
            ShopItem shopItem = json.readValue(ShopItem.class, array.get(i));
            result.items.put(shopItem.itemId, shopItem);
        }

        return result;

    }

    public ShopItem getItem(int id) {
        return items.get(id);
    }

    public IntMap<ShopItem> getItems() {
        return items;
    }
}
