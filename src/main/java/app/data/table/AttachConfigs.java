/*
 * Parses a JSON array of rows into five parallel arrays, each sized to the number of rows. The
 * private constructor leaves load as the only way to build an instance.
 */
package app.data.table;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AttachConfigs {
	
	public float[] spiritScoreFactors;	//神格属性得分因子
	public float[] attachChances;//天赋点洗炼的概率
	public long[] attachNewMoneys;//开辟新的天赋线路需要的金币
	public int[] attachNewDiamonds;//开辟新的天赋线路需要的钻石
	public float[] increaseCostScales;//增加一条线路的费用比例

	private AttachConfigs() {
		
	}
	
	public static AttachConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		AttachConfigs data = new AttachConfigs();
		JsonValue entries = jsonReader.parse(jsonText);
		int size = entries.size;
		
		data.spiritScoreFactors = new float[size];
		data.attachChances = new float[size];
		data.attachNewMoneys = new long[size];
		data.attachNewDiamonds = new int[size];
		data.increaseCostScales = new float[size];
		// Each row is stored at the slot named by its own "index" field, not at its position in
		// the array, so indices must lie between 0 and size - 1. A repeated index overwrites the
		// earlier row and leaves some other slot at its default of zero; for example, three rows
		// with indices 0, 2 and 2 leave slot 1 all zeros.
		for (int i = 0; i < entries.size; i++) {
			JsonValue entry = entries.get(i);
			int index = entry.getInt("index");
			data.spiritScoreFactors[index] = entry.getFloat("spirit_score_factor");
			data.attachChances[index] = entry.getFloat("attach_chance");
			data.attachNewMoneys[index] = entry.getLong("attach_new_money");
			data.attachNewDiamonds[index] = entry.getInt("attach_new_diamond");
			// The scale is read as a float, so fractional values are kept.
			data.increaseCostScales[index] = entry.getFloat("increase_cost_scale");
		}
		
		return data;
	}

}
