/*
 * Loads monster stats from a JSON array into a map keyed by id. parse fills each MonsterEntry
 * through its read method, and findById returns the entry for an id, or null when there is none.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class MonsterTable2 {

	IntMap<MonsterEntry> byId;

	private MonsterTable2() {
		byId = new IntMap<MonsterEntry>();
	}

	public static MonsterTable2 parse(String jsonString, Json json, JsonReader parser) {
		MonsterTable2 table = new MonsterTable2();

		JsonValue jsonValue;

		jsonValue = parser.parse(jsonString);

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			MonsterEntry info = json.readValue(MonsterEntry.class, jsonValue.get(i));

			table.byId.put(info.id, info);
		}

		return table;
	}

	public MonsterEntry findById(int id) {
		return byId.get(id);
	}

	public static final class MonsterEntry implements Json.Serializable {
		public int id;
		public String icon;
		public String name;
		public int hp;
		public int dmg;
		public int criDmg;
		public int criChance;
		public int agility;

		@Override
		public void write(Json json) {

		}

		/**
		 * Maps snake_case keys to fields; a missing key makes the read fail instead of leaving the
		 * default value.
		 */
		@Override
		public void read(Json json, JsonValue jsonData) {

			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
			this.icon = jsonData.getString("icon");

			this.hp = jsonData.getInt("hp");
			this.dmg = jsonData.getInt("dmg");
			this.criDmg = jsonData.getInt("cri_dmg");
			this.criChance = jsonData.getInt("cri_chance");
			this.agility = jsonData.getInt("agility");
		}

	}

}
