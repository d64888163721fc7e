/*
 * Holds update metadata read from a JSON object: an action code, a force-update flag, version name
 * and code, file size, a checksum string and a download location.
 */
package app.artifact;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class VersionInfo implements Json.Serializable {
    public int action;
    public boolean forceUpdate;
    public String versionName;
    public int versionCode;
    public long fileSize;
    public String md5;
    public String url;


    @Override
    public void read(Json json, JsonValue jsonData) {
        // Each key falls back to a default when it is absent, so a partial object still reads
        // without an exception.
        action = jsonData.getInt("action", 0);
        forceUpdate = jsonData.getBoolean("forceUpdate", false);
        versionName = jsonData.getString("versionName", "");
        versionCode = jsonData.getInt("versionCode", 0);
        fileSize = jsonData.getLong("fileSize", 0);
        md5 = jsonData.getString("md5", "");
        url = jsonData.getString("url", "");
    }

    @Override
    public void write(Json json) {

    }
}
