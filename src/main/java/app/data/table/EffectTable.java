/*
 * Loads effect records from a JSON array of objects into an IntMap keyed by each record's id, so
 * getEntry can find them by that id.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EffectTable {

    IntMap<EffectEntry> entries = new IntMap<>();

    public static EffectTable parse(String jsonText, Json json, JsonReader jr) {
        EffectTable table = new EffectTable();

        JsonValue root = jr.parse(jsonText);
        for (int i = 0; i < root.size; i++) {
            EffectEntry cfg = json.readValue(EffectEntry.class, root.get(i));
            // A later element with a repeated id overwrites the earlier one.
            table.entries.put(cfg.id, cfg);
        }

        return table;
    }

    public EffectEntry getEntry(int skillId) {
        // Matches against the id read from each record, whatever the argument is called; returns
        // null when absent.
        return entries.get(skillId);
    }

    public static final class EffectEntry implements Json.Serializable {
        public int id;
        public int type;
        public int intParam1;
        public int intParam2;
        public float floatParam1;
        public float floatParam2;

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Every element must carry all six keys, since JsonValue's named getInt and getFloat
            // throw when a key is missing.
            id = jsonData.getInt("id");
            type = jsonData.getInt("type");
            intParam1 = jsonData.getInt("pi1");
            intParam2 = jsonData.getInt("pi2");
            floatParam1 = jsonData.getFloat("pf1");
            floatParam2 = jsonData.getFloat("pf2");
        }

        @Override
        public void write(Json json) {
        }
    }
}
