package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;

/**
 * Agility buff of a badge: for its duration the unit moves faster by value (added to its
 * per-frame speed modifier). A second one restarts the time.
 */
public class BadgeRegistry extends Action2 {
    public static final int effectType = IdGenerator.generate();

    public float value;

    public BadgeRegistry() {
        actionId = effectType;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float delta) {
        elapsed = 0;
    }

    /**
     * Adds value to tempRange on every evaluate. A unit without HeroState still counts down, and
     * the effect ends once elapsed exceeds duration.
     */
    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float delta) {
        elapsed += delta;
        HeroState hero = GameBindings.fxDefs.getSafe(entity);
        if (hero != null) {
            hero.tempRange += value;
        }
        return elapsed > duration;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        // A second badge only restarts the time. This badge keeps its own value and the other's
        // value is not taken.
        elapsed = 0;
    }
}
