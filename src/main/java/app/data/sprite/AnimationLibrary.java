/*
 * Loads animation definitions from a JSON array and indexes them by sprite name. load parses the
 * text, lets Json build each element through AnimationDefinition.read, and stores the result in
 * the map, which findAnimation then queries by name.
 */
package app.data.sprite;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class AnimationLibrary {

    ObjectMap<String, AnimationDefinition> animations = new ObjectMap<>();

    private AnimationLibrary() {

    }

    public static AnimationLibrary load(String animationLibContent, Json json, JsonReader jsonReader) {
        AnimationLibrary library = new AnimationLibrary();

        JsonValue jsonValue = jsonReader.parse(animationLibContent);
        int size = jsonValue.size;
        for (int i = 0; i < size; i++) {
            AnimationDefinition animation = (AnimationDefinition) json.readValue(AnimationDefinition.class, jsonValue.get(i));
            // A later entry with the same sprite name replaces an earlier one, so each name maps
            // to the last matching definition in the array.
            library.animations.put(animation.spriteName, animation);
        }

        return library;
    }

    public AnimationDefinition findAnimation(String spriteName) {
        // Returns null when no definition has that sprite name.
        return animations.get(spriteName);
    }

    public static final class AnimationDefinition implements Json.Serializable {

        public String spriteName;
        public String animationName;
        public String resource;
        public float frameDuration;
        public Animation.PlayMode playMode;
        public int rows;
        public int cols;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            spriteName = jsonData.getString("sprite_name");
            animationName = jsonData.getString("animation_name");
            // The string "0" in animation_name means no animation name, so the field is left null.
            if ("0".equals(animationName))
                animationName = null;
            resource = jsonData.getString("resource");
            frameDuration = jsonData.getFloat("frame_duration");
            cols = jsonData.getInt("cols");
            rows = jsonData.getInt("rows");
            jsonData.getInt("type");

            // A play_mode that is missing or names no PlayMode constant makes valueOf throw, and
            // the definition falls back to NORMAL instead of failing the whole load.
            try {
                playMode = Animation.PlayMode.valueOf(jsonData.getString("play_mode"));
            } catch (Exception e) {
                playMode = Animation.PlayMode.NORMAL;
            }
        }
    }
}
