/*
 * Loads reward rows from a JSON array into an IntMap keyed by each row's type column. getById
 * therefore looks rows up by type, and a later row with the same type replaces an earlier one.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class RewardTable {
	IntMap<RewardInfo> infos = new IntMap<RewardInfo>();
	
	private RewardTable () {}
	
	public static RewardTable load(String jsonFileName, Json json, JsonReader reader) {
		RewardTable table = new RewardTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			RewardInfo s = json.readValue(RewardInfo.class, list.get(i));
			table.infos.put(s.type, s);
		}
		
		return table;
	}
	
	public RewardInfo getById (int id) {
		return infos.get(id);
	}
	
	public IntMap<RewardInfo> getInfos () { return infos; }
	
	public static final class RewardInfo implements Json.Serializable {
		public String icon;	// 图标
		public String name; // 名字
		public String desc; 	// 描述
		public int type;
		public int category;
		public long[] target;
		public int[]  rewards;
		public RewardInfo () {}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			int id = jsonData.getInt("id");
			icon = jsonData.getString("icon");
			name = jsonData.getString("name");
			desc = jsonData.getString("desc");
			type = jsonData.getInt("type");
			category = jsonData.getInt("category");
			// target and rewards are JSON arrays stored as strings, such as "[100,500]", and are
			// parsed into long and int arrays. target uses long so that values above the int range
			// fit.
			target = json.fromJson(long[].class, jsonData.getString("target"));
			rewards = json.fromJson(int[].class, jsonData.getString("rewards"));
			
			int parami1 = jsonData.getInt("parami1");
			int parami2 = jsonData.getInt("parami2");
			boolean add_up = jsonData.getBoolean("add_up");
			
		}

		@Override
		public void write (Json json) {}
	}
}
