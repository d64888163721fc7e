/*
 * Loads region definitions from a JSON array into a map keyed by region id; unlock points and the
 * two parameter lists come from string columns that hold JSON arrays. getInfo returns null for an
 * unknown id, and getInfos exposes the map itself, so changes made through it change the table.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class RegionTable {
	public static final class RegionInfo implements Serializable {
		public int id, normalLevel, foreignLevel, unused;
		public float normalLand, foreignLand;

		public String name, icon;
		public int[] unlockPoints, param1;
		public float[] paramFloat1;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			name = jv.getString("name");
			icon = jv.getString("icon");
			normalLand = jv.getFloat("normal_land");
			foreignLand = jv.getFloat("foreign_land");
			normalLevel = jv.getInt("normal_level");
			foreignLevel = jv.getInt("foreign_level");
			// The arrays are parsed independently; nothing ties their lengths together.
			unlockPoints = json
					.fromJson(int[].class, jv.getString("unlock_points"));
			param1 = json.fromJson(int[].class, jv.getString("parami1"));
			paramFloat1 = json.fromJson(float[].class, jv.getString("paramf1"));
		}

		@Override
		public void write(Json json) {

		}

	}

	IntMap<RegionInfo> infos = new IntMap<RegionInfo>();

	private RegionTable() {
	}

	public static RegionTable load(String content, Json json,
			JsonReader jsonReader) {
		RegionTable table = new RegionTable();
		JsonValue jv = jsonReader.parse(content);
		for (int i = 0; i < jv.size; i++) {
			RegionInfo info = json
					.readValue(RegionInfo.class, jv.get(i));
			// A later row with the same id replaces an earlier one.
			table.infos.put(info.id, info);
		}
		return table;
	}

	public RegionInfo getInfo(int id) {
		return infos.get(id);
	}

	public IntMap<RegionInfo> getInfos() {
		return infos;
	}
}
