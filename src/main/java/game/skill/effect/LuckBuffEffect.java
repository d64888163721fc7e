/*
 * Timed buff that attaches a buff_luck icon to the host as a child and adds luckBonus to the
 * HeroState's tempDefense on each evaluate call. onFinish runs clearState, resets the timer and
 * creates the icon. act detaches and destroys the icon, and interact restarts the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

public class LuckBuffEffect extends Action2 {
	public static final int effectType = IdGenerator.generate();

	/**
	 * Applied once per evaluate call and not scaled by delta, so luckBonus 1 over 30 calls adds
	 * 30.
	 */
	public float luckBonus;
	private Entity sprite;

	public LuckBuffEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
        // Depends on the sprite assigned in onFinish being non-null.
        Components.childrenMapper.get(entity).removeChild(sprite);
        sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		clearState();
		elapsed = 0;
		sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, "buff_luck", 32, 32, 34);

		ChildrenComponent children = Components.childrenMapper.get(entity);
		children.addChild(sprite);
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		HeroState hero = GameBindings.fxDefs.get(entity);
		hero.tempDefense += luckBonus;
		// Strict comparison: with duration 3, the call where elapsed is exactly 3 still returns
		// false.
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
