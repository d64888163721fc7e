/*
 * Per-entity Spine rendering state: the skeleton, an AnimationData that drives its tracks, a draw
 * layer, shader and size. playAnimation and findAnimation resolve names against the skeleton data
 * held by AnimationData and cache the results by name, so the cache belongs to one skeleton data.
 * reset clears the old AnimationData's entity and tracks, replaces it with a new one and empties
 * the cache, so a pooled reuse starts with no tracks and no stale animations.
 */
package game.state;

import app.ecs.Poolable;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

public class RenderState  implements Poolable{
    /** Set for entities whose animation events drive the battle: they get the TapActionListener. */
    public boolean loop;
    public boolean paused;
    public boolean looping;

    public RenderLayer layer = RenderLayer.DEFAULT;

    public ShaderProgram shader;
    public String skeletonName, programName;

    /**
     * getIndex is the ordinal, so reordering these constants changes every layer's index.
     */
    public enum RenderLayer {
        BACKGROUND,
        DEFAULT,
        FIGHTLINE_TOP_DEFENDER,
        FIGHTLINE_TOP_MONSTER,
        FIGHTLINE_MIDDLE_DEFENDER,
        FIGHTLINE_MIDDLE_MONSTER,
        ACTORS_HERO,
        FIGHTLINE_BOTTOM_DEFENDER,
        FIGHTLINE_BOTTOM_MONSTER,
        BOSS,
        DECORATOR,
        PARTICLES ;


        public int getIndex() {
            return ordinal();
        }
    }


    public com.esotericsoftware.spine.Skeleton animation;
    public app.skeleton.AnimationData animationState;
    /**
     * Name-to-animation cache filled on first lookup; clearCache must run when the skeleton data
     * changes, or stale animations come back.
     */
    private ObjectMap<String, com.esotericsoftware.spine.Animation> animationsByName;
    public float width;
    public boolean flipX;
    public boolean finished;
    public float height;
    /** Scale the skeleton data is loaded at; HeroRepository shares the data only near 1. */
    public float scale = 1f;

    public RenderState() {
        this.animationState = new app.skeleton.AnimationData();
        this.animationsByName = new ObjectMap<>();
    }

    @Override
    public void reset() {
        this.scale = 1f;
        flipX =false;
        finished = false;
        animation = null;
        shader = null;
        looping = false;
        paused =false;
        loop = false;
        animationState.setEntity(null);
        animationState.clearTracks();
        animationState = new app.skeleton.AnimationData();
        animationsByName.clear();
    }

    public boolean playAnimation(int trackIndex, String name, boolean loop) {
        return playAnimation(trackIndex, name, loop, 1f);
    }

    /**
     * Returns false when no data is attached or the name is unknown. A one-shot track gets its end
     * set to the animation's duration, so it ends after one play.
     */
    public boolean playAnimation(int trackIndex, String name, boolean loop, float timeScale) {
        com.esotericsoftware.spine.Animation state = animationsByName.get(name);
        if (state == null) {
            com.esotericsoftware.spine.AnimationStateData data = animationState.getData();
            if (data == null)
                return false;
            state = data.getSkeletonData().findAnimation(name);
            if (state != null)
                animationsByName.put(name, state);
        }
        if (state != null) {
            com.esotericsoftware.spine.AnimationState.TrackEntry track = animationState.setAnimation(trackIndex, state, loop);
            track.setTimeScale(timeScale);
            if(!loop)
                track.setTrackEnd(track.getAnimation().getDuration());
            return true;
        }
        return false;
    }

    public com.esotericsoftware.spine.AnimationState.TrackEntry getTrack(int trackIndex) {
        return animationState.getCurrent(trackIndex);
    }

    /** Returns the cached animation with the given name, looking it up on first use. */
    public com.esotericsoftware.spine.Animation findAnimation(String name) {
        com.esotericsoftware.spine.Animation state = animationsByName.get(name);
        if (state != null) return state;
        state = animationState.getData().getSkeletonData().findAnimation(name);
        if (state != null) {
            animationsByName.put(name, state);
        }
        return state;
    }

    public void clearCache() {
        animationsByName.clear();
    }
}
