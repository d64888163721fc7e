/*
 * Loads skill definitions from a JSON array into a map keyed by id. Besides lookup by id, a skill
 * can be found by its exact orb sequence. Each entry chooses its per-level parameters through
 * currentLevel, a zero-based index that callers set, because read never assigns it.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class SkillTable {

	IntMap<SkillEntry> byId;

	private SkillTable() {
		byId = new IntMap<SkillEntry>();
	}

	public static SkillTable parse(String jsonString, Json json, JsonReader parser) {
		SkillTable table = new SkillTable();
		JsonValue jsonValue = parser.parse(jsonString);
		for (int i = 0, size = jsonValue.size; i < size; i++) {
			SkillEntry info = json.readValue(SkillEntry.class, jsonValue.get(i));

			table.byId.put(info.id, info);
		}
		return table;
	}
	public SkillEntry findById(int id) {
		return byId.get(id);
	}
	public IntMap<SkillEntry> getById() {
		return byId;
	}

	/**
	 * Arrays.equals checks length and order, so [1,2] does not match a skill whose orbs are [2,1].
	 * The first match in map iteration order wins, and null is returned if none matches.
	 */
	public SkillEntry findByOrbs(int[] orbs) {
		for (SkillEntry entry  : byId.values()) {
			if (Arrays.equals(orbs, entry.orbs)) {
				return entry;
			}
		}
		return null;
	}

	public static class SkillEntry implements Json.Serializable {

		public int id;
		public int type;
		public int castType;
		public String icon;
		public String name;
		/**
		 * Zero-based and never set by read, so it starts at 0 and reads the first element of each
		 * param array. This differs from the one-based progress counter in LevelUpTable.
		 */
		public int currentLevel;
		public int cooldown;
		public float chantDuration;
		public int[] orbs;

		public int[] levelScores;
		public int[] parami1s;
		public int[] parami2s;

		public float[] paramf1s;
		public float[] paramf2s;

		public float currentParamf1() {
			return paramf1s[currentLevel];
		}
		public float currentParamf2() {
			return paramf2s[currentLevel];
		}

		public int currentParami1() {
			return parami1s[currentLevel];
		}
		public int currentParami2() {
			return parami2s[currentLevel];
		}

		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.id = jsonData.getInt("id");
			// "desc" must exist but is not kept.
			this.type = jsonData.getInt("type");
			this.castType = jsonData.getInt("cast_type");
			this.icon = jsonData.getString("icon");
			this.name = jsonData.getString("name");
			jsonData.getString("desc");
			this.cooldown = jsonData.getInt("cd");
			this.chantDuration = jsonData.getFloat("chant_duration");
			this.orbs = json.fromJson(int[].class, jsonData.getString("orbs"));
			this.levelScores = json.fromJson(int[].class, jsonData.getString("level_score"));
			this.parami1s = json.fromJson(int[].class, jsonData.getString("parami1"));
			this.parami2s = json.fromJson(int[].class, jsonData.getString("parami2"));
			this.paramf1s = json.fromJson(float[].class, jsonData.getString("paramf1"));
			this.paramf2s = json.fromJson(float[].class, jsonData.getString("paramf2"));
		}


		/**
		 * Checks only membership, unlike findByOrbs, which also compares order and count.
		 */
		public boolean hasOrb(int orb) {
			for (int i = 0; i < orbs.length; i++) {
				if (orbs[i] == orb) {
					return true;
				}
			}
			return false;
		}

	}

}
