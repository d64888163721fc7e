/*
 * Parses a JSON array of avatar records into AvatarInfo objects and keeps them in a map keyed by
 * each record's id, which getAvatar looks up.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AvatarTable {
    IntMap<AvatarInfo> avatars = new IntMap<AvatarTable.AvatarInfo>();

    //initialize
    private AvatarTable() {
    }

    /**
     * Rows are read in array order, so when an id repeats, the map keeps the last row.
     */
    public static AvatarTable load(String infoJson, Json json, JsonReader reader) {
        AvatarTable result = new AvatarTable();
        JsonValue infoArray = reader.parse(infoJson);
        for (int i = 0; i < infoArray.size; i++) {
            AvatarInfo avatarInfo = json.readValue(AvatarInfo.class, infoArray.get(i));
            result.avatars.put(avatarInfo.avatarId, avatarInfo);
        }

        return result;
    }


    /**
     * Returns null when no avatar with that id was loaded.
     */
    public AvatarInfo getAvatar(int id) {
        return avatars.get(id);
    }

    public static class AvatarInfo implements Json.Serializable {
        public int avatarId;
        public String avatar;
        public String skeleton;
        public float width;
        public float height;
        public boolean unlocked;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            // Every key is read without a default. Each record must therefore carry all six keys,
            // including "un" for unlocked, because JsonValue throws IllegalArgumentException when
            // a required child is missing.
            avatarId = arg1.getInt("id");
            avatar = arg1.getString("avatar");
            skeleton = arg1.getString("skeleton");
            width = arg1.getFloat("width");
            height = arg1.getFloat("height");
            unlocked = arg1.getBoolean("un");
        }

        @Override
        public String toString() {
            return "ResInfo [id=" + avatarId + ", avatar=" + avatar + ", skeleton=" + skeleton + ", width=" + width
                    + ", height=" + height + "]";
        }

    }

}
