/*
 * Fades an entity's tint alpha out over duration, then destroys the entity.
 */
package game.battle.skill;

import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

import com.badlogic.gdx.math.Interpolation;

public class FadeOutSystem extends StepAction {

    public static final int typeId = IdGenerator.generate();

    public float duration;

    private float elapsed;

    public FadeOutSystem() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 state, DepthSortSystem sortSystem, Entity entity,float delta) {
        elapsed += delta;

        // pow5Out of the remaining fraction keeps alpha near 1 for most of the time: at half
        // duration it is 1 − 0.5^5 ≈ 0.97, and it drops sharply near the end.
        float remain = Interpolation.pow5Out.apply(1 - (elapsed / duration));

        if (elapsed / duration < 1) {
            RenderConfigComponent render = Components.EntityLookup.get(entity);
            render.tintA = remain;
        }
        else {
            // The last tick destroys the entity without setting alpha to 0.
            entity.destroy();
        }
    }
}
