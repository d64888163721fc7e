/*
 * Registers skeleton animation entries by name from a JSON array. While loading, it checks that
 * each entry's atlas file and skeleton file exist as internal files.
 */
package app.data.table;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class SkeletonConfigs {

    ObjectMap<String, SkeletonConfig> skeletons = new ObjectMap<>();

    private SkeletonConfigs() { }

    public static SkeletonConfigs load(String jsonText, Json json, JsonReader jsonReader) {
        SkeletonConfigs configs = new SkeletonConfigs();
        JsonValue entries = jsonReader.parse(jsonText);
        for (int i = 0; i < entries.size; i++) {
            JsonValue entry = entries.get(i);
            SkeletonConfig config = json.readValue(SkeletonConfig.class, entry);
            // A later row with the same name replaces the earlier one.
            configs.skeletons.put(config.name, config);
            // Uses Gdx.files, so load must run after the libGDX backend has started. A missing
            // file only prints a message; the entry is still stored.
            FileHandle atlas = Gdx.files.internal(config.skeletonAtlas);
            if (!atlas.exists()) {
                System.out.println("atlas=" + atlas.path() + " is no exists");
            }
            FileHandle skeletonFile = Gdx.files.internal(config.skeletonFile);
            if (!skeletonFile.exists()) {
                System.out.println("skeletonFile=" + skeletonFile.path() + " is no exists");
            }
        }
        return configs;
    }

    /**
     * Returns null for a name with no row.
     */
    public SkeletonConfig get(String name) {
        return skeletons.get(name);
    }

    public static class SkeletonConfig implements Json.Serializable {

        public String name;
        public String skeletonAtlas;
        public String skeletonFile;

        @Override
        public void read(Json json, JsonValue jsonData) {
            name = jsonData.getString("name");
            skeletonAtlas = jsonData.getString("skeleton_atlas");
            skeletonFile = jsonData.getString("skeleton_file");
        }

        @Override
        public void write(Json json) {

        }
    }
}
