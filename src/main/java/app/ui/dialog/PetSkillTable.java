/*
 * Parses a JSON array of pet skill records into an IntMap keyed by pet id, so each pet id maps to
 * at most one SkillEntry. load builds the table, calling SkillEntry.read once per array element
 * through Json.readValue. getEntry and findEntry both return the stored entry for a pet id.
 */
package app.ui.dialog;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PetSkillTable {    
    IntMap<SkillEntry> entries = new IntMap<>();
 
    private PetSkillTable() {
        
    }
    
    /**
     * Each array element is turned into a SkillEntry by json.readValue, which delegates to
     * SkillEntry.read. Entries are keyed by petId, not skillId, so when two records share a pet_id
     * the later one replaces the earlier. An empty array yields an empty table.
     */
    public static PetSkillTable load(String raw, Json json, JsonReader jsonReader) {
        PetSkillTable table = new PetSkillTable();
        JsonValue jsonValue = jsonReader.parse(raw);
        for (int i=0;i<jsonValue.size;i++) {
            SkillEntry skillEntry = json.readValue(SkillEntry.class, jsonValue.get(i));
            table.entries.put(skillEntry.petId, skillEntry);
        }
        return table;
    }

    /**
     * Returns null when no entry was loaded for this pet id; findEntry does the same lookup.
     */
    public SkillEntry getEntry(int id) {
        return entries.get(id);
    }
    
    public SkillEntry findEntry(int id) {
        return entries.get(id);
    }
    
    public static class SkillEntry implements Json.Serializable {
        /** 数据ID */
        public int skillId;
        /** 所属宠物ID */
        public int petId;
        /** 技能名字 */
        public String name;
        /** 贴图 */
        public String icon;

        public int param1;
        public float param2;

        /** 对方产生BUFF触发机率 */
        public int buffChance;

        /** 赋予对方的BUFF id */
        public int buffSkillId;

        public int spAdd;
        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Keys are read without defaults, so a record missing any of these names makes
            // JsonValue throw and aborts the whole load.
            skillId = jsonData.getInt("id");
            petId = jsonData.getInt("pet_id");
            name = jsonData.getString("name");
            icon = jsonData.getString("icon");
            param1 = jsonData.getInt("parami1");
            param2 = jsonData.getFloat("paramf1");
            buffChance = jsonData.getInt("buff_chance");
            buffSkillId = jsonData.getInt("buff_skill_id");
            spAdd = jsonData.getInt("sp_add");
        }
    }
}
