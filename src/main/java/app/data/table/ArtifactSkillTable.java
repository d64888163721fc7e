/*
 * Loads artifact skill rows from JSON into a list and looks them up by level. load parses the
 * passed string as JSON and expects a root array of row objects. libGDX's Json builds one
 * ArtifactSkill per element through its no-arg constructor and read method, and the rows keep file
 * order. Each row maps snake_case columns onto the public fields, and getById then scans the list
 * linearly.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** Artifact skill table. */
public class ArtifactSkillTable {
	/**
	 * Rows are kept in file order with duplicates, so getById returns the earliest row for a
	 * repeated level.
	 */
	Array<ArtifactSkill> skills = new Array<ArtifactSkill>();
	
	private ArtifactSkillTable () {}
	
	public static ArtifactSkillTable load(String jsonFileName, Json json, JsonReader reader) {
		ArtifactSkillTable table = new ArtifactSkillTable();
		
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			ArtifactSkill s = json.readValue(ArtifactSkill.class, list.get(i));
			table.skills.add(s);
		}
		return table;
	}
	
	/**
	 * Compares the argument with each row's level, not its skillId, and returns the first hit, or
	 * null when no row has that level.
	 */
	public ArtifactSkill getById (int id) {
		for (int i = 0; i < skills.size; i ++) {
			ArtifactSkill s = skills.get(i);
			if (s.level == id) return s;
		}
		return null;
	}
	
	public Array<ArtifactSkill> getSkills () {
		return skills;
	}
	
	public static final class ArtifactSkill implements Json.Serializable {
	    /* 等级 */
		public int level;
		/* 技能id */
		public int skillId;
		/* 参数1 */
		public int param1;
		/* 参数2 */
		public int param2;
		/* Param1 */
		public float rate;
		/* 名称 */
		public String skillName;
        /* 描述 */
		public String skillDesc;
		/* 升级需求货币 */
		public int levelupCost;
		/* 升级需求龙珠 */
		public int levelupBall;
		
		public ArtifactSkill () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
		    // getInt and getString throw when a column is missing, so every column listed here
		    // must be present in each row.
		    this.level = jsonData.getInt("level");
		    this.skillId = jsonData.getInt("skill_id");
			this.param1 = jsonData.getInt("parami1");
			this.param2 = jsonData.getInt("parami2");
			this.rate = jsonData.getFloat("paramf1");
			this.skillName = jsonData.getString("skill_name");
			this.skillDesc = jsonData.getString("skill_desc");
			this.levelupCost = jsonData.getInt("levelup_cost");
			this.levelupBall = jsonData.getInt("levelup_ball");
		}
		
		@Override
		public String toString() {
		    return "ArtifactHeroSkillInfo [level=" + level + ", skillId=" + skillId + ", parami1=" + param1 + ", parami2="
                    + param2 + ", paramf1=" + rate + ", levelupCost=" + levelupCost + ", levelupBall=" + levelupBall
                    + ", skillName=" + skillName + ", skillDesc=" + skillDesc + "]";
		}

		@Override
		public void write (Json json) {
		    
	    }
	}
}
