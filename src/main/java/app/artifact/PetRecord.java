/*
 * Saves one pet's chapter, dps and start time as four named JSON fields and reads them back; read
 * passes no defaults, so every key that write emits must be present.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class PetRecord implements Json.Serializable{
	public int petId;
	public int chapterId;
	public long dps;
	public long startTime;
	
    @Override
    public void read(Json json, JsonValue data) {
        petId = data.getInt("petId");
        chapterId = data.getInt("chapterId");
        dps = data.getLong("dps");
        startTime = data.getLong("startTime");
    }

    @Override
	public void write(Json json) {
        
        json.writeValue("petId", petId, int.class);
        json.writeValue("chapterId", chapterId, int.class);
        json.writeValue("dps", dps, long.class);
        json.writeValue("startTime", startTime, long.class);
	}

    
}
