/*
 * Loads monster unit rows keyed by id. Each UnitConfig reads its stats, a weighted summon pool
 * built from the parallel can and can_prob lists, and the giant spawn chance with its list of ids.
 * copyFrom fills an existing UnitConfig from a loaded one.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnitConfigs {

    IntMap<UnitConfig> units = new IntMap<>();

    private UnitConfigs() {

    }

    public static UnitConfigs load(String jsonText, Json json, JsonReader jsonReader) {
        UnitConfigs data = new UnitConfigs();
        JsonValue jsonValue = jsonReader.parse(jsonText);
        for (int i = 0; i < jsonValue.size; i++) {
            JsonValue info = jsonValue.get(i);
            UnitConfig unit = json.readValue(UnitConfig.class, info);
            data.units.put(unit.id, unit);
        }
        return data;
    }

    public UnitConfig get(int id) {
        return units.get(id);
    }

    /**
     * 怪物数据
     */
    public final static class UnitConfig implements Json.Serializable {
        public int id;
        public int type;
        public int hpLevel;
        public int dmgLevel;
        public int templateId;
        public float giantChance;
        public IntArray giantCan = new IntArray();
        public WeightedItemPool canSummon = new WeightedItemPool();

        public UnitConfig() {

        }

        /**
         * The summon pool is filled through its own copyFrom rather than by taking src's instance,
         * so this object keeps its own pool.
         */
        public void copyFrom(UnitConfig src) {
            this.id = src.id;
            this.type = src.type;
            this.hpLevel = src.hpLevel;
            this.dmgLevel = src.dmgLevel;
            this.templateId = src.templateId;
            this.canSummon.copyFrom(src.canSummon);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            this.id = jsonData.getInt("id");
            this.type = jsonData.getInt("type");
            this.hpLevel = jsonData.getInt("hp_level");
            this.dmgLevel = jsonData.getInt("dmg_level");
            this.templateId = jsonData.getInt("template_id");
            int[] can = json.fromJson(int[].class, jsonData.getString("can"));
            int[] canProb = json.fromJson(int[].class, jsonData.getString("can_prob"));
            // An empty can list leaves the pool empty. Otherwise can and can_prob are paired by
            // position; for example, [7, 8] goes with [60, 40].
            if (can.length > 0) {
                this.canSummon.addAll(can, canProb);
            }
            //巨型怪出现的概率
            int[] giant_can = json.fromJson(int[].class, jsonData.getString("giant_can"));
            this.giantChance = jsonData.getFloat("giant_chance");
            this.giantCan.addAll(giant_can);
        }

        @Override
        public void write(Json json) {

        }
    }
}
