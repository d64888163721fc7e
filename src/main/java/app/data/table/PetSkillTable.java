/*
 * Loads pet skill level rows from a JSON array into a list kept in file order and finds a row by
 * its level. PetLevelInfo.read maps snake_case columns onto public fields: parami1 and parami2 to
 * param1 and param2, and paramf1 to rate.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** Pet skill level table. */
public class PetSkillTable {
	Array<PetLevelInfo> levels = new Array<PetLevelInfo>();
	
	private PetSkillTable () {}
	
	public static PetSkillTable load(String jsonFileName, Json json, JsonReader reader) {
		PetSkillTable table = new PetSkillTable();
		
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			PetLevelInfo s = json.readValue(PetLevelInfo.class, list.get(i));
			table.levels.add(s);
		}
		return table;
	}
	
	public Array<PetLevelInfo> getLevels () { return levels; }
	
	/**
	 * Linear scan that returns the first row whose level equals the argument, or null when none
	 * does. petId plays no part in the match, so with several pets the earliest row at that level
	 * is returned.
	 */
	public PetLevelInfo getInfo (int level) {
	    for (int i = 0; i < levels.size; i ++) {
	        PetLevelInfo level1 = levels.get(i);
	        if (level1.level == level) {
	            return level1;
            }
        }
	    return null;
	}
	
	public static final class PetLevelInfo implements Json.Serializable {
	    // 等级
		public int level;
		// 宠物编号
		public int petId;
		public int param1;
		public int param2;
		public float rate;
		public int levelupCost;// 升级消耗
		public int levelupBall;// 升级消耗龙珠数
		public PetLevelInfo () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			level = jsonData.getInt("level");
			petId = jsonData.getInt("pet_id");
			param1 = jsonData.getInt("parami1");
			param2 = jsonData.getInt("parami2");
			rate = jsonData.getFloat("paramf1");
			levelupCost = jsonData.getInt("levelup_cost");
			levelupBall = jsonData.getInt("levelup_ball");
			String desc = jsonData.getString("skill_desc");
		}

		@Override
		public void write (Json json) {}
	}
}
