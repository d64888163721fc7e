/*
 * Each tick adds the fixed bonus to the temporary bonus of every defender-layer entity's hero
 * state; start does nothing.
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

public class BonusAllSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	public float bonus;
	
	public BonusAllSkill() {
		this.actionId = typeId;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		EntityArray<Entity> roles = GameBindings.defenderLayer;
		for (int i = 0, size = roles.size(); i < size; ++i) {
			Entity role = roles.get(i);
			HeroState heroState = GameBindings.fxDefs.get(role);
			// The addition is not scaled by delta, so the total grows once per tick: bonus 0.5
			// over 10 ticks adds 5.
			heroState.tempBonus += bonus;
		} 
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		
	}
}
