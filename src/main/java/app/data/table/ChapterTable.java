/*
 * Loads chapter configuration from a JSON array and indexes each chapter by its id. The static
 * parse method parses the text and hands each element to Json.readValue, which calls
 * ChapterInfo.read to fill the fields. It then stores the result in the id map. Callers look
 * chapters up by id, or by type and index through a linear scan of the same map.
 */
package app.data.table;

import app.util.WeightedItemPool;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ChapterTable {

	/**
	 * Keyed by ChapterInfo.id; if two chapters share an id, the one parsed later replaces the
	 * earlier one.
	 */
	IntMap<ChapterInfo>	byId;

	private ChapterTable() {
		byId = new IntMap<ChapterTable.ChapterInfo>();
	}
	/**
	 * The parsed root must be an array; each element becomes one ChapterInfo through its read
	 * method.
	 */
	public static ChapterTable parse(String jsonString, Json json, JsonReader parser) {
		ChapterTable table = new ChapterTable();

		JsonValue jsonValue;

		jsonValue = parser.parse(jsonString);

		for (int i = 0, size = jsonValue.size; i < size; i++) {
			ChapterInfo info = json.readValue(ChapterInfo.class, jsonValue.get(i));

			table.byId.put(info.id, info);
		}

		return table;
	}

	/**
	 * Returns null when no chapter has this id.
	 */
	public ChapterInfo findById(int id) {
		return byId.get(id);
	}
	/**
	 * Returns the live map, not a copy, so changes made by callers affect every later lookup.
	 */
	public IntMap<ChapterInfo> getById() {
		return byId;
	}
	/**
	 * 获取指定类型某个章节配置
	 */
	public ChapterInfo findByTypeAndIndex(int type, int index) {

		// Scans every chapter and returns the first match in map iteration order, or null if there
		// is none.
		for (ChapterInfo temp: byId.values()) {
			if (temp.type == type && temp.index == index) {
				return temp;
			}
		}

		return null;
	}

	public static final class ChapterInfo implements Json.Serializable {
		public int id;
		public int type;
		public int index;
		public int sceneId;
		public int bossItem;
		public String name;
		public String decoRes;
		/** true: foreign  false:native */
		boolean foreign;
		public String thumb;

		public int[] bossIds;
		public int[] bossLevels;
		/** 龙珠 */
		public int[] dragonBalls;

		public String[] missions;

		public int[] waveIds;
		public int[] gemSpiritWaves;
		public int allStarDb;
		public long allStarRewards;
		/**
		 * Created with the object, so each call to read adds more items to the same pool.
		 */
		public WeightedItemPool bubbleCfg = new WeightedItemPool(); 

		public String bgm;
		public int[] waveCount;

		public int farmingTime;
		public long farmingDps;
		public long farmingMaxDps;

		public long[] coinBaseMin;
		public long[] coinBaseMax;
		public long[] coinBaseWave;

		public Color bgColor;
		public Color chapterBgColor;
		public float decoWidth;

		public boolean isSpecialType() {
			return type == 2 || 
				type == 1 || 
				type == 6 || 
				type == 101 || 
				type == 102 || 
				type == 103;
		}

		public boolean isForeign() {
			return foreign;
		}

		public boolean hasWaves() {
			// Only valid after read has set waveIds; an empty array gives false.
			return waveIds.length > 0;
		}
		public boolean isLocal() {
			return !foreign;
		}
		public boolean isBonusChapter() {
			return id == 102;
		}
		@Override
		public void write(Json json) {

		}

		@Override
		public void read(Json json, JsonValue jsonData) {

			this.id = jsonData.getInt("id");
			this.type = jsonData.getInt("type");
			this.index = jsonData.getInt("index");

			this.name = jsonData.getString("name");
			this.sceneId = jsonData.getInt("scene_id");
			this.bossItem = jsonData.getInt("boss_item");
			// The value is dropped, but the lookup still fails if the key is missing.
			jsonData.getString("ground");
			this.decoRes = jsonData.getString("deco_res");
			this.foreign = jsonData.getBoolean("foreign");
			// Both colours are stored as hex strings and converted by Color.valueOf.
			this.bgColor = Color.valueOf(jsonData.getString("bg_color"));
			this.chapterBgColor = Color.valueOf(jsonData.getString("chapter_bg_color"));
			this.decoWidth = jsonData.getFloat("deco_width");
			this.thumb = jsonData.getString("thumb");

			this.allStarRewards = jsonData.getLong("all_star_rewards");
			// The list fields hold JSON arrays written as strings, so each one is parsed a second
			// time with fromJson.
			this.missions = json.fromJson(String[].class, jsonData.getString("missions"));
			this.farmingDps = jsonData.getLong("farming_dps");
			this.farmingTime = jsonData.getInt("farming_time");
			this.farmingMaxDps = jsonData.getLong("farming_max_dps");
			
			
			this.coinBaseMin = json.fromJson(long[].class, jsonData.getString("coin_base_min"));
			this.coinBaseMax = json.fromJson(long[].class, jsonData.getString("coin_base_max"));
			json.fromJson(long[].class, jsonData.getString("diamond_rewards"));
			
			
			this.coinBaseWave = json.fromJson(long[].class, jsonData.getString("coin_base_wave"));
			
			this.bossIds = json.fromJson(int[].class, jsonData.getString("boss_id"));
			this.bossLevels = json.fromJson(int[].class, jsonData.getString("boss_level"));
			this.dragonBalls = json.fromJson(int[].class, jsonData.getString("dragon_ball"));

			this.waveIds = json.fromJson(int[].class, jsonData.getString("wave_ids"));
			this.gemSpiritWaves = json.fromJson(int[].class, jsonData.getString("gem_spirit_wave"));
			this.allStarDb = jsonData.getInt("all_star_db");

			int[] values = json.fromJson(int[].class, jsonData.getString("bubble_cfg"));

			// bubble_cfg is a flat list of id and weight pairs; for example [5,10,7,30] adds item
			// 5 with weight 10 and item 7 with weight 30, and an odd trailing value is ignored.
			for (int i = 0, size = values.length / 2; i < size; i++) {
				int itemId = values[i * 2];
				int weight = values[i * 2 + 1];
				bubbleCfg.addItem(itemId, weight);
			}


			bgm = jsonData.getString("bgm");
			waveCount = json.fromJson(int[].class, jsonData.getString("wave_count"));
		}


	}
}
