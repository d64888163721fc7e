/*
 * Plays a short smoke puff at (originX, originY). 0.25 seconds in, the behavior spawns the pink
 * floater once with the configured scale, id and count, unless flagV is set. At 0.4 seconds it
 * destroys its own entity.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameState;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;

/**
 * Shows a smoke sprite at the origin, spawns the effect there after 0.25
 * seconds unless the flag is set, and removes this entity after 0.4 seconds.
 */
public class SmokeEffectBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	public float originX;
	public float originY;
	public float effectScale;
	public long effectId;
	public int effectCount;

	private float timer;
	private boolean spawned;
	private Entity smokeEffect;

	public SmokeEffectBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		// Destroys any smoke sprite left from an earlier start before making a new one.
		stopEffect();
		timer = 0f;
		spawned = false;
		smokeEffect = EntityFactory.createEffectSprite(stage, originX, originY, "fx_smoke1", 60, 85, 34);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		timer += dt;
		if (timer > 0.25f && !spawned) {
			// The spawned flag keeps the floater to a single spawn even across many ticks past
			// 0.25 seconds.
			spawned = true;
			if (!GameState.flagV)
				EntityFactory.createPinkFloater(stage, originX, originY, effectScale, effectId, effectCount);
		}
		if (timer >= 0.4f) entity.destroy();
	}

	@Override
	public void reset() {
		super.reset();
		// Resetting also removes the smoke sprite so that it does not outlive the behavior.
		stopEffect();
	}

	private void stopEffect() {
		if (smokeEffect != null) {
			smokeEffect.destroy();
			smokeEffect = null;
		}
	}
}
