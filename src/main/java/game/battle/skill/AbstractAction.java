/*
 * Base StepAction that takes its own generated TYPE_ID; its start throws AbstractMethodError, so
 * every subclass that gets started must override start.
 */
package game.battle.skill;

import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;

public abstract class AbstractAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        throw new AbstractMethodError();
    }
}
