/*
 * Holds the owner off screen for delay seconds, then places it at (targetX, targetY) and
 * completes. start caches the position and the HeroState, and copies delay into the HeroState's
 * guardRatio. tick depends on that cached position, so start must run first.
 */
package game.battle.skill;

import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;
import app.assets.GameBindings;

public class DelayedReposition extends StepAction {
    public static final int typeId = IdGenerator.generate();
    
    public float delay;
    public float targetX;
    public float targetY;

    private float elapsed;

    HeroState moveComponent;
    OffsetComponent position;

    public DelayedReposition() {
        super();
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        elapsed = 0;
        moveComponent = GameBindings.fxDefs.get(owner);

        position = Components.EntityPositions.get(owner);

        moveComponent.guardRatio = delay;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        elapsed += dt;

        if (elapsed < delay) {
            // Rewritten every tick, so the owner stays off screen for the whole wait.
            position.offsetX = -10000;
        } else {
            position.offsetX = targetX;
            position.offsetY = targetY;

            complete(stage, system, owner, dt);
        }
    }
}
