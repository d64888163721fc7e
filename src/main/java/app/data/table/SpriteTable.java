/*
 * Loads sprite definitions from a JSON array into an IntMap keyed by id, and getById returns the
 * row or null when the id is absent. SpriteInfo.read copies the named columns onto public fields.
 * A later row with a repeated id replaces the earlier one.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SpriteTable {
	IntMap<SpriteInfo> sprites = new IntMap<SpriteInfo>();
	
	private SpriteTable () {}
	
	public static SpriteTable load(String jsonFileName, Json json, JsonReader reader) {
		SpriteTable table = new SpriteTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			SpriteInfo s = json.readValue(SpriteInfo.class, list.get(i));
			table.sprites.put(s.id, s);
		}
		
		return table;
	}
	
	public SpriteInfo getById (int id) {
		return sprites.get(id);
	}
	
	public static final class SpriteInfo implements Json.Serializable {
		public int id;
		/** sprite name to load */
		public String spriteName;
		/** 名字 */
		public String name;
		/** sprite width */
		public int width;
		/** sprite height */
		public int height;
		public int itemType;
		public float point1;
		public float point2;
		public SpriteInfo () {
			
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			spriteName = jsonData.getString("sprite_name");
			width = jsonData.getInt("width");
			height = jsonData.getInt("height");
			name = jsonData.getString("name");
			String desc = jsonData.getString("desc");
			// item_type, point1 and point2 are required columns, and point1 and point2 are read as
			// floats.
			itemType = jsonData.getInt("item_type");
			point1 = jsonData.getFloat("point1");
			point2 = jsonData.getFloat("point2");
			
		}

		@Override
		public void write (Json json) {}
	}
}
