/*
 * Describes one spawn rule read from a JSON object. read fills the scalar fields, splits the
 * chance array into two floats, and builds two weighted pools from flat id and weight lists.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class SpawnRule  implements Json.Serializable {

	/** 开始波数 */
	public int start;
	public int min;
	public int max;

	public int sceneId;

	public int bombId;

	public int[] can;
	public int boss;

	public int ragePkg;

	public float chanceFirst;
	public float chanceSecond;

	public WeightedItemPool giantCan;
	public WeightedItemPool elderCan;

	@Override
	public void write(Json json) {

	}

	@Override
	public void read(Json json, JsonValue jsonData) {

		start = jsonData.getInt("start");
		// The value is dropped, but the key must still be present.
		jsonData.getInt("end");

		min = jsonData.getInt("min");
		max = jsonData.getInt("max");

		sceneId = jsonData.getInt("scene_id");
		bombId = jsonData.getInt("bomb_id");
		ragePkg = jsonData.getInt("rage_pkg");
		can = json.fromJson(int[].class, jsonData.getString("can"));
		boss = jsonData.getInt("boss");
		// The chance array needs at least two values; any values after the first two are ignored.
		float[] temp = json.fromJson(float[].class, jsonData.getString("chance"));

		chanceFirst = temp[0];
		chanceSecond = temp[1];

		// A new pool is made on each read, so reading again replaces the earlier pool rather than
		// adding to it.
		elderCan = new WeightedItemPool();
		int[] values = json.fromJson(int[].class, jsonData.getString("elder_can"));
		// Pairs are read as id followed by weight; for example [3,1,4,9] gives item 3 weight 1 and
		// item 4 weight 9.
		for (int i = 0, size = values.length / 2; i < size; i++) {
			int itemId = values[i * 2];
			int weight = values[i * 2 + 1];
			elderCan.addItem(itemId, weight);
		}

		giantCan = new WeightedItemPool();
		values = json.fromJson(int[].class, jsonData.getString("giant_can"));
		for (int i = 0, size = values.length / 2; i < size; i++) {
			int itemId = values[i * 2];
			int weight = values[i * 2 + 1];
			giantCan.addItem(itemId, weight);
		}
	}

}
