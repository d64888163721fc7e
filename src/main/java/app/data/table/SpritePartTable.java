/*
 * Groups sprite part rows from a JSON array by their "cid" value. getParts then returns every part
 * that belongs to one sprite id, in the order the rows appear.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SpritePartTable {
    public static final class SpritePart implements Json.Serializable {
        public int spriteId;
        public String name;
        public int width, height;
        public float offsetX, offsetY;
        public int layer;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            // The id comes from the key "cid". The x and y offsets are read as floats, while width
            // and height are ints.
            spriteId = arg1.getInt("cid");
            name = arg1.getString("name");
            width = arg1.getInt("width");
            height = arg1.getInt("height");
            offsetX = arg1.getFloat("x");
            offsetY = arg1.getFloat("y");
            layer = arg1.getInt("layer");
        }
    }

    /**
     * Each list is created by the first row for its id and is never sorted, so layer values do not
     * change the order.
     */
    IntMap<Array<SpritePart>> partsByCid = new IntMap<Array<SpritePart>>();

    //initialize
    private SpritePartTable() {
    }

    public static SpritePartTable load(String infoJson, Json json, JsonReader reader) {
        SpritePartTable result = new SpritePartTable();
        JsonValue petArray = reader.parse(infoJson);

        for (int i = 0; i < petArray.size; i++) {
            SpritePart spritePart = json.readValue(SpritePart.class, petArray.get(i));

            Array<SpritePart> parts = result.partsByCid.get(spritePart.spriteId);
            if (parts == null) {
                parts = new Array<SpritePartTable.SpritePart>();
                result.partsByCid.put(spritePart.spriteId, parts);
            }

            parts.add(spritePart);
        }

        return result;
    }

    /**
     * Returns the stored Array itself, or null when no row used that id.
     */
    public Array<SpritePart> getParts(int id) {
        return partsByCid.get(id);
    }
}
