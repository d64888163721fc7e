/*
 * Wraps one libGDX Preferences store, named "dragon-prefreences", in static getters and setters
 * for audio settings, language, a user id, a saved data string, a privacy flag, an integer under
 * "tc" and a comma-joined string list under "obapps". Every setter writes and then flushes at
 * once, so a value is persisted even if the app stops right after the call. Getters fall back to
 * fixed defaults when a key is missing, and clear or the remove methods bring those defaults back.
 */
package app.assets;

import app.util.StringUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

// 本地设置
public class GamePrefs {

    public static void setMusicVolume(float volume) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // The volume goes under "music_volume2", the same key getMusicVolume reads; changing the
        // key on one side alone would make reads fall back to the 1.0 default.
        prefs.putFloat("music_volume2", volume);
        prefs.flush();
    }

    public static void setMusicOn(boolean on) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putBoolean("music_on", on);
        prefs.flush();
    }

    public static void setSoundEffectOn(boolean on) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putBoolean("sound_effect_on", on);
        prefs.flush();
    }

    public static String getOldData() {
        // Returns null rather than an empty string when nothing has been saved, so callers must
        // check for null; getUid behaves the same way.
        return Gdx.app.getPreferences("dragon-prefreences").getString("old_data", null);
    }

    public static String getUid() {
        return Gdx.app.getPreferences("dragon-prefreences").getString("uid", null);
    }

    public static int getLanguage() {
        return Gdx.app.getPreferences("dragon-prefreences").getInteger("language", 0);
    }

    public static float getMusicVolume() {
        return Gdx.app.getPreferences("dragon-prefreences").getFloat("music_volume2", 1.0f);
    }

    // 逗号分隔保存的列表，为空时返回 null
    public static List<String> getObApps() {
        String value = Gdx.app.getPreferences("dragon-prefreences").getString("obapps", null);
        // An empty string, which setObApps writes for an empty collection, is read back as null,
        // just like a missing key.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // A stored "a,b" becomes [a, b]. String.split drops trailing empty parts, so "a,b," also
        // gives [a, b], while an inner empty entry as in "a,,b" stays in the list as an empty
        // string.
        String[] parts = value.split(",");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < parts.length; i++) {
            list.add(parts[i]);
        }
        return list;
    }

    public static float getSoundVolume() {
        return Gdx.app.getPreferences("dragon-prefreences").getFloat("sound_volume2", 1.0f);
    }

    public static int getTc() {
        // Returns -1 when the key is absent, which is also the case after removeTc or clear.
        return Gdx.app.getPreferences("dragon-prefreences").getInteger("tc", -1);
    }

    public static boolean isPrivacyAgreed() {
        return Gdx.app.getPreferences("dragon-prefreences").getBoolean("agreePrivacy", false);
    }

    public static boolean isMusicOn() {
        // Music and sound effects are on by default, so only an explicitly saved false turns them
        // off.
        return Gdx.app.getPreferences("dragon-prefreences").getBoolean("music_on", true);
    }

    public static boolean isSoundEffectOn() {
        return Gdx.app.getPreferences("dragon-prefreences").getBoolean("sound_effect_on", true);
    }

    public static void setLanguage(int language) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putInteger("language", language);
        prefs.flush();
    }

    public static void setSoundVolume(float volume) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putFloat("sound_volume2", volume);
        prefs.flush();
    }

    public static void removeTc() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.remove("tc");
        prefs.flush();
    }

    public static void clear() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Removes every key in this store at once, so language, uid, privacy consent, volumes and
        // the saved lists all return to their defaults.
        prefs.clear();
        prefs.flush();
    }

    public static void setTc(int tc) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putInteger("tc", tc);
        prefs.flush();
    }

    public static void setUid(String uid) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putString("uid", uid);
        prefs.flush();
    }

    public static void setObApps(Collection<String> apps) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        // Items are joined with commas and nothing is escaped, so an item that itself holds a
        // comma comes back from getObApps as two items.
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        for (String app : apps) {
            // The count check puts a comma only between items: {a, b, c} becomes "a,b,c".
            if (count != 0) {
                buffer.append(",");
            }
            buffer.append(app);
            count++;
        }
        prefs.putString("obapps", buffer.toString()).flush();
    }

    public static void removeObApps() {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.remove("obapps");
        prefs.flush();
    }

    public static void setOldData(String data) {
        Preferences prefs = Gdx.app.getPreferences("dragon-prefreences");
        prefs.putString("old_data", data);
        prefs.flush();
    }

    public static void setPrivacyAgreed(boolean agreed) {
        Gdx.app.getPreferences("dragon-prefreences").putBoolean("agreePrivacy", agreed).flush();
    }

    // 合并逗号分隔的新项到已保存的列表
    public static void addObApps(String apps) {
        // Worked case: saved [a, b] and apps "b,c" merge into the set {a, b, c}, which setObApps
        // then writes back whole. Duplicates collapse, and the saved order is not kept because the
        // HashSet decides the iteration order.
        String[] parts = apps.split(",");
        List<String> saved = getObApps();
        HashSet<String> set = new HashSet<String>();
        if (saved != null) {
            set.addAll(saved);
        }
        for (int i = 0; i < parts.length; i++) {
            String app = parts[i];
            if (!set.contains(app)) {
                set.add(app);
            }
        }
        setObApps(set);
    }
}
