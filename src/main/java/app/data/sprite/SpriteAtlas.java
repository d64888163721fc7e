/*
 * Loads sprite frame metadata from a JSON array and indexes each frame twice, by numeric id and by
 * sprite name, so callers can look it up either way. load also keeps the frame named "protective"
 * in a public field for direct access.
 */
package app.data.sprite;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class SpriteAtlas {

    private IntMap<Sprite2> framesById = new IntMap<>();
    private ObjectMap<String, Sprite2> framesByName = new ObjectMap<>();

    public Sprite2 protectiveFrame;

    private SpriteAtlas() {

    }

    public static SpriteAtlas load(String spriteAtlasContent, Json json, JsonReader jsonReader) {
        SpriteAtlas atlas = new SpriteAtlas();

        JsonValue jsonValue = jsonReader.parse(spriteAtlasContent);
        int size = jsonValue.size;

        for (int i = 0; i < size; i++) {
            Sprite2 frame = (Sprite2) json.readValue(Sprite2.class, jsonValue.get(i));
            // The two maps are filled independently, so a duplicate id or a duplicate name keeps
            // only the last such frame in that map.
            atlas.framesById.put(frame.frameId, frame);
            atlas.framesByName.put(frame.spriteName, frame);

            // If several frames are named protective, the last one wins, and if none is,
            // protectiveFrame stays null.
            if ("protective".equals(frame.spriteName))
                atlas.protectiveFrame = frame;
        }

        return atlas;
    }

    public Sprite2 findFrame(String spriteName) {
        // Returns null for a sprite name that is not in the atlas.
        return framesByName.get(spriteName);
    }

    /**
     * Returns null for a frame id that is not in the atlas.
     */
    public Sprite2 findFrame(int frameId) {
        return framesById.get(frameId);
    }

    public static class Sprite2 implements Json.Serializable {

        public int frameId;
        public String spriteName;
        public int width;
        public int height;
        public float alpha;
        public float rotation;
        public boolean additive;
        public boolean shine;

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // The JSON keys differ from the field names: id feeds frameId and rotate feeds
            // rotation.
            frameId = jsonData.getInt("id");
            spriteName = jsonData.getString("sprite_name");
            width = jsonData.getInt("width");
            height = jsonData.getInt("height");
            alpha = jsonData.getFloat("alpha");
            rotation = jsonData.getFloat("rotate");
            additive = jsonData.getBoolean("additive");
            shine = jsonData.getBoolean("shine");
        }
    }
}
