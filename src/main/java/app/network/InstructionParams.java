/*
 * Parameters of one server instruction, filled from JSON by read; write emits nothing.
 */
package app.network;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class InstructionParams implements Json.Serializable {
    public String paramStr1;
    public String paramStr2;
    public String paramStr3;
    public int paramInt1;
    public int paramInt2;

    @Override
    public void write(Json json) {
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // The string keys are required, because JsonValue.getString without a default throws when
        // the key is missing.
        paramStr1 = jsonData.getString("paramStr1");
        paramStr2 = jsonData.getString("paramStr2");
        paramStr3 = jsonData.getString("paramStr3");
        // The int keys parami1 and parami2 differ from the field names and default to 0 when
        // absent.
        paramInt1 = jsonData.getInt("parami1", 0);
        paramInt2 = jsonData.getInt("parami2", 0);
    }
}
