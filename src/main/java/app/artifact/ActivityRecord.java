/*
 * Restores a status code and timestamp from JSON: recordStatus falls back to 0, while time is read
 * without a default, so the time key must be present.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ActivityRecord implements Json.Serializable{
	public int recordStatus;
	public long time;

	@Override
	public void write(Json json) {
	}

	@Override
	public void read(Json json, JsonValue data) {
		recordStatus = data.getInt("recordStatus", 0);
        time = data.getLong("time");
        
        data.getInt("parami1", 0);
        data.getInt("parami2", 0);
        data.getString("paramStr1", "");
        data.getString("paramStr2", "");
	}
}
