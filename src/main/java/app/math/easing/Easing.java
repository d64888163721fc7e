/*
 * Sine ease-in-out: t of 0, 0.5 and 1 give 0, 0.5 and 1.
 */
package app.math.easing;

import com.badlogic.gdx.math.MathUtils;

public class Easing {

    public static float easeInOutSine(float t) {
        return MathUtils.cos((t + 1.0f) * MathUtils.PI) / 2.0f + 0.5f;
    }
}
