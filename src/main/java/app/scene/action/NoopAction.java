/*
 * Step action with its own id whose start and tick do nothing. It never calls complete, so it
 * never pops its target itself.
 */
package app.scene.action;

import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;

public class NoopAction extends StepAction {

    public static final int NOOP_ID = IdGenerator.generate();

    public NoopAction() {
        super();
        this.actionId = NOOP_ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity e, float delta) {

    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity e, float delta) {

    }
}
