/*
 * Loads unlockable definitions from a JSON array into a map keyed by id, each row holding a name,
 * an icon, a description and the unlock fragment and diamond amounts. getInfo returns null for an
 * unknown id, and getInfos hands out the map itself rather than a copy.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnlockableTable {
	public static final class UnlockableInfo implements Serializable {
		public int id, unlockFragment, unlockDiamond;

		public String icon, name, desc;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			name = jv.getString("name");
			icon = jv.getString("icon");
			desc = jv.getString("desc");
			unlockDiamond = jv.getInt("unlock_diamond");
			unlockFragment = jv.getInt("unlock_fragment");
		}

		@Override
		public void write(Json json) {

		}

	}

	IntMap<UnlockableInfo> infos = new IntMap<UnlockableTable.UnlockableInfo>();

	private UnlockableTable() {
	}

	public static UnlockableTable load(String content, Json json,
			JsonReader jsonReader) {
		UnlockableTable table = new UnlockableTable();
		JsonValue jv = jsonReader.parse(content);
		// The last row with a given id wins, since put replaces the earlier entry.
		for (int i = 0; i < jv.size; i++) {
			UnlockableInfo u = json.readValue(UnlockableInfo.class, jv.get(i));
			table.infos.put(u.id, u);
		}
		return table;
	}

	public UnlockableInfo getInfo(int id) {
		return infos.get(id);
	}

	public IntMap<UnlockableInfo> getInfos() {
		return infos;
	}

}
