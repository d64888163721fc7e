package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;

/**
 * Eases this entity's X position from where it starts to {@code targetX} over
 * {@code duration} seconds with {@link Interpolation#pow2Out}, playing the fly
 * animation on the way and the idle animation once done.
 */
public class SlideBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	public float targetX;
	public float duration;

	private float elapsed;
	private float startX;

	public SlideBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		elapsed = 0f;
		GameBindings.shipDefs.get(entity).playAnimation(0, "fly", true, 3f);
		startX = Components.rMapper.get(entity).offsetX;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		elapsed += dt;
		// The duration must be non-zero; at 0 the value t is infinite or NaN, and NaN makes the t
		// < 1 test false, so the slide snaps to targetX.
		float t = elapsed / duration;
		OffsetComponent rs = Components.rMapper.get(entity);
		if (t < 1f) {
			rs.offsetX = startX + (targetX - startX) * Interpolation.pow2Out.apply(t);
		} else {
			// The entity snaps to exactly targetX so the ease ends there with no float error.
			rs.offsetX = targetX;
			GameBindings.shipDefs.get(entity).playAnimation(0, "idle", true);
			complete(stage, system, entity, dt);
		}
	}
}
