/*
 * Loads store items, sorts them by their index field, and offers first-match lookups by id,
 * category, parami1 or identify. While loading it also sums every item's parami1 and parami2.
 * verify later recomputes those sums over the current items and, when they differ, reports through
 * GameUtil.uploadUserMachine and throws, so it only detects changes made after load.
 */
package app.data.table;

import app.util.SecureInt;
import app.util.StringUtils;
import app.util.UiUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import game.skill.GameUtil;

import java.util.Comparator;

/**
 * 商店数据
 *
 */
public class StoreConfigs {

	/**
	 * Sums of parami1 and parami2 taken at load time, kept as the reference values for verify.
	 */
	int totalParami1;
	int totalParami2;

	Array<StoreItem> items = new Array<>();

	private StoreConfigs() {

	}

	public static StoreConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		StoreConfigs data = new StoreConfigs();
        JsonValue jsonValue = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonValue.size; i++) {
			JsonValue record = jsonValue.get(i);
            StoreItem storeItem = json.readValue(StoreItem.class, record);
            data.items.add(storeItem);
			data.totalParami1 += storeItem.parami1;
			data.totalParami2 += storeItem.parami2;
		}
		// Sorting by index ascending means each find method returns the lowest-index match, not
		// the first row in the file; for example, items with index 5 and 2 end up ordered as [2,
		// 5].
		data.items.sort(new Comparator<StoreItem>() {
			@Override
			public int compare(StoreItem o1, StoreItem o2) {
				if (o1.index > o2.index) {
					return 1;
				} else if (o1.index < o2.index) {
					return -1;
				}
				return 0;
			}
		});
		return data;
	}

	public Array<StoreItem> getItems() {
		return items;
	}

	/**
	 * Returns null when no item matches.
	 */
	public StoreItem findByParam1(int param1) {
		for (int i = 0; i < items.size; i++) {
			StoreItem item = items.get(i);
			if (item.parami1 == param1) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Blank input returns null before the scan. The comparison is made against each item's decoded
	 * identify.
	 */
	public StoreItem findByIdentify(String identify) {
		if (StringUtils.isBlank(identify)) {
			return null;
		}
		for (int i = 0; i < items.size; i++) {
			StoreItem item = items.get(i);
			if (identify.equals(item.identify)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Recomputes the sums over the live list. Raising one item's parami1 from 100 to 200 raises
	 * total1 by 100, so it no longer matches, and throw null raises a NullPointerException.
	 */
	public void verify() {
		int total1 = 0;
		int total2 = 0;
		for (StoreItem item : items) {
			total1 += item.parami1;
			total2 += item.parami2;
		}
		if (total1 != totalParami1 || total2 != totalParami2) {
			GameUtil.uploadUserMachine("store data has been modified.");
			throw null;
		}
	}
	
	/**
	 * Returns the first item in index order with this row id, or null.
	 */
	public StoreItem findById(int id) {
		for (int i = 0; i < items.size; i++) {
			StoreItem item = items.get(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	public StoreItem findByCategory(int category) {
		for (int i = 0; i < items.size; i++) {
			StoreItem item = items.get(i);
			if (item.category == category) {
				return item;
			}
		}
		return null;
	}
	
	public static final class StoreItem  implements Json.Serializable {

		public int id;
		public int index;
		public String name;
		public String icon;
		public int category;
		public SecureInt value;
		public int parami1;
		public int parami2;
		public int currency;
		public int money;
		public String identify;
		public int payIndex;
		
		// 扩展字段
		public String nameCn;
		public String modifyName;
		public String modifyPrice;
		public String payload;
		public String note;
		public String label;

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getInt("id");
            index = jsonData.getInt("index");
            name = jsonData.getString("name");
            icon = jsonData.getString("icon");
            category = jsonData.getInt("category");
            // value is wrapped in a SecureInt. pay_index, name_cn and money are optional,
            // defaulting to -1, this row's name and 0.
            value = new SecureInt(jsonData.getInt("value"));
            parami1 = jsonData.getInt("parami1");
            parami2 = jsonData.getInt("parami2");
            currency = jsonData.getInt("currency");
            identify = UiUtils.decodeString(jsonData.getString("identify"));
            payIndex = jsonData.getInt("pay_index", -1);
            nameCn = jsonData.getString("name_cn", name);
            money = jsonData.getInt("money", 0);
        }

        @Override
		public String toString() {
			return "StoreItem [id=" + id + ", index=" + index + ", name=" + name + ", icon=" + icon + ", category="
					+ category + ", value=" + value + ", parami1=" + parami1 + ", currency=" + currency + ", identify="
					+ identify + ", payIndex=" + payIndex + ", modifyName=" + modifyName + ", modifyPrice=" + modifyPrice
					+ ", payload=" + payload + "]";
		}

        @Override
        public void write(Json json) {

        }
    }
}
