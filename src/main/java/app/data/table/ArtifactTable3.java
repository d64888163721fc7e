/*
 * Builds an in-memory lookup of artifact records from JSON text whose root is an array of objects.
 * parse walks the array, has Json build each element through ArtifactEntry.read, and stores it in
 * an IntMap under its id; getEntry then finds records by that id.
 */
package app.data.table;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ArtifactTable3 {
    
    public static class ArtifactEntry implements Json.Serializable {
        public int id;
        public String name;
        public String icon;
        public int attr;
        public long baseScore;
        public int appraisalPrice;
        
        public float []bonusAttr;
        public float []attrProbability;
        
        public Color color;

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getInt("id");
            name = jsonData.getString("name");
            icon = jsonData.getString("icon");
            attr = jsonData.getInt("attr");
            
            baseScore = jsonData.getLong("base_score");
            appraisalPrice = jsonData.getInt("appraisal_price");
            
            // These keys hold a JSON array written as a string, so the string is parsed a second
            // time into a float array.
            bonusAttr = json.fromJson(float[].class, jsonData.getString("bonus_attr"));
            attrProbability = json.fromJson(float[].class, jsonData.getString("attr_probability"));
            
            // A missing color key also makes getString throw, so the catch covers that case too
            // and the entry falls back to white.
            try {
                color = Color.valueOf(jsonData.getString("color"));
            } catch (Exception e) {
                e.printStackTrace();
                color = Color.WHITE;
            }
        }

        @Override
        public void write(Json json) {}
        
    }
    
    IntMap<ArtifactEntry> entries = new IntMap<>();
    
    private ArtifactTable3(){}
    
    public static ArtifactTable3 parse(String jsonText, Json json, JsonReader jsonReader) {
        ArtifactTable3 at = new ArtifactTable3();
        
        JsonValue root = jsonReader.parse(jsonText);
        
        for (int i = 0; i < root.size; i++) {
            ArtifactEntry entry = json.readValue(ArtifactEntry.class, root.get(i));
            // A later element with a repeated id replaces the earlier one.
            at.entries.put(entry.id, entry);
        }
        
        return at;
    }
    
    public ArtifactEntry getEntry(int artifactId) {
        // Returns null when no record has this id.
        return entries.get(artifactId);
    }
    
}
