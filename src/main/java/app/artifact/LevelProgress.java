/*
 * Stores one star count per stage in order, growing only by appending the next stage. It
 * round-trips through the JSON keys cid, reward and stars.
 */
package app.artifact;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Holds the stars of each stage of chapter starsCid; stage n is at index n-1.
 */
public class LevelProgress implements Json.Serializable {
    public int starsCid;
    public boolean rewarded;
    public IntArray stars;

    public LevelProgress() {
        stars = new IntArray();
    }

    /**
     * The parameter is the one-based stage number; -1 marks a stage beyond the stored entries.
     */
    public int getStars(int chapterId) {
        int index = chapterId - 1;
        if (index < stars.size) {
            return stars.get(index);
        }
        return -1;
    }

    public int totalStars() {
        int total = 0;
        for (int x = 0; x < stars.size; ++x) {
            total += stars.get(x);
        }
        return total;
    }

    @Override
    public void read(Json json, JsonValue jsonMap) {
        starsCid = jsonMap.getInt("cid");
        rewarded = jsonMap.getBoolean("reward", false);
        // The "stars" key must exist. Its values are appended to the current array, so read
        // expects a freshly constructed instance.
        int[] arr = jsonMap.get("stars").asIntArray();
        stars.addAll(arr);
    }

    @Override
    public void write(Json json) {
        json.writeValue("cid", starsCid);
        json.writeValue("reward", rewarded);
        json.writeArrayStart("stars");
        for (int x = 0; x < stars.size; ++x) {
            json.writeValue(stars.get(x), int.class);
        }
        json.writeArrayEnd();
    }

    /**
     * Raises an existing entry only when the new count is higher, or appends exactly the next
     * stage. A stage further ahead returns false and records nothing.
     */
    public boolean setStars(int chapterId, int star) {
        int index = chapterId - 1; // zero-based index of the chapter
        if (index < stars.size) {
            if (star > stars.get(index)) {
                stars.set(index, star);
                return true;
            }
        } else if (index == stars.size) {
            stars.add(star);
            return true;
        }
        return false;
    }

    /**
     * Counts the last entry only when it is non-zero: {3, 2, 0} gives 2, {3, 2} gives 2, and an
     * empty array gives 0.
     */
    public int currentChapter() {
        int size = stars.size;
        if (size == 0) {
            return 0;
        }

        if (stars.get(size - 1) != 0) {
            return stars.size;
        }

        return stars.size - 1;
    }
}
