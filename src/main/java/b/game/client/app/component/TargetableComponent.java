package b.game.client.app.component;

import app.ecs.Poolable;

/**
 * Marks a unit that foes may aim at (the hero, pets, bosses); it holds no state.
 */
public class TargetableComponent implements Poolable {

    /**
     * There are no fields, so a pooled instance can be handed out again as is.
     */
    @Override
    public void reset() {
        // no state to clear
    }
}
