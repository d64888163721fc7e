/*
 * Loads one row of global game parameters. load parses a JSON array and deserializes only its
 * first element through read, which turns string-encoded JSON arrays into int and float arrays.
 */
package app.data.table;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * 定义游戏全局参数
 *
 */
public class GlobalConfig implements Json.Serializable {

    public float extraGemAttrProb;
    public int[] artifactCost;
    public int[] artifactSkillCost;
    public int[] reincarnationChapter;
    public int[] maxReincarnationCoinBonus;
    public int[] foreignLandOrbSkillPrestige;
    public int[] foreignLandOrbPrestige;
    public int[] swordmanPrestigeCon;
    public int[] usingSkillSlot;
    public float[] heroForgeFactor;
    public int[] unlockForgeSlotCost;

    public float[] sacrificeSummonScale;
    /** Prestige level required, by index (read from prestige_level). */
    public int[] prestigeLevel;
    /** Difficulty percentage by reincarnation count; 100 is the base difficulty. */
    public int[] difficultyTable;

    public GlobalConfig() {

    }
    public static GlobalConfig load(String jsonText, Json json, JsonReader jsonReader) {
        JsonValue dataArray = jsonReader.parse(jsonText);
        // Elements after the first are ignored.
        return json.readValue(GlobalConfig.class, dataArray.get(0));
    }

    @Override
    public void read(Json json, JsonValue jsonData) {

        jsonData.getInt("init_money");
        jsonData.getInt("init_diamond");
        String name = jsonData.getString("name");
        jsonData.getInt("pet_id");
        extraGemAttrProb = jsonData.getFloat("extra_gem_attr_prob");
        jsonData.getInt("coin_id");
        jsonData.getInt("diamond_id");
        // Each of these keys holds a JSON array written as a string, which Json.fromJson parses
        // into a new array; for example, "[10,20,30]" becomes an int[] of three elements.
        artifactCost = json.fromJson(int[].class, jsonData.getString("artifact_cost"));
        artifactSkillCost = json.fromJson(int[].class, jsonData.getString("artifact_skill_cost"));
        this.usingSkillSlot = json.fromJson(int[].class, jsonData.getString("using_skill_slot"));
        this.maxReincarnationCoinBonus = json.fromJson(int[].class, jsonData.getString("max_reincarnation_coin_bonus"));
        this.prestigeLevel = json.fromJson(int[].class, jsonData.getString("prestige_level"));
        this.difficultyTable = json.fromJson(int[].class, jsonData.getString("difficulty_table"));
        this.reincarnationChapter = json.fromJson(int[].class, jsonData.getString("reincarnation_chapter"));
        // hero_forge_factor and sacrifice_summon_scale are parsed as float lists; the other list
        // keys are parsed as int lists.
        this.heroForgeFactor = json.fromJson(float[].class, jsonData.getString("hero_forge_factor"));
        this.sacrificeSummonScale = json.fromJson(float[].class, jsonData.getString("sacrifice_summon_scale"));
        this.unlockForgeSlotCost = json.fromJson(int[].class, jsonData.getString("unlock_forge_slot_cost"));

        this.foreignLandOrbSkillPrestige = json.fromJson(int[].class, jsonData.getString("foreign_land_orb_skill_prestige"));
        this.foreignLandOrbPrestige = json.fromJson(int[].class, jsonData.getString("foreign_land_orb_prestige"));
        this.swordmanPrestigeCon = json.fromJson(int[].class, jsonData.getString("swordman_prestige_con"));
    }

    /**
     * Clamps the level to the last entry, so levels past the end of the table reuse its final
     * factor: with five factors, level 9 reads index 4.
     */
    public float getHeroForgeFactor(int level) {
        return heroForgeFactor[Math.min(level, heroForgeFactor.length - 1)];
    }

    @Override
    public void write(Json json) {

    }
}
