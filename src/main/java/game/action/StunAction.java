package game.action;

import app.assets.GameBindings;
import app.assets.GameState;
import app.components.NodeStack;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import game.battle.skill.MarchSystem;

/**
 * Stuns a unit for {@code duration} seconds: it stops marching, and the player's card takes no
 * taps, until the time is over. A second stun restarts the time instead of stacking.
 */
public class StunAction extends StepAction {
    public static final int TYPE_ID = IdGenerator.generate();

    public float duration;
    private float elapsed;

    public StunAction() {
        actionId = TYPE_ID;
    }

    /** Starts the stun time over. */
    public void restart() {
        // Resets only the time; the unit stays blocked from start() until the single unblock in
        // tick().
        elapsed = 0;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed = 0;
        setStunned(e, true);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        elapsed += delta;
        if (elapsed >= duration) {
            // Unblocked only here, once the last restart has run its full duration.
            setStunned(e, false);
            complete(stage, system, e, delta);
        }
    }

    private static void setStunned(Entity e, boolean stunned) {
        NodeStack actions = Components.actionMapper.getSafe(e);
        if (actions != null) {
            // The stack entry found under MarchSystem.typeId is cast to MarchSystem.
            MarchSystem march = (MarchSystem) actions.find(MarchSystem.typeId);
            if (march != null) {
                march.setBlocked(stunned);
            }
        }
        // Compared by identity: only the entity in the first card slot has its card switched off.
        if (e == GameState.cardSlot1) {
            GameBindings.cardDefs.get(e).inactive = stunned;
        }
    }

    @Override
    public void reset() {
        super.reset();
        elapsed = 0;
        // Cleared so that a pooled instance starts with no leftover stun time.
        duration = 0;
    }
}
