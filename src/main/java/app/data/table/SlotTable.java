/*
 * Loads slot rows from a JSON array into a list that keeps the file order and any duplicates. Both
 * lookups scan that list: one finds a given slot number and the other finds the highest slot
 * number.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SlotTable {

	Array<SlotEntry> entries;

	private SlotTable() {
		entries = new Array<SlotTable.SlotEntry>();
	}
	public static SlotTable parse(String jsonString, Json json, JsonReader parser) {
		SlotTable table = new SlotTable();

		JsonValue jsonValue;

		jsonValue = parser.parse(jsonString);

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			SlotEntry info = json.readValue(SlotEntry.class, jsonValue.get(i));

			table.entries.add(info);
		}

		return table;
	}

	/**
	 * Only a slot number above 0 can win, so an empty table, or one whose slots are all 0 or less,
	 * returns null. On a tie the earliest entry is kept, because the comparison is strictly
	 * greater than.
	 */
	public SlotEntry findHighestSlot() {
		SlotEntry temp = null;
		int maxSlot = 0;
		for (int i = 0; i < entries.size; i++) {
			SlotEntry entry = entries.get(i);
			if (entry.slot > maxSlot) {
				temp = entry;
				maxSlot = entry.slot;
			}
		}
		return temp;
	}
	public Array<SlotEntry> getEntries() {
		return entries;
	}

	/**
	 * Returns the first entry in file order with this slot number, or null.
	 */
	public SlotEntry findBySlot(int slot) {
		for (int i = 0; i < entries.size; i++) {
			SlotEntry entry = entries.get(i);
			if (entry.slot == slot) {
				return entry;
			}
		}
		return null;
	}

	public static class SlotEntry implements Json.Serializable {

		public int slot;
		public int type;
		public int parami;
		public int diamondUnlock;


		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.slot = jsonData.getInt("slot");
			this.type = jsonData.getInt("type");
			this.parami = jsonData.getInt("parami");
			this.diamondUnlock = jsonData.getInt("diamond_unlock");
		}


	}

}
