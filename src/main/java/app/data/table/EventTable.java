/*
 * Loads event rows from a JSON array into an IntMap keyed by id. The table offers lookup by id and
 * a search over type-1 events by their first integer parameter.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EventTable {
	IntMap<EventInfo> infos = new IntMap<EventInfo>();
	
	private EventTable () {}
	
	public static EventTable load(String jsonFileName, Json json, JsonReader reader) {
		EventTable table = new EventTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			EventInfo s = json.readValue(EventInfo.class, list.get(i));
			table.infos.put(s.id, s);
		}
		
		return table;
	}
	
	/**
	 * Scans all events in IntMap's internal order and returns the first of type 1 whose param1
	 * equals pi1, or null if none does. Events of other types never match, even with an equal
	 * param1.
	 */
	public EventInfo findByParam1(int pi1) {
		for (EventInfo s : infos.values()) {
			if (s.type == 1 && s.param1 == pi1) return s;
		}
		return null;
	}
	
	public EventInfo getById (int id) {
		return infos.get(id);
	}
	
	public IntMap<EventInfo> getInfos () { return infos; }
	
	public static final class EventInfo implements Json.Serializable {
		// event id
		public int id;
		// event type
		public int type;
		// first integer parameter
		public int param1;
		
		@Override
		public void read(Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			type = jsonData.getInt("type");
			// The pi1 column fills param1.
			param1 = jsonData.getInt("pi1");
			jsonData.getInt("pi2");
			float param3 = jsonData.getInt("pf1");
			 jsonData.getString("ps");
		}

		@Override
		public void write(Json json) {
			
		}
	}
}
