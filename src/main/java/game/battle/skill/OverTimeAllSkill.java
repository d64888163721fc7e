/*
 * Each tick raises the temporary speed of every defender-layer entity's hero state by rate times
 * delta, so the increase builds up per second of running time; start does nothing.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.state.HeroState;

public class OverTimeAllSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	public float rate;
	
	public OverTimeAllSkill() {
		this.actionId = typeId;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		EntityArray<Entity> roles = GameBindings.defenderLayer;
		for (int i = 0, size = roles.size(); i < size; ++i) {
			Entity role = roles.get(i);
			HeroState heroState = GameBindings.fxDefs.get(role);
			// Scaled by delta: rate 2 over one second adds 2, whatever the frame rate.
			heroState.tempSpeed += rate * delta;
		}
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
	}
}
