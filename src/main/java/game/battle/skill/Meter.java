package game.battle.skill;

import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

/**
 * Odometer of the hero's walk, kept on the companion in card slot 3: HeroWalk adds the hero's
 * x movement of each frame, and the companion moves along by the same distance on its next tick.
 * It never completes; total holds the whole distance travelled.
 */
public class Meter extends StepAction {
    public static final int ID = IdGenerator.generate();

    public float total;
    private float pending;

    public Meter() {
        actionId = ID;
    }

    /**
     * Moves add up in pending until the next tick, so several calls between ticks move the
     * companion once, by their sum.
     */
    public void addDelta(float delta) {
        total += delta;
        pending += delta;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        // Distance added before start is dropped here so the companion does not jump. total keeps
        // it.
        pending = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {
        if (pending != 0) {
            OffsetComponent pos = Components.offsetMapper.getSafe(e);
            if (pos != null) {
                pos.offsetX += pending;
            }
            // pending is cleared even when there is no offset component, so that distance is lost
            // rather than carried over.
            pending = 0;
        }
    }

    @Override
    public void reset() {
        super.reset();
        total = 0;
        pending = 0;
    }
}
