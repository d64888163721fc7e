/*
 * Reads enemy group definitions from a JSON array into a map keyed by group id. Each group holds a
 * count, a minimum and maximum hp, and a WeightedItemPool built from its skill ids and chance
 * values.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EnemyGroupTable {
    public static final class EnemyGroup implements Json.Serializable {
        public int groupId;
        public int count;
        public WeightedItemPool skillSet;
        public float minHp, maxHp;

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue arg1) {
            groupId = arg1.getInt("id");
            count = arg1.getInt("count");
            minHp = arg1.getFloat("min_hp");
            maxHp = arg1.getFloat("max_hp");
            // Both arrays arrive as JSON text inside strings and are parsed a second time. They
            // are then passed side by side to the new pool's addAll.
            int[] skills = json.fromJson(int[].class, arg1.getString("skills"));
            int[] rates = json.fromJson(int[].class, arg1.getString("skill_chance"));

            skillSet = new WeightedItemPool();
            skillSet.addAll(skills, rates);
        }
    }

    IntMap<EnemyGroup> groups = new IntMap<EnemyGroupTable.EnemyGroup>();

    //initialize
    private EnemyGroupTable() {
    }

    public static EnemyGroupTable load(String infoJson, Json json, JsonReader reader) {
        EnemyGroupTable result = new EnemyGroupTable();

        JsonValue infoArray = reader.parse(infoJson);
        for (int i = 0; i < infoArray.size; i++) {
            EnemyGroup group = json.readValue(EnemyGroup.class, infoArray.get(i));
            // A later group with the same id replaces an earlier one. getGroup returns null for an
            // id that was never loaded.
            result.groups.put(group.groupId, group);
        }

        return result;
    }

    public EnemyGroup getGroup(int id) {
        return groups.get(id);
    }
}
