package app.util;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Save-file helpers for PlayerData: an IntIntMap is written as a named object {"key": value, ...}
 * with the int keys as names, an IntArray as a named array of ints.
 */
public class JsonUtils {

	/** Replaces the map's content with the entries of a JSON object written by {@link #write(IntIntMap, Json, String)}. */
	public static void read(IntIntMap map, JsonValue value) {
		// Clearing first means keys missing from the JSON do not survive from an earlier load.
		map.clear();
		for (JsonValue entry = value.child; entry != null; entry = entry.next) {
			// Names must be decimal ints; any other name makes Integer.parseInt throw.
			map.put(Integer.parseInt(entry.name), entry.asInt());
		}
	}

	public static void write(IntIntMap map, Json json, String name) {
		json.writeObjectStart(name);
		for (IntIntMap.Entry entry : map.entries()) {
			// JSON names are strings, so the int key is written as its decimal text and read back
			// by read.
			json.writeValue(Integer.toString(entry.key), Integer.valueOf(entry.value), int.class);
		}
		json.writeObjectEnd();
	}

	public static void write(IntArray array, Json json, String name) {
		json.writeArrayStart(name);
		for (int i = 0; i < array.size; i++) {
			json.writeValue(Integer.valueOf(array.get(i)), int.class);
		}
		json.writeArrayEnd();
	}
}
