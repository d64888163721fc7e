/*
 * Timed aura that attaches a buff_luck icon to the host as a child and adds luckPerSecond to the
 * HeroState's tempDefense on each evaluate call. onFinish resets the timer and creates the icon,
 * act detaches and destroys it, and interact restarts the timer so the aura lasts a full duration
 * again.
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

public class LuckAuraEffect extends Action2 {
	public static final int effectType = IdGenerator.generate();

	public float luckBase, luckScale;
	/**
	 * Added to tempDefense once per evaluate call, regardless of delta: a value of 2 over 10 calls
	 * adds 20 in total.
	 */
	public float luckPerSecond;
	
	Entity sprite;

	public LuckAuraEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
        // Expects the sprite from onFinish; otherwise sprite is null here.
        Components.childrenMapper.get(entity).removeChild(sprite);
        sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
		sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, "buff_luck", 32, 32, 34);

		ChildrenComponent children = Components.childrenMapper.get(entity);
		children.addChild(sprite);
	}

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		HeroState hero = GameBindings.fxDefs.get(entity);
		// The host must have a HeroState; the lookup result is not null-checked.
		hero.tempDefense += luckPerSecond;
		// Inclusive comparison: ends on the call where elapsed reaches duration.
		return elapsed >= duration;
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
