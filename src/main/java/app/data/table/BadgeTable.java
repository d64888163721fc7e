/*
 * Loads badge definitions from a JSON array into an IntMap keyed by id, and getById returns the
 * row for an id or null when none exists. Badge.read copies named columns onto public fields. A
 * later row with the same id replaces an earlier one.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BadgeTable {
	IntMap<Badge> badges = new IntMap<Badge>();
	
	private BadgeTable () {}
	
	public static BadgeTable load(String jsonFileName, Json json, JsonReader reader) {
		BadgeTable table = new BadgeTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			Badge s = json.readValue(Badge.class, list.get(i));
			table.badges.put(s.id, s);
		}
		
		return table;
	}
	
	public Badge getById (int id) {
		return badges.get(id);
	}
	
	public static final class Badge implements Json.Serializable {
		public int id;	
		public String name;
		public String icon;
		public int type;
		public int param1;
		public int chance;
		public float rate1;
		public float rate2;
		public String textDrawable;
		public int textWidth, textHeight;
		
		
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			id = jsonData.getInt("id");
			name = jsonData.getString("name");
			icon = jsonData.getString("icon");
			type = jsonData.getInt("type");
			// Column names differ from field names: parami1 fills param1, and paramf1 and paramf2
			// fill rate1 and rate2.
			chance = jsonData.getInt("chance");
			param1 = jsonData.getInt("parami1");
			rate1 = jsonData.getFloat("paramf1");
			rate2 = jsonData.getFloat("paramf2");
			int grade = jsonData.getInt("grade");
			// text_drawable, text_width and text_height are required, because getString and getInt
			// throw when a column is absent.
			textDrawable = jsonData.getString("text_drawable");
			textWidth = jsonData.getInt("text_width");
			textHeight = jsonData.getInt("text_height");
			
			
		}

		@Override
		public void write (Json json) {}
	}
}
