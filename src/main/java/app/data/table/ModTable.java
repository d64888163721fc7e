/*
 * Loads mod rows from a JSON array into a list and finds a row by level. Mod.read lowers bps by
 * one when GameConfig.lowPerformance is set at load time.
 */
package app.data.table;

import app.assets.GameConfig;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** MOD表 */
public class ModTable {
    Array<Mod> mods = new Array<Mod>();
	
	private ModTable () {}
	
	public static ModTable load(String jsonFileName, Json json, JsonReader reader) {
		ModTable table = new ModTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			Mod s = json.readValue(Mod.class, list.get(i));
			table.mods.add(s);
		}
		return table;
	}
	
	public Array<Mod> getMods () { return mods; }
	
	/**
	 * Ids outside 1..mods.size return null before the scan, so a level above the row count is
	 * never found: with 5 rows, id 6 gives null even if some row has level 6.
	 */
	public Mod getById (int id) {
		if (id <= 0 || id > mods.size) return null;
	    for (int i = 0; i < mods.size; i ++) {
	        Mod mod = mods.get(i);
	        if (mod.level == id) return mod;
	    }
		return null;
	}
	
	public static final class Mod implements Json.Serializable {
	    /* 等级 */
		public int level;
		public int bps;
		public float dmgAdded;
		public int type;
		public int levelupCost;
		public int trigger;
		public String skillName;
		
		public Mod () {}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			level = jsonData.getInt("level");
			type = jsonData.getInt("type");
			bps = jsonData.getInt("bps");
            dmgAdded = jsonData.getFloat("dmg_added");
			levelupCost = jsonData.getInt("levelup_cost");
			skillName = jsonData.getString("skill_name");
			 jsonData.getString("skill_desc");
			trigger = jsonData.getInt("trigger");
			
			// The decrement happens once while parsing, so the stored bps already includes it, and
			// a later change of the flag leaves loaded rows untouched; a bps of 3 becomes 2.
			if (GameConfig.lowPerformance) {
				bps--;
			}
		}

		@Override
		public void write (Json json) {
		    
	    }
	}
}
