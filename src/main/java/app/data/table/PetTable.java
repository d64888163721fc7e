/*
 * Loads pet level rows from a JSON array, keeps running totals of damage and hp, and sorts the
 * rows by ascending level. getLevel treats level n as the n-th row. verify recomputes both sums
 * over the current rows and compares them with the totals captured during load.
 */
package app.data.table;

import game.skill.GameUtil;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class PetTable {
	long totalDamage, totalHp;
	Array<PetLevel> levels = new Array<PetLevel>();
	
	private PetTable () {}
	
	public static PetTable load(String jsonFileName, Json json, JsonReader reader) {
		PetTable table = new PetTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			PetLevel s = json.readValue(PetLevel.class, list.get(i));
			// The totals are taken from the rows as parsed, which gives verify a baseline for
			// later comparison.
			table.totalHp += s.hp;
			table.totalDamage += s.damage;
			table.levels.add(s);
		}
		
		// sort by level(ascending)
		table.levels.sort(new Comparator<PetLevel>() {
			@Override
			public int compare(PetLevel o1, PetLevel o2) {
				return o1.level > o2.level ? 1 : o1.level < o2.level ? -1 : 0;
			}
		});
		
		return table;
	}
	
	public Array<PetLevel> getLevels () {
		return levels;
	}

	/**
	 * On any difference, verify reports a message through GameUtil.uploadUserMachine and then
	 * throws; throw null raises a NullPointerException.
	 */
	public void verify () {
		long ad = 0;
		long life = 0;
		for (PetLevel l : levels) {
			ad += l.damage;
			life += l.hp;
		}
		if (ad != totalDamage || life != totalHp) {
			GameUtil.uploadUserMachine("pet data has been modified.");
			throw null;
		}
	}
	
	/** @return null if level is greater than the number of levels. */
	public PetLevel getLevel (int level) {
		// Relies on the sorted levels running 1, 2, 3 without gaps: getLevel(2) returns the second
		// row, and a level below 1 throws.
		if (level > levels.size) return null;
		return levels.get(level - 1);
	}
	
	public static final class PetLevel implements Json.Serializable {
		public int level;
		public long damage;
		public long levelupMoney;
		public int bullet;
		public long hp; // Hp
		public int resId;
		public int skill;
		public int dragonBall;

		public PetLevel () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			level = jsonData.getInt("level");
			damage = jsonData.getLong("damage");
			levelupMoney = jsonData.getLong("levelup_money");
			bullet = jsonData.getInt("bullet");
			hp = jsonData.getLong("hp");
			resId = jsonData.getInt("res_id");
			skill = jsonData.getInt("skill");
			dragonBall = jsonData.getInt("dragon_ball");
		}

		@Override
		public void write (Json json) {
			
		}
	}
}
