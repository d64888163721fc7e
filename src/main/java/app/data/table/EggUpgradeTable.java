/*
 * Loads egg upgrade rows from a JSON array and indexes them by level rather than by a separate id.
 * parse reads each element through EggUpgradeEntry.read, and findById looks a row up by that
 * level.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EggUpgradeTable {

	IntMap<EggUpgradeEntry>	byId;

	private EggUpgradeTable() {
		byId = new IntMap<EggUpgradeEntry>();
	}
	public static EggUpgradeTable parse(String jsonString, Json json, JsonReader parser) {
		JsonValue jsonValue = parser.parse(jsonString);
		EggUpgradeTable table = new EggUpgradeTable();

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			EggUpgradeEntry info = json.readValue(EggUpgradeEntry.class, jsonValue.get(i));

			// A repeated level replaces the earlier row.
			table.byId.put(info.level, info);
		}

		return table;
	}
	/**
	 * The argument is a level, because entries are stored under EggUpgradeEntry.level; returns
	 * null when that level is absent.
	 */
	public EggUpgradeEntry findById(int id) {
		return byId.get(id);
	}

	public static final class EggUpgradeEntry implements Json.Serializable {
		public int level;
		public float speedUp;
		public int levelupCost;
		public int eggDiamond;

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.level = jsonData.getInt("level");
			this.speedUp = jsonData.getFloat("speed_up");
			this.levelupCost = jsonData.getInt("levelup_cost");
			this.eggDiamond = jsonData.getInt("egg_diamond");
		}

	}
}
