/*
 * Builds an id-keyed lookup of attack skill definitions from a JSON array. load parses the text,
 * lets the Json instance fill one AttackSkillInfo per element through its read method, and stores
 * each under its id; getInfo then returns null for an id that never appeared.
 */
package app.data.table;

import app.util.UiUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AttackSkillTable {
	IntMap<AttackSkillInfo> infos = new IntMap<AttackSkillInfo>();
	private AttackSkillTable() {
	}
	/**
	 * The first argument is parsed as JSON text, not opened as a path, and must be an array of
	 * objects. A later element with the same id replaces an earlier one in the map.
	 */
	public static AttackSkillTable load(String file, Json json,
			JsonReader jsonReader) {
		AttackSkillTable table = new AttackSkillTable();
        JsonValue json2 = jsonReader.parse(file);
        for (int i = 0; i < json2.size; i++) {
        	AttackSkillTable.AttackSkillInfo v = json.readValue(AttackSkillInfo.class, json2.get(i));
            table.infos.put(v.id, v);
        }
        return table;
	}
	
	
	public AttackSkillInfo getInfo(int id){
		return infos.get(id);
	}
	
	final public static class AttackSkillInfo implements Serializable{
		public int id;
		public String icon, name;
		public int type, category, damage, param1, param2;
		public float paramFloat1, paramFloat2, offsetX, offsetY;
		public String castAnim;
		@Override
		public void read(Json json, JsonValue jv) {
			id = jv.getInt("id");
			name = jv.getString("name");
			icon = jv.getString("icon");
			type = jv.getInt("type");
			damage = jv.getInt("damage");
			category = jv.getInt("category");
			param1 = jv.getInt("parami1");
			param2 = jv.getInt("parami2");
			paramFloat1 = jv.getFloat("paramf1");
			paramFloat2 = jv.getFloat("paramf2");
			offsetX = jv.getFloat("offset_x");
			offsetY = jv.getFloat("offset_y");
			castAnim = UiUtils.resolveAssetName(jv.getString("cast_anim"));
		}
		@Override
		public void write(Json json) {

		}
		@Override
		public String toString() {
			return "AttackSkillInfo [id=" + id + ", icon=" + icon + ", name="
					+ name + ", type=" + type + ", category=" + category
					+ ", damage=" + damage + ", parami1=" + param1 + ", parami2="
					+ param2 + ", paramf1=" + paramFloat1 + ", paramf2=" + paramFloat2
					+ ", offsetX=" + offsetX + ", offsetY=" + offsetY
					+ ", castAnim=" + castAnim + "]";
		}
		
	}
}
