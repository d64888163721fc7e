/*
 * Checks how ChallengeConfigs turns endless-mode rule rows loaded from JSON into a lookup by wave
 * number, and how waves group into layers.
 */
package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import org.junit.jupiter.api.Test;

/** An endless-mode rule holds from its start wave until the next rule's start; later rows replace earlier ones. */
class ChallengeConfigsTest {
    private static String rule(int start, int end, int scene) {
        return "{start:" + start + ",end:" + end + ",min:1,max:3,scene_id:" + scene + ",bomb_id:0,rage_pkg:0,"
                + "can:\"[1,2]\",boss:0,chance:\"[0.5,0.2]\",elder_can:\"[]\",giant_can:\"[7,1]\"}";
    }

    @Test
    void ruleHoldsUntilTheNextRuleStarts() {
        ChallengeConfigs configs = new ChallengeConfigs();
        assertFalse(configs.hasConfig(1));

        // The rows are given out of start order, so the lookups below depend on each row's start
        // value, not on its position in the array.
        configs.loadConfigs(new JsonReader().parse("[" + rule(11, 20, 2) + "," + rule(1, 10, 1) + "]"));

        assertEquals(1, configs.getConfig(1).sceneId);
        assertEquals(1, configs.getConfig(10).sceneId);
        assertEquals(2, configs.getConfig(20).sceneId);
        assertNull(configs.getConfig(0));
        // Wave 21 is past the last rule's end of 20 yet still gets scene 2: with no later start to
        // stop it, the last rule runs on.
        assertEquals(2, configs.getConfig(21).sceneId);
        assertTrue(configs.hasConfig(15));

        configs.loadConfigs(new JsonReader().parse("[" + rule(11, 30, 5) + "]"));
        assertEquals(5, configs.getConfig(25).sceneId);
    }

    @Test
    void layersHold500Waves() {
        assertEquals(0, ChallengeConfigs.layerOf(0));
        // Wave 500 is still layer 0 and wave 501 is the first of layer 1, so a layer spans 500
        // waves.
        assertEquals(0, ChallengeConfigs.layerOf(500));
        assertEquals(1, ChallengeConfigs.layerOf(501));
    }
}
