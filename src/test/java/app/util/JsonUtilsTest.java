/*
 * Writes an IntIntMap and an IntArray through JsonUtils into one JSON object, then reads the map
 * back into a map that already holds a stray entry.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import java.io.StringWriter;
import org.junit.jupiter.api.Test;

/** PlayerData saves chapterEgg/statInt (IntIntMap) and naLks/dresses (IntArray) through JsonUtils. */
class JsonUtilsTest {

    @Test
    void mapsAndArraysSurviveASaveAndLoad() {
        IntIntMap eggs = new IntIntMap();
        eggs.put(3, 12);
        eggs.put(105, 0);
        // The entries include a zero value and a negative key, so neither may be dropped or read
        // as missing.
        eggs.put(-1, 7);
        IntArray dresses = IntArray.with(1008, 1012);

        StringWriter out = new StringWriter();
        Json json = new Json(JsonWriter.OutputType.json);
        json.setWriter(out);
        json.writeObjectStart();
        JsonUtils.write(eggs, json, "chapterEgg");
        JsonUtils.write(dresses, json, "dresses");
        json.writeObjectEnd();

        JsonValue save = new JsonReader().parse(out.toString());
        IntIntMap loaded = new IntIntMap();
        loaded.put(99, 1); // left from an earlier profile: reading replaces the content
        JsonUtils.read(loaded, save.get("chapterEgg"));

        assertEquals(3, loaded.size);
        // The default of -5 is not among the written values, so each read proves that its entry
        // exists rather than falling back.
        assertEquals(12, loaded.get(3, -5));
        assertEquals(0, loaded.get(105, -5));
        assertEquals(7, loaded.get(-1, -5));
        assertFalse(loaded.containsKey(99));
        // The array is checked straight from the parsed JSON, so this proves only the written
        // form, not a JsonUtils read.
        assertArrayEquals(new int[] {1008, 1012}, save.get("dresses").asIntArray());
    }
}
