/*
 * Keeps forge attribute rows keyed by id, plus two weighted pools built during load from rows
 * whose chance is positive. One pool is weighted by chance and exposed through getChanceWeights;
 * the other is weighted by extra_chance and rolled by pickRandom to choose a row. Each ForgeConfig
 * parses its own row, including an id-weight pool for its initial level and the coefficients of a
 * cost polynomial.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 锻 造
 *
 */
public class ForgeConfigs {

	IntMap<ForgeConfig> forges = new IntMap<>();
	WeightedItemPool chanceWeights = new WeightedItemPool();
	WeightedItemPool extraWeights = new WeightedItemPool();

	private ForgeConfigs() {

	}

	public static ForgeConfigs load(String jsonText, Json json, JsonReader jsonReader) {
		ForgeConfigs data = new ForgeConfigs();
        JsonValue jsonValue = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonValue.size; i++) {
			JsonValue record = jsonValue.get(i);
            ForgeConfig forgeData = json.readValue(ForgeConfig.class, record);
			data.forges.put(forgeData.id, forgeData);
			int chance = forgeData.chance;
			// Rows with chance 0 or less are still reachable through getById, but they are never
			// added to either pool, so pickRandom cannot return them.
			if (chance > 0) {
				data.chanceWeights.addItem(forgeData.id, chance);
				data.extraWeights.addItem(forgeData.id, forgeData.extraChance);
			}
		}
		return data;
	}

	/**
	 * 随机选取一个锻造属性
	 */
	public ForgeConfig pickRandom() {
		// The rolled value is used as a forge id, and null comes back if it matches no row.
		return forges.get(extraWeights.roll());
	}

	public ForgeConfig getById(int id) {
		return forges.get(id);
	}

	public WeightedItemPool getChanceWeights() {
		return chanceWeights;
	}

	/**
	 * Scans only type-4 rows and returns the first whose effect player list holds the index. When
	 * several rows match, which one wins depends on IntMap iteration order rather than load order.
	 */
	public ForgeConfig findByEffectPlayer(int index) {
		for (ForgeConfig config : forges.values()) {
			if (config.type == 4 && config.effectPlayers.contains(index)) {
				return config;
			}
		}
		return null;
	}

	public static class ForgeConfig  implements Json.Serializable {

		public int id;
		public int type;
		public int chance;
		public int forgeMidLevel;
		public int extraChance;
		public float levelStep;
		public float scoreScale;
		public float extra;
		public float levelDiamondCost;
		public float factorLinear;
		public float factorPower2;
		public float factorPower3;
		public float factorPower4;
		public float factorPower5;
		public Color color;
		public String name;
		public String desc;
		public IntArray effectPlayers;
		public WeightedItemPool initChance;

		/**
		 * 初始化等级概率随机
		 */
		public int pickInitChance() {
			return initChance.roll();
		}
		
		/**
		 * Adds factorLinear·L to factorPower2 through factorPower5 times L squared up to L to the
		 * fifth, computed in double, then truncates toward zero. For example, factorLinear 10,
		 * factorPower2 1, the other factors 0 and level 2 give 20 + 4 = 24.
		 */
		public long calcCost(int level) {
			return (long) (factorLinear * level + factorPower2 * Math.pow(level, 2) + factorPower3 * Math.pow(level, 3)
					+ factorPower4 * Math.pow(level, 4) + factorPower5 * Math.pow(level, 5));
		}

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getInt("id");
            type = jsonData.getInt("type");
            chance = jsonData.getInt("chance");
            forgeMidLevel = jsonData.getInt("forge_mid_level");
            extraChance = jsonData.getInt("extra_chance");
            levelStep = jsonData.getFloat("level_step");
            extra = jsonData.getFloat("extra");
            scoreScale = jsonData.getFloat("score_scale");
            levelDiamondCost = jsonData.getFloat("level_diamond_cost");
            factorLinear = jsonData.getFloat("factor_linear");
            factorPower2 = jsonData.getFloat("factor_power2");
            factorPower3 = jsonData.getFloat("factor_power3");
            factorPower4 = jsonData.getFloat("factor_power4");
            factorPower5 = jsonData.getFloat("factor_power5");
            name = jsonData.getString("name");
            desc = jsonData.getString("desc");
            int[] effectPlayersData = json.fromJson(int[].class, jsonData.getString("effect_players"));
			effectPlayers = new IntArray();
			effectPlayers.addAll(effectPlayersData);
			int[] ic = json.fromJson(int[].class, jsonData.getString("init_chance"));
			initChance = new WeightedItemPool();
			// init_chance is a flat list of id and weight pairs: [1, 50, 2, 30] adds id 1 with
			// weight 50 and id 2 with weight 30. An odd trailing element is dropped by the integer
			// division.
			int pair = ic.length / 2;
			for (int v = 0; v < pair; v++) {
				initChance.addItem(ic[v * 2], ic[v * 2 + 1]);
			}
			try {
				// A color that fails to parse prints the stack trace and falls back to the
				// library's shared WHITE instance, which must therefore not be modified in place.
				color = Color.valueOf(jsonData.getString("color"));
			} catch (Exception e) {
				e.printStackTrace();
				color = Color.WHITE;
			}
        }

        @Override
        public void write(Json json) {

        }
    }
}
