/*
 * Builds monster definitions from two JSON arrays. The first gives one MonsterInfo per monster id;
 * the second gives per-level spawn rows that load attaches to their monster and then sorts by
 * ascending level. While attaching, load sums every spawn's damage and hp into two totals.
 * verifyChecksums later recomputes those sums from the live objects and, if either differs,
 * reports through GameUtil.uploadUserMachine and throws.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntMap.Values;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import game.skill.GameUtil;
import app.util.UiUtils;

import java.util.Comparator;

public class MonsterTable {

	public static class MonsterInfo implements Serializable {
		/**
		 * Filled only by MonsterTable.load, which leaves it sorted by level.
		 */
		private Array<MonsterSpawnInfo> spawns = new Array<MonsterSpawnInfo>();
		public int id, behavior, intervalSkillId, interval, width, height;
		public int radius, deadAction;
		/** Entry in res.json (skeleton and size); optional column, the monster id when absent. */
		public int resId;
		public String idleAnim;
		public Array<String> attackAnims;
		public boolean elite;
		public String attackSfx, deadSfx;
		public int[] skillIds, skillChances;
		public float hpScale, dmgScale, ctSpeed, ctCriChance;
		public int ctBombId, ctBombId2, summonWeight;
		public float[] ctCdRegion, ctHp, ctDmg, ct2Hp, ct2Dmg;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			resId = jv.getInt("res_id", id);
			// The move column is read and dropped, but it must still be present for the read to
			// succeed.
			jv.getString("move");
			width = jv.getInt("width");
			height = jv.getInt("height");
			radius = jv.getInt("r");
			deadAction = jv.getInt("dead_action");
			attackAnims = new Array<String>(
					json.fromJson(String[].class, jv.getString("attack")));
			elite = jv.getBoolean("elite");
			idleAnim = UiUtils.resolveAssetName(jv.getString("idle"));
			deadSfx = UiUtils.resolveAssetName(jv.getString("sfx_dead"));
			attackSfx = UiUtils.resolveAssetName(jv.getString("sfx_attack"));

			behavior = jv.getInt("behavior");
			intervalSkillId = jv.getInt("interval_skill_id");
			interval = jv.getInt("interval");
			skillIds = json
					.fromJson(int[].class, jv.getString("skill_ids"));
			skillChances = json.fromJson(int[].class, jv.getString("skill_chances"));
			hpScale = jv.getFloat("hp_scale");
			dmgScale = jv.getFloat("dmg_scale");

			ctSpeed = jv.getFloat("ct_speed");
			ctCriChance = jv.getFloat("ct_cri_chance");
			ctBombId = jv.getInt("ct_bomb_id");
			ctBombId2 = jv.getInt("ct_bomb_id2");
			summonWeight = jv.getInt("summon_weight");
			ctCdRegion = json.fromJson(float[].class,
					jv.getString("ct_cd_region"));
			ctHp = json.fromJson(float[].class, jv.getString("ct_hp"));
			ctDmg = json.fromJson(float[].class, jv.getString("ct_dmg"));
			ct2Hp = json.fromJson(float[].class, jv.getString("ct2_hp"));
			ct2Dmg = json.fromJson(float[].class, jv.getString("ct2_dmg"));

		}

		/**
		 * Linear scan that returns the first spawn with exactly this level, or null. A level
		 * between two rows does not fall back to a neighbour.
		 */
		public MonsterSpawnInfo findSpawn(int level) {
			for (int i = 0; i < spawns.size; i++) {
				MonsterSpawnInfo s = spawns.get(i);
				if (s.level == level)
					return s;
			}
			return null;
		}

		@Override
		public void write(Json json) {

		}
	}

	public static final class MonsterSpawnInfo implements Serializable {

		public int monsterId, level;
		public long dmgValue, hpValue;
		public int spawnCount;
		public float c, critRate;
		public int bonus;

		@Override
		public void read(Json json, JsonValue jv) {
			monsterId = jv.getInt("m");
			level = jv.getInt("l");
			dmgValue = jv.getLong("d");
			hpValue = jv.getLong("h");
			spawnCount = jv.getInt("s");
			c = jv.getFloat("c");
			critRate = jv.getFloat("cr");
			bonus = jv.getInt("b");
		}

		@Override
		public void write(Json json) {

		}

	}

	// totals of all spawn damage and hp values, checked by verifyChecksums()
	long checksumA, checksumB;
	
	IntMap<MonsterInfo> monstersById = new IntMap<MonsterTable.MonsterInfo>();

	private MonsterTable() {
	}

	public static MonsterTable load(String content1, String content2, Json json,
			JsonReader jsonReader) {
		MonsterTable table = new MonsterTable();
		JsonValue jv = jsonReader.parse(content1);
		for (int i = 0; i < jv.size; i++) {
			MonsterInfo v = json.readValue(MonsterInfo.class, jv.get(i));
			table.monstersById.put(v.id, v);
		}

		jv = jsonReader.parse(content2);
		for (int i = 0; i < jv.size; i++) {
			MonsterSpawnInfo info = json.readValue(MonsterSpawnInfo.class,
					jv.get(i));
			// Every spawn row's monster id must appear in the first array; otherwise the lookup
			// gives null and the add below throws a NullPointerException.
			MonsterInfo monsterInfo = table.monstersById.get(info.monsterId);
			monsterInfo.spawns.add(info);
			// The totals are built from the freshly parsed rows, so verifyChecksums has a
			// reference to compare against. Both are long sums and may wrap, but a recomputation
			// wraps the same way and still matches.
			table.checksumA += info.dmgValue;
			table.checksumB += info.hpValue;
		}

		Comparator<MonsterSpawnInfo> c = new Comparator<MonsterSpawnInfo>() {

			@Override
			public int compare(MonsterSpawnInfo o1, MonsterSpawnInfo o2) {
				if (o1.level > o2.level)
					return 1;
				else if (o1.level < o2.level)
					return -1;
				else
					return 0;
			}
		};

		// Sorting runs only after all spawns are attached, so rows may appear in any order in the
		// second array; for example, levels 3, 1, 2 become 1, 2, 3.
		Values<MonsterInfo> c2 = table.monstersById.values();
		while (c2.hasNext) {
			MonsterInfo mInfo = c2.next();
			mInfo.spawns.sort(c);
		}
		return table;
	}

	public IntMap<MonsterInfo> getMonsters() {
		return monstersById;
	}

	public MonsterInfo getMonster(int id) {
		return monstersById.get(id);
	}
	
	/**
	 * Sums do not depend on order, so the sort does not affect the result. Only a changed dmgValue
	 * or hpValue, or an added or removed spawn, makes a total differ.
	 */
	public void verifyChecksums(){
		long a1 = 0, b1 = 0;
		Values<MonsterInfo> list = monstersById.values();
		while(list.hasNext){
			MonsterInfo info = list.next();
			int n = info.spawns.size;
			for (int j = 0; j < n; j++) {
				MonsterSpawnInfo sp = info.spawns.get(j);
				a1 += sp.dmgValue;
				b1 += sp.hpValue;
			}
		}
		if(a1 != checksumA || b1 != checksumB){
			GameUtil.uploadUserMachine("monster data has been modified.");
			throw null;
		}
	}
}
