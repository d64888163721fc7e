/*
 * Builds a lookup of visual effect settings keyed by name from a JSON array. load turns each
 * element into an EffectConfig through Json.readValue, which calls EffectConfig.read, and stores
 * it in an ObjectMap; get looks entries up afterwards.
 */
package app.data.table;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class EffectConfigs {

	private ObjectMap<String, EffectConfig> effects = new ObjectMap<String, EffectConfig>();
	
	private EffectConfigs() {

	}

	public static EffectConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		EffectConfigs data = new EffectConfigs();
        JsonValue rawData = jsonReader.parse(jsonText);
        int count = rawData.size;
		for (int i = 0; i < count; i++) {
            JsonValue jsonData = rawData.get(i);
            EffectConfig effectData = json.readValue(EffectConfig.class, jsonData);
			// Rows that share a name replace earlier ones, so the last row in the file wins.
			data.effects.put(effectData.name, effectData);
		}
		return data;
	}
	
	/**
	 * Returns null when no row had this name.
	 */
	public EffectConfig get(String name) {
		return effects.get(name);
	}
	
	public static class EffectConfig  implements Json.Serializable {

		public String name;
		public String resName;
		public int align;
		public int width;
		public int height;
		public boolean flipX;
		public boolean additive;
		public float duration;

        @Override
        public void read(Json json, JsonValue jsonData) {
            name = jsonData.getString("name");
            resName = jsonData.getString("res_name");
            align = jsonData.getInt("align");
            width = jsonData.getInt("width");
            height = jsonData.getInt("height");
            flipX = jsonData.getBoolean("flip_x");
            additive = jsonData.getBoolean("additive");
            duration = jsonData.getFloat("duration");
        }

        @Override
        public void write(Json json) {

        }
    }
}
