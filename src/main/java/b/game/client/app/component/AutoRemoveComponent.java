package b.game.client.app.component;

import app.ecs.Poolable;

/**
 * Marks a short-lived sprite (a hero projectile, a fading effect) as removed with its action rather than by a system; it holds no state.
 */
public class AutoRemoveComponent implements Poolable {

    /**
     * There are no fields, so a pooled instance can be handed out again as is.
     */
    @Override
    public void reset() {
        // no state to clear
    }
}
