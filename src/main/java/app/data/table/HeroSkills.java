/*
 * Loads hero skill rows, one per level, into an array kept in file order. getByLevel finds a row
 * by its level field, and getSkills exposes the backing array itself. Each HeroSkillLevel parses
 * its own row and builds a bullet pool from two parallel lists.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 玩家技能表
 *
 */
public class HeroSkills {

	Array<HeroSkillLevel> skills = new Array<>();

	private HeroSkills() {

	}

	public static HeroSkills load(String jsonText, Json json, JsonReader jsonReader) {
		HeroSkills data = new HeroSkills();
        JsonValue rawData = jsonReader.parse(jsonText);
        for (int i = 0; i < rawData.size; i++) {
            JsonValue jsonData = rawData.get(i);
            HeroSkillLevel skillLevel = json.readValue(HeroSkillLevel.class, jsonData);
			data.skills.add(skillLevel);
		}
		return data;
	}
	
	/**
	 * Scans in load order and returns the first row with this level, or null when none matches, so
	 * gaps in the level numbers are tolerated.
	 */
	public HeroSkillLevel getByLevel(int level) {
		for (int i = 0; i < skills.size; i++) {
			HeroSkillLevel skillLevel = skills.get(i);
			if (skillLevel.level == level) {
				return skillLevel;
			}
		}
		return null;
	}

	/**
	 * The returned array is the live backing store, so changes made through it affect later
	 * getByLevel lookups.
	 */
	public Array<HeroSkillLevel> getSkills() {
		return skills;
	}

	public static class HeroSkillLevel implements Json.Serializable {

		public int level;
		public int speed;
		public float damage;
		public int attackConsume;
		public int energy;
		public float cd;
		public float cdOffset;
		public float reviveEpc;
		public String skillName;
		public String skillDesc;
		public int levelupCost;
		public int levelupBall;
		public WeightedItemPool bullets = new WeightedItemPool();

        @Override
        public void read(Json json, JsonValue jsonData) {

            level = jsonData.getInt("level");
            speed = jsonData.getInt("speed");

            damage = jsonData.getFloat("damage");
            attackConsume = jsonData.getInt("attack_consume");
            energy = jsonData.getInt("energy");
            cd = jsonData.getFloat("cd");
            cdOffset = jsonData.getFloat("cd_offset");
            reviveEpc = jsonData.getFloat("revive_epc");
            skillName = jsonData.getString("skill_name");
            skillDesc = jsonData.getString("skill_desc");
            levelupCost = jsonData.getInt("levelup_cost");
            levelupBall = jsonData.getInt("levelup_ball");

            // bullet_id and bullet_chance are parallel lists passed together to addAll, which
            // pairs the i-th id with the i-th chance; for example, ids [3, 4] go with chances [70,
            // 30].
            int[] bulletIds = json.fromJson(int[].class, jsonData.getString("bullet_id"));
            int[] bulletChances = json.fromJson(int[].class, jsonData.getString("bullet_chance"));
            bullets.addAll(bulletIds, bulletChances);
        }

        @Override
        public void write(Json json) {

        }
    }
}
