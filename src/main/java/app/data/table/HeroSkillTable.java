/*
 * Loads hero skill rows from a JSON array into a list kept in file order, and the only access is
 * getSkills, which returns the whole list. Each HeroSkill keeps only a WeightedItemPool, filled
 * from two columns that hold JSON arrays as strings.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** Hero skill effect table. */
public class HeroSkillTable {
	Array<HeroSkill> skills = new Array<HeroSkill>();
	
	private HeroSkillTable () {}
	
	public static HeroSkillTable load(String jsonFileName, Json json, JsonReader reader) {
		HeroSkillTable table = new HeroSkillTable();
		
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			HeroSkill s = json.readValue(HeroSkill.class, list.get(i));
			table.skills.add(s);
		}
		
		return table;
	}
	
	public Array<HeroSkill> getSkills () {
		return skills;
	}

	public static class HeroSkill implements Json.Serializable {
		/**
		 * The pool is created with the instance, so each row's read adds into its own pool.
		 */
		public WeightedItemPool effect = new WeightedItemPool();
		
		public HeroSkill () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			int level = jsonData.getInt("level");
			int speed = jsonData.getInt("speed");
			float damage = jsonData.getFloat("damage");
			float cd = jsonData.getFloat("cd");
			float cd_offset = jsonData.getFloat("cd_offset");
			String name = jsonData.getString("skill_name");
			// skill_id and skill_chance hold JSON text such as "[3,5]". Both are parsed into int
			// arrays before being passed to the pool together.
			int[] id = json.fromJson(int[].class, jsonData.getString("skill_id"));
			int[] prob  = json.fromJson(int[].class, jsonData.getString("skill_chance"));
			
			effect.addAll(id, prob);
		}

		@Override
		public void write (Json json) {
		}
	}
}
