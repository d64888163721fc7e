/*
 * Loads upgradeable items from a JSON array and keys them by id. Each LevelUpEntry holds arrays of
 * per-level values plus a mutable progress counter. The current* accessors use that counter to
 * pick the value for the current level. Because the map keeps the same entry objects, progress set
 * on an entry returned by findById or getById is seen by every other lookup of that entry.
 */
package app.data.table;

import app.util.SecureInt;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class LevelUpTable {

	IntMap<LevelUpEntry> byId;

	private LevelUpTable() {
		byId = new IntMap<LevelUpEntry>();
	}
	public static LevelUpTable parse(String jsonString, Json json, JsonReader parser) {
		LevelUpTable table = new LevelUpTable();

		JsonValue jsonValue;

		jsonValue = parser.parse(jsonString);

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			LevelUpEntry info = json.readValue(LevelUpEntry.class, jsonValue.get(i));

			table.byId.put(info.id, info);
		}

		return table;
	}

	public LevelUpEntry findById(int id) {
		return byId.get(id);
	}
	/**
	 * Returns the live map holding the shared, mutable entries.
	 */
	public IntMap<LevelUpEntry> getById() {
		return byId;
	}

	public static class LevelUpEntry implements Json.Serializable {
		public int id;
		public String name;
		public String spriteName;
		/** 升级分数 */
		public int[] levelScores;
		/** 升级费用 */
		public int[] levelupCosts;
		public int[] parami1s;
		public int[] parami2s;
		public int[] attachParami1s; 
		public float[] attachParamf1s;
		/** 解锁类型 */
		public int unlockType;
		/** 解锁参数 */
		public int unlockParam;

		/**
		 * One-based current level and the index into every per-level array; 0 means no level is
		 * active.
		 */
		public SecureInt progress = new SecureInt(1);

		/**
		 * When progress is n, this returns element n minus 1; for example, progress 3 reads
		 * attachParamf1s[2], and progress 0 returns 0.
		 */
		public float currentAttachParamf() {

			int index = progress.getValue();

			if (index == 0)
				return 0;
			else
				return attachParamf1s[index - 1];
		}

		public int currentAttachParam() {

			int index = progress.getValue();

			if (index == 0)
				return 0;
			else
				return attachParami1s[index - 1];
		}
		public int currentLevelScore() {

			int index = progress.getValue();

			if (index == 0)
				return 0;
			else 
				return levelScores[index - 1];
		}
		/**
		 * When progress is 0 this returns -1 rather than 0, as currentParami1 and currentParami2
		 * also do, unlike the score and attach accessors.
		 */
		public int currentLevelupCost() {

			int index = progress.getValue();

			if (index == 0)
				return -1;
			else 
				return levelupCosts[index - 1];
		}
		public int currentParami1() {

			int index = progress.getValue();

			if (index == 0)
				return -1;
			else 
				return parami1s[index - 1];
		}
		public int currentParami2() {

			int index = progress.getValue();

			if (index == 0)
				return -1;
			else 
				return parami2s[index - 1];
		}

		/**
		 * The length of levelScores sets the level cap; with 5 scores, a progress of 5 or more
		 * counts as maxed. The other per-level arrays need at least this many elements for the
		 * current* accessors to work.
		 */
		public boolean isMaxLevel() {
			return progress.getValue() >= levelScores.length;
		}


		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
			this.spriteName = jsonData.getString("sprite_name");

			// The value is dropped, but the key must still be present.
			jsonData.getInt("index");

			this.levelupCosts = json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			this.parami1s = json.fromJson(int[].class, jsonData.getString("parami1"));
			this.parami2s = json.fromJson(int[].class, jsonData.getString("parami2"));
			this.levelScores = json.fromJson(int[].class, jsonData.getString("level_score"));
			this.attachParami1s = json.fromJson(int[].class, jsonData.getString("attach_parami1"));
			this.attachParamf1s = json.fromJson(float[].class, jsonData.getString("attach_paramf1"));

			this.unlockType = jsonData.getInt("unlock_type");
			this.unlockParam = jsonData.getInt("unlock_param");
		}

	}

}
