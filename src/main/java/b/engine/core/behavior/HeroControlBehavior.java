package b.engine.core.behavior;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.esotericsoftware.spine.AnimationState;
import ecs.Entity;
import ecs.Stage2;
import game.state.ActorFlags;
import game.state.RenderState;

/**
 * The hero's standing behaviour, at the bottom of its action stack: whenever the hero is not
 * jumping and its last one-shot animation (attack, charge, level up) has finished, it goes back
 * to the looping idle animation.
 */
public class HeroControlBehavior extends StepAction {
    /**
     * Generated once when the class loads, so every instance shares this id and a lookup by id
     * matches any HeroControlBehavior.
     */
    public static final int typeId = IdGenerator.generate();

    public HeroControlBehavior() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        // Checks at once, so the hero is not left on a finished one-shot until the next tick.
        backToIdle(e);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        ActorFlags flags = GameBindings.cardDefs.getSafe(e);
        // While jumping, the jump owns track 0. An entity without flags counts as not jumping.
        if (flags != null && flags.jumping) {
            return;
        }
        backToIdle(e);
    }

    private static void backToIdle(Entity e) {
        RenderState render = GameBindings.shipDefs.getSafe(e);
        if (render == null) {
            return;
        }
        AnimationState.TrackEntry track = render.getTrack(0);
        // Looping tracks are left alone, so idle is not restarted every tick. A null track means
        // nothing is playing.
        if (track == null || (!track.getLoop() && track.isComplete())) {
            render.playAnimation(0, "idle", true);
        }
    }
}
