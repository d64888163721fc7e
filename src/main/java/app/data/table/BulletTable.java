/*
 * Loads bullet definitions from a JSON array into a map keyed by id, and getInfo returns null for
 * an unknown id. Each BulletInfo copies its columns directly, except that the three optional
 * effect and sound names turn "0" into null, so callers test for null instead of a sentinel
 * string.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BulletTable {
	public static class BulletInfo implements Serializable {

		public int id, width, height, param1, type;
		public String spriteName, hitEffect, launchSfx, hitSfx;
		public float velocity, rotVelocity, fromScale;
		public int target;
		public boolean headRight;

		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			spriteName = jv.getString("sprite_name");
			width = jv.getInt("width");
			height = jv.getInt("height");
			param1 = jv.getInt("parami1");
			type = jv.getInt("type");
			velocity = jv.getFloat("velocity");
			rotVelocity = jv.getFloat("rot_velocity");
			fromScale = jv.getFloat("from_scale");
			target = jv.getInt("target");
			headRight = jv.getBoolean("head_right");
			
			// "0" marks an absent effect or sound
			hitEffect = jv.getString("hit_effect");
			// Calling equals on the literal also copes with a null value, which then simply stays
			// null.
			if ("0".equals(hitEffect))
				hitEffect = null;

			launchSfx = jv.getString("launch_sfx");
			if ("0".equals(launchSfx))
				launchSfx = null;

			hitSfx = jv.getString("hit_sfx");
			if ("0".equals(hitSfx))
				hitSfx = null;
		}

		@Override
		public void write(Json json) {

		}

	}

	IntMap<BulletInfo> infos = new IntMap<BulletInfo>();
	private BulletTable() {
	}
	
	/**
	 * Rows with a repeated id overwrite earlier ones, so only the last one survives.
	 */
	public static BulletTable load(String content, Json json, JsonReader jsonReader){
		BulletTable table = new BulletTable();
		JsonValue jv = jsonReader.parse(content);
		for (int i = 0; i < jv.size; i++) {
			BulletInfo v = json.readValue(BulletInfo.class, jv.get(i));
            table.infos.put(v.id, v);
        }
		return table;
	}
	public BulletInfo getInfo(int id){
		return infos.get(id);
	}

}
