/*
 * Makes the target invincible and stops its marching for duration seconds. evaluate sets
 * invincible and blocks the MarchSystem found in the target's NodeStack on every call. act undoes
 * both and resets the tint to white. interact zeroes elapsed, which restarts the window.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.components.NodeStack;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import game.battle.skill.MarchSystem;
import game.state.HeroState;
import game.state.RenderState;

public class StatusToggleEffect extends Action2 {
    public static final int typeId = IdGenerator.generate();

    public StatusToggleEffect() {
        this.actionId = typeId;
    }

    @Override
    public void act(Stage2 stage, Entity target, float delta) {
        HeroState heroState = GameBindings.fxDefs.get(target);
        heroState.invincible = false;

        RenderState renderState = GameBindings.shipDefs.get(target);
        renderState.animation.setColor(Color.WHITE);

        NodeStack objectsComponent = Components.uMapper.get(target);
        // The NodeStack entry is looked up by MarchSystem's typeId and cast. It may be null.
        MarchSystem marchSystem = (MarchSystem) objectsComponent.find(MarchSystem.typeId);
        if (marchSystem != null) {
            marchSystem.setBlocked(false);
        }
    }

    @Override
    public void onFinish(Stage2 stage, Entity target, float delta) {
        elapsed = 0;
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity target, float delta) {
        elapsed += delta;
        HeroState heroState = GameBindings.fxDefs.get(target);
        // invincible is set even when the MarchSystem check below ends the effect immediately.
        // That leaves the flag for act to clear.
        heroState.invincible = true;

        NodeStack objectsComponent = Components.uMapper.get(target);
        MarchSystem marchSystem = (MarchSystem) objectsComponent.find(MarchSystem.typeId);
        if (marchSystem == null) {
            // Without a MarchSystem the effect finishes on its first call, whatever the duration.
            return true;
        }

        marchSystem.setBlocked(true);
        return elapsed > duration;
    }

    @Override
    public void interact(Stage2 stage, Entity target, Action2 other) {
        elapsed = 0;
    }
}
