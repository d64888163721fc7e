/*
 * Debuff that attaches a sprite named by effectName to the owner. On every update it lowers the
 * owner's temporary damage by speedX times its damage value, until duration passes.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

public class NamedEffect extends Action2 {

	public final static int typeId = IdGenerator.generate();

	public float speedX;
	public String effectName;
	
	private Entity entity;
	
	public NamedEffect() {
		this.actionId = typeId;
	}
	
	@Override
	public void act(Stage2 engine, Entity owner, float delta) {
		Components.attachmentMapper.a(owner).removeChild(entity);
		entity.c();
	}

	@Override
	public void onFinish(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 추가
		this.elapsed = 0;
		// The sprite is created here and removed in act, which detaches it from the owner and
		// disposes of it.
		entity = EntityFactory.createEffectSprite(engine,
				-1000, -1000, effectName, 32, 32, 34);
		Components.attachmentMapper.a(owner).addChild(entity);
	}

	@Override
	public boolean evaluate(Stage2 engine, Entity owner, float delta) {
		this.elapsed += delta;
		
		HeroState stats= GameBindings.StatsMapper.a(owner);
		 
		// This is not scaled by delta: with speedX 0.1 and damage 200, each call takes 20 off
		// tempDamage.
		stats.tempDamage-= (speedX * stats.damage.getValue());
		return elapsed > this.duration;
	}

	@Override
	public void reset() {
		super.reset();
		clearEffect();
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		NamedEffect n = (NamedEffect)other;
		this.elapsed = 0;
		// Reapplying keeps the stronger factor and the longer duration, and restarts the timer.
		this.speedX= Math.max(speedX, n.speedX);
		this.duration = Math.max(duration, n.duration);
	}

	private void clearEffect() {
	}
}
