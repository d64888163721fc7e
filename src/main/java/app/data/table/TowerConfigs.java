/*
 * Loads defense stages, sorts them by level ascending, and serves them by level. getByLevel first
 * tries the position level - 1 and falls back to a full scan, so it is fastest when levels run 1,
 * 2, 3 without gaps.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

/**
 * 防守关卡
 *
 */
public class TowerConfigs {

	private Array<TowerLevel> levels = new Array<>();

	private TowerConfigs() {

	}

	public static TowerConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		TowerConfigs data = new TowerConfigs();
		JsonValue entries = jsonReader.parse(jsonText);
		for (int i = 0; i < entries.size; i++) {
			JsonValue entry = entries.get(i);
			TowerLevel level = json.readValue(TowerLevel.class, entry);
			data.levels.add(level);
		}
		data.levels.sort(new Comparator<TowerLevel>() {
			@Override
			public int compare(TowerLevel o1, TowerLevel o2) {
				if (o1.level > o2.level) {
					return 1;
				} else if (o1.level < o2.level) {
					return -1;
				}
				return 0;
			}
		});
		return data;
	}

	public Array<TowerLevel> getLevels() {
		return levels;
	}

	public TowerLevel getByLevel(int level) {
		// Levels above the row count are rejected before any lookup; for example, with ten rows,
		// level 11 returns null.
		if (level > levels.size) {
			return null;
		}
		// With levels 1 to 10 loaded, level 3 sits at position 2 and is returned at once. If the
		// levels skip a number, this check fails and the loop below finds the row.
		TowerLevel tower = levels.get(level - 1);
		if (tower != null && tower.level == level) {
			return tower;
		}
		for (int i = 0; i < levels.size; i++) {
			tower = levels.get(i);
			if (tower.level == level) {
				return tower;
			}
		}
		return null;
	}

	public static final class TowerLevel implements Json.Serializable {
		
		public int level;
		public long hp;
		public long damage;
		public int skillId;
		public int roleId;
		public long levelupCost;
		public float cooldown;
		public int speed;
		public int jadeReward;

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Keys use short forms: rid, sid, levelup, cd, spd and jade fill roleId, skillId,
            // levelupCost, cooldown, speed and jadeReward.
            level = jsonData.getInt("level");
            hp = jsonData.getLong("hp");
            damage = jsonData.getLong("damage");
            roleId = jsonData.getInt("rid");
            skillId = jsonData.getInt("sid");
            levelupCost = jsonData.getLong("levelup");
            cooldown = jsonData.getFloat("cd");
            speed = jsonData.getInt("spd");
            jadeReward = jsonData.getInt("jade");
        }

        @Override
        public void write(Json json) {

        }
    }
}
