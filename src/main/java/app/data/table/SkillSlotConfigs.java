/*
 * Holds skill slot definitions keyed by their type field. Each SkillSlot stores the row read from
 * JSON and also tracks the slot's current level in levelIndex, which starts at -1.
 * getCurrentSkillId and isMaxLevel read that level against skillIds and maxLevel.
 */
package app.data.table;

import app.util.SecureInt;
import app.util.UiUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SkillSlotConfigs {

	IntMap<SkillSlot> slots = new IntMap<>();

	private SkillSlotConfigs() {
		
	}
	
	public static SkillSlotConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		SkillSlotConfigs data = new SkillSlotConfigs();
		JsonValue jsonValue = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonValue.size; i++) {
			JsonValue record = jsonValue.get(i);
            SkillSlot skillSlot = json.readValue(SkillSlot.class, record);
			// Slots are keyed by type, so getById expects a type value, and rows sharing a type
			// overwrite each other.
			data.slots.put(skillSlot.type, skillSlot);
		}
		return data;
	}
	
	public SkillSlot getById(int id) {
		return slots.get(id);
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public IntMap<SkillSlot> getAll() {
		return slots;
	}
	
	public static final class SkillSlot  implements Json.Serializable {
		
		public int type;
		public int category;
		public int chance;
		public int grade;
		public int cd;
		public int cdOffset;
		public String name;
		public String icon;
		public int maxLevel;
		public int[] skillIds;
		public SecureInt[] levelupCost;
		public SecureInt levelIndex = new SecureInt(-1);
		
		/**
		 * A level index of -1 means the slot is unlearned and has no skill. Otherwise the index
		 * picks from skillIds; for example, index 1 gives the second id.
		 */
		public int getCurrentSkillId() {
			int index = levelIndex.getValue();
			if (index < 0) {
				return -1;
			}
			return skillIds[index];
		}
		
		public int getCurrentLevel() {
			return levelIndex.getValue();
		}
		
		/**
		 * Levels are zero-based, so with maxLevel 3 the slot counts as maxed from index 2. An
		 * unlearned slot at -1 counts as maxed only when maxLevel is 0 or less.
		 */
		public boolean isMaxLevel() {
			return levelIndex.getValue() >= maxLevel - 1;
		}

        @Override
        public void read(Json json, JsonValue jsonData) {
            type = jsonData.getInt("type");
            category = jsonData.getInt("category");
            chance = jsonData.getInt("chance");
            grade = jsonData.getInt("grade");
            cd = jsonData.getInt("cd");
            cdOffset = jsonData.getInt("cd_offset");
            name = jsonData.getString("name");
            icon = jsonData.getString("icon");
            maxLevel = jsonData.getInt("max_level");
            skillIds = json.fromJson(int[].class, jsonData.getString("skill_ids"));
            int[] lc = json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			levelupCost = UiUtils.toSecureInts(lc);
        }

        @Override
        public void write(Json json) {

        }
    }
}
