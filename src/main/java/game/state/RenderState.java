package game.state;

import b.a.b_2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Render state for one entity: layer, shader, animation and playback flags.
 */
public class RenderState  implements b_2{
    public boolean visible;
    public boolean paused;
    public boolean looping;

    public RenderLayer layer = RenderLayer.DEFAULT;

    public ShaderProgram shader;
    public String shaderName, programName;

    /**
     * Order defines draw order; getIndex returns the position, so reordering changes layering.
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


    public b.b.a.n animation;
    public b.b.a.b_2 animationData;
    private ObjectMap<String, b.b.a.a_2> animationsByName;
    public float alpha;
    public boolean flipX;
    public boolean finished;
    public float speed;
    public float timeScale = 1f;

    public RenderState() {
        this.animationData = new b.b.a.b_2();
        this.animationsByName = new ObjectMap<>();
    }

    @Override
    public void reset() {
        this.timeScale = 1f;
        flipX =false;
        finished = false;
        animation = null;
        shader = null;
        looping = false;
        paused =false;
        visible = false;
        animationData.a((b.a.f) null);
        animationData.a();
        animationData = new b.b.a.b_2();
        animationsByName.clear();
    }

    /**
     * Plays at normal speed, time scale 1.
     */
    public boolean playAnimation(int trackIndex, String name, boolean loop) {
        return playAnimation(trackIndex, name, loop, 1f);
    }

    /**
     * Returns false when no data is loaded or the name is unknown; found names are cached.
     */
    public boolean playAnimation(int trackIndex, String name, boolean loop, float timeScale) {
        b.b.a.a_2 state = animationsByName.get(name);
        if (state == null) {
            b.b.a.c_2 data = animationData.c();
            if (data == null)
                return false;
            state = data.a().a(name);
            if (state != null)
                animationsByName.put(name, state);
        }
        if (state != null) {
            b.b.a.b_2.f track = animationData.a(trackIndex, state, loop);
            track.b(timeScale);
            // A non-looping track gets its end set to the animation's length so it stops there.
            if(!loop)
                track.c(track.a().a());
            return true;
        }
        return false;
    }

    public b.b.a.b_2.f getTrack(int trackIndex) {
        return animationData.b(trackIndex);
    }

    /** Returns the cached animation with the given name, looking it up on first use. */
    public b.b.a.a_2 findAnimation(String name) {
        b.b.a.a_2 state = animationsByName.get(name);
        if (state != null) return state;
        state = animationData.c().a().a(name);
        if (state != null) {
            animationsByName.put(name, state);
        }
        return state;
    }

    /**
     * Needed when the animation data changes, so old cached entries aren't reused.
     */
    public void clearCache() {
        animationsByName.clear();
    }
}
