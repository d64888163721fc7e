/*
 * Reads timeline rows from a JSON array into a private map keyed by id and served by getEvent,
 * which returns null for an unknown id. Each row carries a min, a max and four arrays parsed from
 * JSON-string columns.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class TimelineTable {
	public static class TimelineInfo implements Serializable {

		public int id, min, max;
		public float[] timeline, ratio, eventTime;
		public int[] eventIds;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			min = jv.getInt("min");
			max = jv.getInt("max");
			// The four arrays are parsed separately; no length match between timeline and ratio,
			// or between eventTime and eventIds, is checked here.
			timeline = json
					.fromJson(float[].class, jv.getString("timeline"));
			ratio = json.fromJson(float[].class, jv.getString("ratio"));
			eventTime = json
					.fromJson(float[].class, jv.getString("event_time"));
			eventIds = json.fromJson(int[].class, jv.getString("event_ids"));
		}

		@Override
		public void write(Json json) {

		}

	}

	private IntMap<TimelineInfo> eventsById = new IntMap<TimelineInfo>();

	private TimelineTable() {
	}

	public static TimelineTable load(String fileName, Json json,
			JsonReader jsonReader) {
		TimelineTable table = new TimelineTable();
		// Despite the parameter name, the string is parsed as JSON text, not opened as a file.
		JsonValue jv = jsonReader.parse(fileName);
		for (int i = 0; i < jv.size; i++) {
			TimelineInfo v = json.readValue(TimelineInfo.class, jv.get(i));
			table.eventsById.put(v.id, v);
		}

		return table;
	}

	public TimelineInfo getEvent(int eventId) {
		return eventsById.get(eventId);
	}

}
