/*
 * Builds a minimal spine SkeletonData in code, with a root bone and two animations that have no
 * timelines, and checks how RenderState's playAnimation sets up track entries, how it refuses
 * unknown names or missing data, and how reset swaps in a fresh animation state.
 */
package game.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import org.junit.jupiter.api.Test;

/** How a battle entity's RenderState plays its spine animations. */
class RenderStateTest {

    /**
     * idle lasts 1 s and attack1 lasts 0.5 s; the timelines are empty because only names and
     * durations are checked.
     */
    private static RenderState withAnimations() {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        data.getAnimations().add(new Animation("idle", new Array<Animation.Timeline>(), 1f));
        data.getAnimations().add(new Animation("attack1", new Array<Animation.Timeline>(), 0.5f));
        RenderState render = new RenderState();
        render.animationState.setData(new AnimationStateData(data));
        return render;
    }

    @Test
    void oneShotStopsAtItsLengthAndLoopsRunOn() {
        RenderState render = withAnimations();

        assertTrue(render.playAnimation(1, "attack1", false, 2f));
        AnimationState.TrackEntry attack = render.getTrack(1);
        // A non-looping entry ends at its animation's duration of 0.5 s, and the fourth argument
        // becomes its time scale.
        assertEquals(0.5f, attack.getTrackEnd());
        assertEquals(2f, attack.getTimeScale());
        assertSame(attack.getAnimation(), render.findAnimation("attack1"));

        assertTrue(render.playAnimation(0, "idle", true));
        // A looping entry's end is Float.MAX_VALUE, so it never stops, and the call without a
        // speed leaves the time scale at 1.
        assertEquals(Float.MAX_VALUE, render.getTrack(0).getTrackEnd());
        assertEquals(1f, render.getTrack(0).getTimeScale());
    }

    @Test
    void unknownNamesAndMissingDataPlayNothing() {
        assertFalse(new RenderState().playAnimation(0, "idle", true));

        RenderState render = withAnimations();
        assertFalse(render.playAnimation(0, "no_such_animation", true));
        // An unknown name leaves the track empty rather than setting a blank entry.
        assertNull(render.getTrack(0));
    }

    @Test
    void resetClearsTheTracksAndStartsAFreshState() {
        RenderState render = withAnimations();
        render.playAnimation(0, "idle", true);
        render.loop = true;
        AnimationState before = render.animationState;

        render.reset();

        // The old state's tracks are cleared before it is replaced, and loop and scale go back to
        // false and 1.
        assertNull(before.getCurrent(0));
        assertNotSame(before, render.animationState);
        assertNull(render.animationState.getEntity());
        assertFalse(render.loop);
        assertEquals(1f, render.scale);
    }
}
