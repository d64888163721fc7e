/*
 * Timed slow. Each evaluate subtracts reductionPerSec from the HeroState's tempRange and tints the
 * host animation blue (0.3, 0.3, 1). When elapsed passes duration, it sets the color to white and
 * reports done. onFinish resets the timer and attaches a spriteName icon as a child, act removes
 * it, and interact restarts the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import game.state.HeroState;
import game.state.RenderState;

public class TimeSlowEffect extends Action2 {
	/**
	 * 减速buff。
	 */
	public static final int effectType = IdGenerator.generate();

	public float reductionPerSec;
    public String spriteName;
	private Entity sprite;

    public TimeSlowEffect(){
		super.actionId = effectType;
	}

	@Override
	public void act(Stage2 stage, Entity entity, float delta) {
        Components.childrenMapper.get(entity).removeChild(sprite);
        sprite.destroy();
	}

	@Override
	public void onFinish(Stage2 stage, Entity entity, float delta) {
		elapsed = 0;
		// spriteName must be set before this call.
		sprite = EntityFactory.createSizedSprite(stage, -1000, -1000, spriteName, 32, 32, 34);

        ChildrenComponent children = Components.childrenMapper.get(entity);
        children.addChild(sprite);
    }

	@Override
	public boolean evaluate(Stage2 stage, Entity entity, float delta) {
		elapsed += delta;
		// Both lookups assume the host has a RenderState and a HeroState; neither result is
		// null-checked.
		RenderState comp = GameBindings.shipDefs.get(entity);

		HeroState hero = GameBindings.fxDefs.get(entity);
		// Subtracted once per call, not scaled by delta: reductionPerSec 2 lowers tempRange by 2
		// on every call.
		hero.tempRange += -reductionPerSec;
		// The blue tint is applied before the duration check, so the finishing call sets blue and
		// then white straight after.
		comp.animation.getColor().set(0.3f, 0.3f, 1, 1f);

		// Inclusive: when elapsed equals duration the slow continues, and it ends on the first
		// call past that.
		if(elapsed <= duration){
			return false;
		}

		comp.animation.setColor(Color.WHITE);
		return true;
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
