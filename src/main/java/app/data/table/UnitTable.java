/*
 * Stores unit stat rows from a JSON array, grouped by unit id with one entry per level, and
 * findUnit picks the row matching both. Each UnitInfo reads scalar stats directly, parses list
 * columns from JSON strings and fills its own swipe pool from parallel item and probability
 * arrays. copyFrom fills another instance from a loaded row.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnitTable {
	public static final class UnitInfo implements Serializable {
		public int id;
		public String name, skelName;
		public int resId, level, spd;
		public long dmg, hp;
		public float cd, criChance, criDmg;
		public int bomb, behavior;
		public float width, height;
		public Array<String> attackAnims;
		public int intervalSkillId, interval;
		public int[] rageSkills, skillIds, skillChances;
		public float[] rageHp, ctHp, ctDmg;
		public int ragePkg;
		public float hpScale, dmgScale;
		/**
		 * Created per instance, so each UnitInfo owns its pool rather than sharing one.
		 */
		public WeightedItemPool swipePool = new WeightedItemPool();

		/**
		 * Shares attackAnims, skillIds, skillChances, ctHp and ctDmg with the source, but copies rageHp and
		 * rageSkills, so only those two can be edited without touching the source. The source's
		 * rage arrays must be non-null.
		 */
		public void copyFrom(UnitInfo u) {
			id = u.id;
			name = u.name;
			skelName = u.skelName;
			resId = u.resId;
			level = u.level;
			dmg = u.dmg;
			hp = u.hp;
			spd = u.spd;
			cd = u.cd;
			bomb = u.bomb;
			behavior = u.behavior;
			width = u.width;
			height = u.height;

			criChance = u.criChance;
			criDmg = u.criDmg;
			ctHp = u.ctHp;
			ctDmg = u.ctDmg;
			attackAnims = u.attackAnims;

			intervalSkillId = u.intervalSkillId;
			interval = u.interval;
			skillIds = u.skillIds;
			skillChances = u.skillChances;
			hpScale = u.hpScale;
			dmgScale = u.dmgScale;
			ragePkg = u.ragePkg;
			// Lengths follow the source; for example, a source rageHp of [0.5, 0.2] yields a new
			// two-element array with the same values.
			rageHp = new float[u.rageHp.length];
			for (int i = 0; i < rageHp.length; i++)
				rageHp[i] = u.rageHp[i];

			rageSkills = new int[u.rageSkills.length];
			for (int i = 0; i < rageSkills.length; i++)
				rageSkills[i] = u.rageSkills[i];

			// The pool is emptied before the source's items are copied in, so this instance's
			// earlier items are not kept.
			swipePool.clear();
			swipePool.copyFrom(u.swipePool);
		}

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			name = jv.getString("name");
			skelName = jv.getString("skel_name");
			resId = jv.getInt("res_id");
			level = jv.getInt("lv");
			dmg = jv.getLong("dmg");
			hp = jv.getLong("hp");
			spd = jv.getInt("spd");
			cd = jv.getFloat("cd");
			criDmg = jv.getFloat("cri_dmg");
			criChance = jv.getFloat("cri_chance");
			bomb = jv.getInt("bomb");
			width = jv.getFloat("w");
			height = jv.getFloat("h");
			behavior = jv.getInt("behavior");

			intervalSkillId = jv.getInt("interval_skill_id");
			interval = jv.getInt("interval");
			ragePkg = jv.getInt("rage_pkg");

			attackAnims = new Array<String>(
					json.fromJson(String[].class, jv.getString("attack")));

			skillIds = json.fromJson(int[].class, jv.getString("skill_ids"));

			skillChances = json
					.fromJson(int[].class, jv.getString("skill_chances"));

			hpScale = jv.getFloat("hp_scale");
			dmgScale = jv.getFloat("dmg_scale");

			float[] ct_cd_region = json.fromJson(float[].class,
					jv.getString("ct_cd_region"));
			ctHp = json.fromJson(float[].class, jv.getString("ct_hp"));
			ctDmg = json.fromJson(float[].class, jv.getString("ct_dmg"));
			int[] swipeItem = json.fromJson(int[].class,
					jv.getString("swipe_item"));
			int[] swipeProb = json.fromJson(int[].class,
					jv.getString("swipe_prob"));
			// Clearing before addAll keeps a repeated read on the same instance from adding the
			// items twice.
			swipePool.clear();
			swipePool.addAll(swipeItem, swipeProb);

			rageHp = json.fromJson(float[].class, jv.getString("rage_hp"));
			rageSkills = json.fromJson(int[].class, jv.getString("rage_sk"));

		}

		@Override
		public void write(Json json) {

		}
	}

	IntMap<Array<UnitInfo>> unitsById = new IntMap<Array<UnitInfo>>();

	private UnitTable() {
	}

	public static UnitTable load(String file, Json json, JsonReader jsonReader) {
		UnitTable table = new UnitTable();
		JsonValue jv = jsonReader.parse(file);
		for (int i = 0; i < jv.size; i++) {
			UnitInfo v = json.readValue(UnitInfo.class, jv.get(i));
			// Rows sharing an id collect in one list in file order, one per level.
			Array<UnitInfo> list = table.unitsById.get(v.id);
			if (list == null) {
				list = new Array<UnitInfo>();
				table.unitsById.put(v.id, list);
			}
			list.add(v);
		}
		return table;
	}

	/**
	 * Returns null when the id has no rows or none of its rows has this level; with duplicate
	 * levels, the earliest row in the file wins.
	 */
	public UnitInfo findUnit(int unitId, int level) {

		Array<UnitInfo> list = unitsById.get(unitId);
		if (list != null) {
			for (int i = 0; i < list.size; i++) {
				UnitInfo u = list.get(i);
				if (u.level == level)
					return u;
			}
		}
		return null;
	}
}
