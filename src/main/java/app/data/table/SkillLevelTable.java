/*
 * Loads skill level rows from a JSON array into a list kept in file order and finds a row by
 * level. SkillLevel.read copies columns onto public fields, mapping parami1 to param1 and paramf1
 * and paramf2 to rate1 and rate2.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** 技能等级 */
public class SkillLevelTable {
	Array<SkillLevel> levels = new Array<SkillLevel>();
	
	private SkillLevelTable () {}
	
	public static SkillLevelTable load(String jsonFileName, Json json, JsonReader reader) {
		SkillLevelTable table = new SkillLevelTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			SkillLevel s = json.readValue(SkillLevel.class, list.get(i));
			table.levels.add(s);
		}
		return table;
	}
	
	public Array<SkillLevel> getLevels() {
		return levels;
	}
	
	/**
	 * The argument is compared with each row's level after a scan of the whole list. The first
	 * matching row is returned, or null when none matches.
	 */
	public SkillLevel getById (int id) {
	    for (int i = 0; i < levels.size; i ++) {
	        SkillLevel level = levels.get(i);
	        if (level.level == id) return level;
	    }
		return null;
	}
	
	public static class SkillLevel implements Json.Serializable {
		public int level;
		public int type;
		public int param1;
		public float rate1;
		public float rate2;
		public int levelupCost;
		public int levelupBall;
		public String skillName;
		public String skillDesc;
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			// Every column here is required, because a missing one makes getInt, getFloat or
			// getString throw.
			level = jsonData.getInt("level");
			type = jsonData.getInt("type");
			param1 = jsonData.getInt("parami1");
			rate1 = jsonData.getFloat("paramf1");
			rate2 = jsonData.getFloat("paramf2");
			levelupCost = jsonData.getInt("levelup_cost");
			levelupBall = jsonData.getInt("levelup_ball");
			skillName= jsonData.getString("skill_name");
			skillDesc = jsonData.getString("skill_desc");
		}

		@Override
		public void write (Json json) {}
	}
}
