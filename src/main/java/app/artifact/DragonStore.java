/*
 * Keeps a level for each dragon id in an IntMap of SecureInt, along with the id of the current
 * dragon, and saves both as JSON. read fills the map from the flat id/level array that write
 * produces. setLevel either creates an entry or passes the level to the existing one, and then has
 * PetAbilityCalculator recalculate that id. resetDragons leaves only the current dragon at level
 * 1. clearInvalidSlots edits slot fields on the PlayerProfile it fetches from the service locator.
 */
package app.artifact;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import app.assets.PlayerProfile;
import app.util.SecureInt;
import di.ServiceLocator;

/**
 * 管理龙的等级
 */
public class DragonStore implements Json.Serializable {

    /** 各类型的等级 */
    public IntMap<SecureInt> dragonLevels = new IntMap<SecureInt>();

    /** 当前龙 */
    public int currentDragon = 1;

    /**
     * 获得某种生物的等级
     * @param petId 宠物id
     * @return
     */
    public int getLevel(int petId) {
        // An id with no entry reports level 0.
        SecureInt level = dragonLevels.get(petId);
        if (level != null) {
            return level.getValue();
        }
        return 0;
    }

    /**
     * 清空既不是13也不是当前龙的槽位
     */
    public void clearInvalidSlots() {
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        // Each of the three slots keeps its value only if it is 13 or equals currentDragon; any
        // other value becomes 0. Example with currentDragon 2: a slot holding 5 becomes 0, while
        // slots holding 13 or 2 are kept.
        if (profile.playerData.top2 != 13) {
            if (profile.playerData.top2 != currentDragon)
                profile.playerData.top2 = 0;
        }
        if (profile.playerData.middle2 != 13) {
            if (profile.playerData.middle2 != currentDragon)
                profile.playerData.middle2 = 0;
        }
        if (profile.playerData.bottom2 != 13) {
            if (profile.playerData.bottom2 != currentDragon)
                profile.playerData.bottom2 = 0;
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A missing "cur" key gives 0, not the field's initial 1.
        currentDragon = jsonData.getInt("cur", 0);
        JsonValue arr = jsonData.get("dragons");
        if (arr != null) {
            int[] levels = arr.asIntArray();
            // The array is read as id/level pairs. [3,7,5,2] gives id 3 at level 7 and id 5 at
            // level 2. With an odd length such as 5, s is 2 and the last element is ignored.
            for (int i = 0, s = levels.length / 2; i < s; ++i) {
                // The map is not cleared first, so ids already present and absent from the JSON
                // keep their entries, and matching ids are replaced.
                dragonLevels.put(levels[i * 2], new SecureInt(levels[i * 2 + 1]));
            }
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("cur", currentDragon);
        // Writes the key then the value for each entry into one flat array, which is the pair
        // layout read expects.
        json.writeArrayStart("dragons");
        IntMap.Entries<SecureInt> entries = dragonLevels.entries();
        while (entries.hasNext) {
            IntMap.Entry<SecureInt> entry = entries.next();
            json.writeValue(entry.key, Integer.TYPE);
            json.writeValue(entry.value.getValue(), Integer.TYPE);
        }
        json.writeArrayEnd();
    }

    /**
     * 设置龙等级
     * @param petId 宠物id
     * @param level 等级
     */
    public void setLevel(int petId, int level) {
        SecureInt dragonLevel = dragonLevels.get(petId);
        if (dragonLevel == null) {
            dragonLevels.put(petId, new SecureInt(level));
        } else {
            // An existing entry is passed the level through add, while a new entry starts at the
            // level itself.
            dragonLevel.add(level);
        }
        // Runs after both branches, so every call triggers a recalculation for that id.
        ServiceLocator.getContainer().getInstance(PetAbilityCalculator.class).recalculate(petId);
    }
    
    public void resetDragons() {
        dragonLevels.clear();
        // When currentDragon is 0 the map stays empty. Otherwise setLevel creates a fresh level-1
        // entry, because the map was just cleared, and this also triggers a recalculation.
        if (currentDragon != 0) {
            setLevel(currentDragon, 1);
        }
    }
}
