/*
 * Maps each mission id to its list of wave ids, read from a JSON array whose waves column is a
 * JSON string such as "[3,4,5]" parsed into an int array. A repeated mission id keeps the last
 * row, and getInfo gives null for a mission with no row.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class MissionWaveTable {
	public static final class MissionWaveInfo implements Serializable {

		public int missionId;
		public int[] waves;

		@Override
		public void read(Json json, JsonValue jv) {
			missionId = jv.getInt("mission_id");
			waves = json.fromJson(int[].class, jv.getString("waves"));

		}

		@Override
		public void write(Json json) {

		}

	}

	IntMap<MissionWaveInfo> infos = new IntMap<MissionWaveInfo>();

	private MissionWaveTable() {
	}
	

	public static MissionWaveTable load(String content, Json json, JsonReader jsonReader) {
		MissionWaveTable table = new MissionWaveTable();
        JsonValue jv = jsonReader.parse(content);
        for (int i = 0; i < jv.size; i++) {
        	MissionWaveInfo info = json.readValue(MissionWaveInfo.class, jv.get(i));
            table.infos.put(info.missionId, info);
        }
        return table;
    }

   

	public MissionWaveInfo getInfo(int id) {
		return infos.get(id);
	}


}
