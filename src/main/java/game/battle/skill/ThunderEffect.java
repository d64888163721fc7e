package game.battle.skill;

import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;

/**
 * The thunder artifact's sprites. An orb ({@code orbit}) circles its start point, one turn a
 * second on a ring of {@code ORBIT_RADIUS}, for {@code lifetime} seconds (EntityFactory scales it
 * with the thunder bonus); a strike flashes at its point and fades out over {@code lifetime}.
 * Both remove their entity at the end.
 */
public class ThunderEffect extends StepAction {
    public static final int typeId = IdGenerator.generate();
    static final float ORBIT_RADIUS = 60f;

    public boolean orbit;
    public float centerX, centerY;
    public float lifetime;

    private float elapsed;

    public ThunderEffect() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        elapsed += delta;
        OffsetComponent position = Components.EntityPositions.get(entity);
        RenderConfigComponent render = Components.renderConfigMapper.get(entity);
        if (orbit) {
            // One full turn per second of elapsed time. At 0.25 s the orb is a quarter turn round
            // from its start at centerX + 60.
            float angle = elapsed * MathUtils.PI2;
            position.offsetX = centerX + MathUtils.cos(angle) * ORBIT_RADIUS;
            position.offsetY = centerY + MathUtils.sin(angle) * ORBIT_RADIUS;
        } else {
            // Alpha falls linearly, so halfway through lifetime it is 0.5. A lifetime of 0 or less
            // hides the strike at once.
            render.tintA = lifetime <= 0 ? 0 : Math.max(0, 1 - elapsed / lifetime);
        }
        // This applies to both kinds. The entity is destroyed on the first tick at or past
        // lifetime.
        if (elapsed >= lifetime) {
            entity.destroy();
        }
    }
}
