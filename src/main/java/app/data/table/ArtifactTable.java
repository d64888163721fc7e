/*
 * Loads artifact definitions from a JSON array into an IntMap keyed by id and gives each
 * ArtifactInfo helpers that index its per-level arrays. load has libGDX's Json build each row
 * through ArtifactInfo.read. In read, five columns hold JSON arrays written as strings and are
 * parsed a second time into int arrays. read does not fill the level field, which starts at 0, so
 * the prev and next getters work from whatever level is later assigned to the instance.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** Artifact table. */
public class ArtifactTable {
	/** Key:id */
	IntMap<ArtifactInfo> artifacts = new IntMap<ArtifactTable.ArtifactInfo>();
	
	private ArtifactTable () {}
	
	public static ArtifactTable load(String jsonFileName, Json json, JsonReader reader) {
		ArtifactTable table = new ArtifactTable();
		
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			ArtifactInfo s = json.readValue(ArtifactInfo.class, list.get(i));
			// A later row with the same id replaces the earlier one.
			table.artifacts.put(s.id, s);
		}
		return table;
	}
	
	public ArtifactInfo getById (int id) {
		return artifacts.get(id);
	}
	
	public IntMap<ArtifactInfo> getArtifacts () { return artifacts; }
	
	public static final class ArtifactInfo implements Json.Serializable {

		/* Id */
		public int id;
		/* Icon */
		public String icon;
		/* Name */
		public String name;
		/* 描述 */
		public String desc;
		/* 类型 */
		public int type;
		/* 级别  */
		public int level;
		// levelup货币
		public int levelupCurrency;
		// 参数1
		public int[] param1Values;
		// 参数2
		public int[] param2Values;
		// 参数3
		public int[] param3Values;
		// 参数4
		public int[] param4Values;
		// 升级需求
		public int[] levelups;
		
		/**
		 * level must be at least 1, because level 0 reads index -1 and throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public int getPrevLevelup() {
			return levelups[level - 1];
		}
		
		/**
		 * Next values sit at index level and previous ones at level - 1: at level 2 the next
		 * param1 is param1Values[2] and the previous one is param1Values[1].
		 */
		public int getNextParam1 () {
			return param1Values[level];
		}
		
		public int getNextParam2 () {
			return param2Values[level];
		}
		
		public int getNextParam3 () {
			return param3Values[level];
		}
		
		public int getNextParam4 () {
			return param4Values[level];
		}
		
		public int getPrevParam1 () {
			return param1Values[level - 1];
		}
		
		public int getPrevParam2 () {
			return param2Values[level - 1];
		}
		
		public int getPrevParam3 () {
			return param3Values[level - 1];
		}
		
		public int getPrevParam4 () {
			return param4Values[level - 1];
		}
		
		/**
		 * With three levelup entries, levels 0, 1 and 2 report a next level and level 3 does not.
		 */
		public boolean hasNextLevel () {
			return level < levelups.length;
		}
		
		public ArtifactInfo () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			icon = jsonData.getString("icon");
			name = jsonData.getString("name");
			desc = jsonData.getString("desc");
			type = jsonData.getInt("type");
			levelupCurrency = jsonData.getInt("levelup_currency");
			// The column holds an array as JSON text, such as "[10,20]", so it is read as a string
			// and then parsed again into an int array.
			param1Values = json.fromJson(int[].class, jsonData.getString("paramf1"));
			param2Values = json.fromJson(int[].class, jsonData.getString("paramf2"));
			param3Values = json.fromJson(int[].class, jsonData.getString("paramf3"));
			param4Values = json.fromJson(int[].class, jsonData.getString("paramf4"));
			levelups = json.fromJson(int[].class, jsonData.getString("levelup"));
		}

		@Override
		public void write (Json json) {
		}
	}
}
