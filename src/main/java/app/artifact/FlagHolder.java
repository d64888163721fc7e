/*
 * Keeps an int bit mask that only ever gains bits and saves it under one "flag" JSON key. hasFlag
 * is true when any bit of the argument is set: a mask of 0b0101 tested with 0b0110 gives true.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class FlagHolder implements Json.Serializable {
    private int flag;

    public void addFlag(int f) {
        flag |= f;
    }

    public boolean hasFlag(int f) {
        return (f & flag) != 0;
    }

    @Override
    public void read(Json json, JsonValue jsonMap) {
        flag = jsonMap.getInt("flag");
    }

    @Override
    public void write(Json json) {
        json.writeValue("flag", flag, int.class);
    }
}
