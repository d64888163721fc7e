/*
 * Per-frame AI step, bound to an entity by attach and released by dispose.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;

/** 行为接口 */
public interface Behavior {
    public boolean update(Stage2 stage, float dt);

    public void attach(Entity entity);

    public void dispose();
}
