/*
 * While elapsed is below duration, each evaluate sets the host's animation alpha to 0.3 and
 * HeroState.shieldRatio to 1. On the first call at or past duration, it restores alpha 1, sets
 * shieldRatio to 0 and returns true. onFinish and interact restart the timer, and act does
 * nothing.
 */
package game.skill.effect;

import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;
import game.state.RenderState;

public class StealthEffect extends Action2 {
	public static final int effectType = IdGenerator.generate();

	public StealthEffect(){
		super.actionId = effectType;
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		elapsed = 0;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		if(elapsed < duration){
			RenderState comp = GameBindings.shipDefs.get(entity);
			// The RenderState is optional and null-checked, but the HeroState below is required,
			// because its lookup is not checked.
			if(comp!=null) comp.animation.getColor().a = 0.3f;
			HeroState hero = GameBindings.fxDefs.get(entity);
			hero.shieldRatio = 1;
			return false;
		}

		RenderState comp = GameBindings.shipDefs.get(entity);
		if(comp!=null) comp.animation.getColor().a = 1f;
		HeroState hero = GameBindings.fxDefs.get(entity);
		// shieldRatio is set to 0, not back to whatever value it had before the effect.
		hero.shieldRatio = 0;
		return true;
	}
}
