/*
 * Loads storage rows from a JSON array and keeps only the rows with id 1 and id 2, in the first
 * and second fields. Each StorageInfo turns three array columns, stored as JSON strings, into
 * SecureInt arrays through UiUtils.toSecureInts.
 */
package app.data.table;

import app.util.SecureInt;
import app.util.UiUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class StorageTable {
	public StorageInfo first, second;
	
	private StorageTable () {}
	
	public static StorageTable load(String jsonFileName, Json json, JsonReader reader) {
		StorageTable table = new StorageTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			StorageInfo s = json.readValue(StorageInfo.class, list.get(i));
			// Rows with other ids are dropped, a repeated id keeps the last row, and a missing id
			// leaves its field null.
			if (s.id == 1) {// first
				table.first = s;
			} else if (s.id == 2) { // second
				table.second = s;
			}
		}
		
		return table;
	}
	
	public static final class StorageInfo implements Json.Serializable {
		public int id;
		
		public SecureInt[] upgradeCost;
		public SecureInt[] capacity;
		public SecureInt[] fillCost;
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			int type = jsonData.getInt("upgrade_currency");
			
			upgradeCost = UiUtils.toSecureInts(json.fromJson(int[].class, jsonData.getString("upgrade_cost")));
			capacity = UiUtils.toSecureInts(json.fromJson(int[].class, jsonData.getString("capacity")));
			fillCost = UiUtils.toSecureInts(json.fromJson(int[].class, jsonData.getString("fill_cost")));
		}

		@Override
		public void write(Json json) {

		}
	}
}
