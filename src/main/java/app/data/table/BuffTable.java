/*
 * Loads buff definitions from a JSON array into an IntMap keyed by id, with each row filled by
 * Buff.read from named columns. getById returns the matching Buff or null. A later row with a
 * repeated id replaces the earlier one.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BuffTable {
	IntMap<Buff> buffs = new IntMap<Buff>();
	
	private BuffTable () {}
	
	public static BuffTable load(String jsonFileName, Json json, JsonReader reader) {
		BuffTable table = new BuffTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			Buff s = json.readValue(Buff.class, list.get(i));
			table.buffs.put(s.id, s);
		}
		
		return table;
	}
	
	public Buff getById (int id) {
		return buffs.get(id);
	}
	
	public static final class Buff implements Json.Serializable {
		public int id;	
		public String icon;	// 图标
		public String name;		//名字
		public String buff; 	// buff说明
		public int type;
		public int param1;			
		public int param2;		
		public float rate1;				
		public float rate2;				
		public boolean ad;	//是否广告奖励
		/** Decorator frame drawn on the defenders while the buff runs; optional column, the buff id when absent. */
		public int spriteId;
		@Override
		public void read (Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			ad = jsonData.getBoolean("ad");
			// id is read first because it serves as the fallback here: a row with id 7 and no
			// sprite_id gets spriteId 7.
			spriteId = jsonData.getInt("sprite_id", id);
			name = jsonData.getString("name");
			icon = jsonData.getString("icon");
			buff = jsonData.getString("buff");
			type = jsonData.getInt("type");
			// parami1 and parami2 fill param1 and param2, and paramf1 and paramf2 fill rate1 and
			// rate2.
			param1 = jsonData.getInt("parami1");
			param2 = jsonData.getInt("parami2");
			rate1 = jsonData.getFloat("paramf1");
			rate2 = jsonData.getFloat("paramf2");
		}

		@Override
		public void write (Json json) {}
	}
}
