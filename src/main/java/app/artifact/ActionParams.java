/*
 * Holds one action code plus two int, two float and two String parameters, and writes them to
 * libGDX Json under short keys such as "parami1" and "paramf1" rather than the field names.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ActionParams
implements Json.Serializable {
    /**
     * Set once by the constructor. The other parameters are public and default to 0, 0.0f or null
     * until a caller assigns them.
     */
    public final int action;
    public int paramInt1;
    public int paramInt2;
    public float paramFloat1;
    public float paramFloat2;
    public String paramStr1;
    public String paramStr2;

    public ActionParams(int action) {
        this.action = action;
    }

    @Override
    public void write(Json json) {
        // Anything that reads this JSON must use these keys, because they differ from the field
        // names.
        json.writeValue("action", this.action, Integer.TYPE);
        json.writeValue("parami1", this.paramInt1, Integer.TYPE);
        json.writeValue("parami2", this.paramInt2, Integer.TYPE);
        json.writeValue("paramf1", Float.valueOf(this.paramFloat1), Float.TYPE);
        json.writeValue("paramf2", Float.valueOf(this.paramFloat2), Float.TYPE);
        json.writeValue("paramStr1", this.paramStr1, String.class);
        json.writeValue("paramStr2", this.paramStr2, String.class);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
    }
}
