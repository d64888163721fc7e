/*
 * Blocks the host's movement for duration without changing its stats. evaluate advances the timer
 * and keeps the MarchSystem blocked while elapsed is below duration. act resets the animation
 * color to white, and interact restarts the timer.
 */
package game.skill.effect;

import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import game.battle.skill.MarchSystem;
import game.state.RenderState;
import app.assets.GameBindings;

public class HeroHideEffect extends Action2 {
	public static final int effectType = IdGenerator.generate();

	public HeroHideEffect(){
		super.actionId = effectType;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		elapsed = 0;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
		// The find result and its animation are both null-checked, so hosts without them are
		// skipped.
		RenderState sprite = GameBindings.shipDefs.find(entity);
		if(sprite!=null && sprite.animation != null){
			sprite.animation.getColor().set(Color.WHITE);
		}
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;

		MarchSystem move = (MarchSystem) Components.systemsMapper.get(entity).find(MarchSystem.typeId);
		if(move != null){
			// Uses the same boundary as the return below: with duration 1, the call where elapsed
			// reaches 1 unblocks movement and returns true together.
			move.setBlocked(elapsed < duration);
		}

		return elapsed >= duration;
	}
}
