/*
 * Loads skill tree nodes keyed by id from a JSON array. Each SkillTreeNode parses its row, turning
 * the level-up cost list into SecureInt values and reading its integer and float parameter lists
 * from string-encoded JSON arrays. getById is the only lookup.
 */
package app.data.table;

import app.util.SecureInt;
import app.util.UiUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 技能树
 *
 */
public class SkillTreeConfigs {

	private IntMap<SkillTreeNode> nodes = new IntMap<>();

	/**
	 * Unlike the other tables, this class has an implicit public constructor, but only load fills
	 * the map.
	 */
	public static SkillTreeConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		SkillTreeConfigs data = new SkillTreeConfigs();
		JsonValue jsonValue = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonValue.size; i++) {
			JsonValue record = jsonValue.get(i);
			SkillTreeNode tree = json.readValue(SkillTreeNode.class, record);
            // A repeated id replaces the earlier node.
            data.nodes.put(tree.id, tree);
		}
		return data;
	}
	
	
	public SkillTreeNode getById(int id) {
		// Returns null for an id not in the table.
		return nodes.get(id);
	}

	public static final class SkillTreeNode  implements Json.Serializable {

		public int id;
		public String name;
		public String icon;
		public int type;
		public int maxLevel;
		public int index;
		public SecureInt levelupCost[];
		public int[] parami1;
		public float[] paramf1;
		public float[] paramf2;
		public boolean leaf;

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getInt("id");
            name = jsonData.getString("name");
            icon = jsonData.getString("icon");
            type = jsonData.getInt("type");
            index = jsonData.getInt("index");
            maxLevel = jsonData.getInt("max_level");
            leaf = jsonData.getBoolean("leaf");
            // levelup_cost is parsed to an int[] first and then passed to UiUtils.toSecureInts to
            // produce the stored form.
            int[] costs = json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			levelupCost = UiUtils.toSecureInts(costs);
            parami1 = json.fromJson(int[].class, jsonData.getString("parami1"));
            int[] parami2 = json.fromJson(int[].class, jsonData.getString("parami2"));
            paramf1 = json.fromJson(float[].class, jsonData.getString("paramf1"));
            paramf2 = json.fromJson(float[].class, jsonData.getString("paramf2"));
        }

        @Override
        public void write(Json json) {

        }
    }

}
