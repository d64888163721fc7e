/*
 * Timed buff that attaches a buff_linkdmg icon to the host as a child and adds damageBonus to the
 * HeroState's tempDodge on each evaluate call. onFinish resets the timer and creates the icon, act
 * detaches and destroys it, and interact restarts the timer.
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

public class LinkDamageBuffEffect extends Action2 {
	/**
	 * 链接伤害buff。
	 */
	public static final int effectType = IdGenerator.generate();

	/**
	 * Added once per evaluate call and not scaled by dt, so the total gain depends on how many
	 * calls happen within duration.
	 */
	public float damageBonus;
	private Entity sprite;

	public LinkDamageBuffEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
        // Needs the sprite created in onFinish; without that call, sprite is null here.
        Components.childrenMapper.get(entity).removeChild(sprite);
        sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;

        sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, "buff_linkdmg", 32, 32, 34);
		ChildrenComponent children = Components.childrenMapper.get(entity);
        children.addChild(sprite);
    }

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float dt) {
		elapsed += dt;
		HeroState hero = GameBindings.fxDefs.get(entity);
		// The host must have a HeroState; the fxDefs.get result is not null-checked.
		hero.tempDodge += damageBonus;
		// Inclusive comparison: finishes on the call where elapsed reaches duration.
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
