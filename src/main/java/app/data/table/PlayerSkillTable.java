/*
 * Reads player skill rows from a JSON array into a list, keeping file order and duplicates, with
 * no keying by player or skill id.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PlayerSkillTable {
    public final static class PlayerSkill implements Json.Serializable {
        public int playerId;
        public int skillId, chance;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            // All three keys are required; a row missing any of them makes getInt throw during
            // load.
            playerId = arg1.getInt("player_id");
            skillId = arg1.getInt("skill_id");
            chance = arg1.getInt("chance");
        }
    }

    Array<PlayerSkill> skills = new Array<PlayerSkillTable.PlayerSkill>();

    private PlayerSkillTable() {
    }

    public static PlayerSkillTable load(String infoJson, Json json, JsonReader reader) {
        PlayerSkillTable result = new PlayerSkillTable();
        JsonValue infoArray = reader.parse(infoJson);

        for (int i = 0; i < infoArray.size; i++) {
            PlayerSkill skillInfo = json.readValue(PlayerSkill.class, infoArray.get(i));
            result.skills.add(skillInfo);
        }

        return result;
    }

    /**
     * Returns the table's own Array, so any change a caller makes is shared with every other user.
     */
    public Array<PlayerSkill> getSkills() {
        return skills;
    }

}
