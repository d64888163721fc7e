/*
 * Loads artifact definitions from a JSON array into a map keyed by id and offers lookups by id.
 * The libGDX Json reader builds each element into an ArtifactInfo by calling read, and read parses
 * several fields a second time because they are stored as JSON-array strings. Each artifact's
 * levelCounter starts at 0. getParamFloat uses it to decide how many leading entries of the
 * parallel paramInts1 and paramFloats1 arrays it scans.
 */
package app.data.table;

import app.util.SecureInt;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

public class ArtifactTable2 {
    public static final class ArtifactInfo implements Json.Serializable {

        public int artifactId;
        public int goldenFragment;
        public int maxLevel;
        public String icon;
        public String artName;
        public String artDesc;
        public String legendName;
        public int[] levelupCost;
        public int[] paramInts1;
        public int[] paramInts2;
        public float[] paramFloats1;
        public float[] paramFloats2;
        public int trigger;
        public int [] levelTriggers;
        public String name, desc;

        /**
         * Starts at 0. getParamFloat treats its value as the number of leading entries of
         * paramInts1 and paramFloats1 that are active, so it must not exceed either array's
         * length.
         */
        public SecureInt levelCounter = new SecureInt(0);

        /**
         * Only artifact id 9 yields values; every other artifact returns 0. It returns the
         * paramFloats1 value paired with the first matching key among the active entries. For
         * example, paramInts1 [4,7,4], paramFloats1 [0.1,0.2,0.3], counter 3 and i=4 give 0.1.
         * With counter 0 the loop never runs and the result is 0.
         */
        public float getParamFloat(int i){
            if(this.artifactId!=9)
                return 0;

            int levelCounter = this.levelCounter.getValue();
            for(int j = 0;j<levelCounter;j++){
                if(i ==paramInts1[j]){
                    float result = paramFloats1[j];
                    return result;
                }
            }

            return 0;
        }

        /**
         * Appends the number to desc, so desc "d_" and i 2 give "d_2". A null desc yields "null2"
         * through string concatenation.
         */
        public String getDescription(int i){
            String tmp = desc+i;
            return tmp;
        }

        public String getName(int i){
            String tmp = name+i;

            return tmp;
        }



        /**
         * A level at or beyond the end of levelTriggers gives 0. A negative level throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getLevelTrigger(int level) {
            if(level<levelTriggers.length)
                return levelTriggers[level];

            return 0;
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            artifactId = arg1.getInt("id");
            maxLevel = arg1.getInt("max_level");
            goldenFragment = arg1.getInt("golden_fragment");
            icon = arg1.getString("icon");
            artName = arg1.getString("art_name");
            artDesc = arg1.getString("art_desc");
            legendName = arg1.getString("legend_name");
            trigger = arg1.getInt("trigger");

            // These keys hold JSON text inside a string, such as "[10,20,30]", so each is parsed a
            // second time into a primitive array.
            levelupCost = json.fromJson(int[].class, arg1.getString("levelup_cost"));
            paramInts1 = json.fromJson(int[].class, arg1.getString("parami1"));
            paramInts2 = json.fromJson(int[].class, arg1.getString("parami2"));

            paramFloats1 = json.fromJson(float[].class, arg1.getString("paramf1"));
            paramFloats2 = json.fromJson(float[].class, arg1.getString("paramf2"));

            levelTriggers = json.fromJson(int[].class, arg1.getString("level_triggers"));
            name = arg1.getString("name");
            desc = arg1.getString("desc");
        }

        @Override
        public String toString() {
            return "EpicArtifactInfo [id=" + artifactId + ", goldenFragment=" + goldenFragment + ", maxLevel="
                    + maxLevel + ", icon=" + icon + ", artifactName=" + artName + ", artifactDesc=" + artDesc
                    + ", legendName=" + legendName + ", levelupCost=" + Arrays.toString(levelupCost) + ", parami1="
                    + Arrays.toString(paramInts1) + ", parami2=" + Arrays.toString(paramInts2) + ", paramf1="
                    + Arrays.toString(paramFloats1) + ", paramf2=" + Arrays.toString(paramFloats2) + ", level="
                    + levelCounter + ", trigger=" + trigger + ", levelTriggers=" + Arrays.toString(levelTriggers)
                    + ", name=" + name + ", desc=" + desc + "]";
        }

    }

    IntMap<ArtifactInfo> artifacts = new IntMap<ArtifactTable2.ArtifactInfo>();

    //initialize
    private ArtifactTable2() {
    }

    /**
     * Expects infoJson to be a JSON array. Elements are read in order, so an artifact whose id
     * repeats an earlier one replaces it in the map.
     */
    public static ArtifactTable2 load(String infoJson, Json json, JsonReader reader) {
        ArtifactTable2 result = new ArtifactTable2();

        JsonValue infoArray = reader.parse(infoJson);
        for (int i = 0; i < infoArray.size; i++) {
            ArtifactInfo artifactInfo = json.readValue(ArtifactInfo.class, infoArray.get(i));
            result.artifacts.put(artifactInfo.artifactId, artifactInfo);
        }

        return result;
    }

    /**
     * Returns null for an id that was not loaded.
     */
    public ArtifactInfo getArtifact(int id) {
        return artifacts.get(id);
    }

    /**
     * Returns the table's own map rather than a copy, so any change a caller makes is seen by
     * every later lookup.
     */
    public IntMap<ArtifactInfo> getArtifacts() {
        return artifacts;
    }
}
