package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.state.HeroState;

/**
 * Adds a bonus to every defender each tick.
 */
public class StatBoostSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	public float bonus;

	public StatBoostSkill() {
		actionId = StatBoostSkill.ID;
	}

	/**
	 * Adds to tempShield on every frame with no time scaling; tempShield is cleared every frame,
	 * so it holds this frame's bonus.
	 */
	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		// Buff all.
		EntityArray<Entity> def = GameBindings.defenderLayer;
		for (int i = 0, n = def.size(); i < n; i++) {
			final Entity e9 = def.get(i);
			final HeroState eh = GameBindings.fxDefs.get(e9);
			eh.tempShield += this.bonus;
		}
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
	}
}
