/*
 * Holds boss formation rows in file order and finds them by formation id or by boss id with a
 * linear scan. List columns arrive as JSON strings that are parsed again into arrays. Three of
 * them become WeightedItemPool instances, for bullet counts, hero skills and spells.
 */
package app.data.table;

import app.util.UiUtils;
import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BossFormationTable {
	public static final class BossFormationInfo implements Serializable {
		public int id, resId;
		public int[] petIds;
		public long[] petHps;
		public long[] petDmgs;
		public int heroBullet, bossId;
		public WeightedItemPool bulletCountPool, heroSkillPool, spellPool;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			// The index value is read and discarded, but the read still needs the column to be
			// present.
			jv.getInt("index");
			resId = jv.getInt("res_id");
			heroBullet = jv.getInt("hero_bullet");
			bossId = jv.getInt("boss_id");
			petIds = json.fromJson(int[].class, jv.getString("pets"));
			petHps = json.fromJson(long[].class, jv.getString("pet_hps"));
			petDmgs = json.fromJson(long[].class, jv.getString("pet_dmgs"));
			heroSkillPool = new WeightedItemPool();
			int[] skills = json.fromJson(int[].class,
					jv.getString("hero_skills"));
			int[] chances = json.fromJson(int[].class,
					jv.getString("skill_chances"));
			heroSkillPool.addAll(skills, chances);

			bulletCountPool = UiUtils.buildPool(json.fromJson(int[].class,
					jv.getString("bullet_count_chance")));

			// spell packages are stored as flat (item, weight) pairs
			int[] spells = json.fromJson(int[].class,
					jv.getString("spell_packages"));
			spellPool = new WeightedItemPool();
			// Values are taken two at a time: [5, 10, 7, 30] adds item 5 with weight 10 and item 7
			// with weight 30. An odd trailing value is ignored because n is the length halved.
			for (int i = 0, n = spells.length / 2; i < n; i++) {
				spellPool.addItem(spells[i * 2], spells[i * 2 + 1]);
			}

		}

		@Override
		public void write(Json json) {
		}
	}

	Array<BossFormationInfo> infos = new Array<BossFormationInfo>();

	private BossFormationTable() {
	}

	public static BossFormationTable load(String content, Json json,
			JsonReader jsonReader) {
		BossFormationTable table = new BossFormationTable();
		JsonValue jv = jsonReader.parse(content);
		for (int i = 0; i < jv.size; i++) {
			BossFormationInfo info = json.readValue(BossFormationInfo.class,
					jv.get(i));
			table.infos.add(info);
		}
		return table;
	}

	/**
	 * Duplicates are kept, so the first row in file order with a matching id wins; null when none
	 * matches.
	 */
	public BossFormationInfo findById(int id) {
		for (int i = 0; i < infos.size; i++) {
			BossFormationInfo info = infos.get(i);
			if (info.id == id)
				return info;
		}
		return null;
	}

	public Array<BossFormationInfo> getInfos() {
		return infos;
	}

	public BossFormationInfo findByBossId(int id) {
		for (int i = 0; i < infos.size; i++) {
			BossFormationInfo info = infos.get(i);
			if (info.bossId == id)
				return info;
		}
		return null;
	}
}
