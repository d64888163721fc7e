/*
 * Loads wave spawn entries from a JSON array and sorts them by wave, then by tick within a wave.
 * Callers get the sorted list through getEntries. read fills only the numeric fields from
 * single-letter keys, so alien and missionInfo stay null until some other code sets them.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class WaveTable {

	Array<WaveInfo> entries;

	private WaveTable() {
		entries = new Array<WaveTable.WaveInfo>();
	}
	public static WaveTable parse(String jsonString, Json json, JsonReader parser) {
		WaveTable table = new WaveTable();

		JsonValue jsonValue;

		jsonValue = parser.parse(jsonString);

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			WaveInfo info = json.readValue(WaveInfo.class, jsonValue.get(i));

			table.entries.add(info);
		}

		// Orders by wave first, then by tick; for example (wave 1, tick 2.0) comes before (wave 1,
		// tick 5.0), which comes before (wave 2, tick 0.5).
		Comparator<WaveInfo> myComparator = new Comparator<WaveInfo>(){
			@Override
			public int compare(WaveInfo o1, WaveInfo o2) {
				if (o1.wave < o2.wave) {
					return -1;
				} else if (o1.wave > o2.wave) {
					return 1;
				} else {
					if (o1.tick > o2.tick) {
						return 1;
					} else if (o1.tick < o2.tick) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		};

		// Sorting here means getEntries already returns the entries in spawn order.
		table.entries.sort(myComparator);

		return table;
	}
	public Array<WaveInfo> getEntries() {
		return entries;
	}
	public static final class WaveInfo implements Json.Serializable {
		public int mission;
		public int alienId;
		public int alienLevel;
		public float tick;
		public int spawnType;
		public int spawnParam1;
		public int wave;

		/**
		 * read does not set this field or missionInfo.
		 */
		public MonsterTable.MonsterSpawnInfo alien;
		public UnitTable.UnitInfo missionInfo;

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.mission = jsonData.getInt("m");
			this.alienId = jsonData.getInt("aid");
			this.alienLevel = jsonData.getInt("lv");
			this.tick = jsonData.getFloat("t");
			this.spawnType = jsonData.getInt("st");
			this.spawnParam1 = jsonData.getInt("p1");
			this.wave = jsonData.getInt("w");
		}

		@Override
		public String toString() {
			return "ChapterWaveInfo [, mission=" + mission
					+ ", alienId=" + alienId + ", alienLevel=" + alienLevel + ", tick="
					+ tick + ", spawnType=" + spawnType + ", spawnParam1=" + spawnParam1
					+ " wave=" + wave + "]";
		}

	}
}
