package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import game.state.RenderState;

/**
 * Short beat: holds the hero's next skill (a wind-up of 10 s) for 0.15 seconds, then clears
 * the hold, completes and applies {@link #facingLeft} as the horizontal flip.
 */
public class PauseFlipBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	public boolean facingLeft;

	/** Seconds since start. */
	private float timer;

	private RenderState body;

	public PauseFlipBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		timer = 0f;
		GameBindings.fxDefs.get(entity).setScale(10);
		body = GameBindings.shipDefs.get(entity);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		timer += dt;
		// The check runs only after the timer passes 0.15, so the beat lasts at least one frame
		// more than that.
		if (timer > 0.15f)
		{
			GameBindings.fxDefs.get(entity).setScale(0);
			complete(stage, system, entity, dt);
			// The flip is set after complete(), so it takes effect even though the action has
			// ended.
			body.flipX = facingLeft;
		}
	}
}
