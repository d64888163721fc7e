/*
 * Timed buff that attaches an icon named by spriteName to the host as a child. On each evaluate
 * call it adds regenPerSec times the HeroState's current damage value to tempDamage. onFinish
 * resets the timer and creates the icon, act removes it, and interact restarts the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import game.state.HeroState;
import com.kusoman.game.core.Components;
import app.assets.GameBindings;

public class RegenEffect extends Action2 {
	public static final int effectType = IdGenerator.generate();

	public float regenPerSec;
	/**
	 * Must be set before onFinish, which creates the icon from it.
	 */
	public String spriteName;
	private Entity sprite;

	public RegenEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
		// Requires the sprite from onFinish; it is not null-checked.
		Components.childrenMapper.get(entity).removeChild(sprite);
		sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
		sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, spriteName, 32, 32, 34);

		ChildrenComponent children = Components.childrenMapper.get(entity);
		children.addChild(sprite);
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;

		HeroState hero = GameBindings.fxDefs.get(entity);
		// Not scaled by delta: regenPerSec 0.1 with a damage value of 40 adds 4 on every call. The
		// host must have a HeroState.
		hero.tempDamage += regenPerSec * hero.damage.getValue();

		// Strict comparison: ends on the first call after elapsed exceeds duration.
		return elapsed > duration;
	}

	@Override
	public void reset() {
		super.reset();
		clearState();
	}

	@Override
	public void interact(Stage2 stage, Entity entity, Action2 skillHit) {
		elapsed = 0;
	}

	private void clearState(){
	}
}
