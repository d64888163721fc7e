/*
 * Heal-over-time action that shows a cure sprite attached to the owner and restores a share of max
 * HP at a fixed interval until its duration elapses. Reapplying it restarts the total timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.components.HealthComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class CureEffect extends Action2 {

	public final static int typeId = IdGenerator.generate();

	private float totalElapsed;
	private float healTimer;

	public float healAmount;
	public float healInterval;
	
	private Entity entity;

	public CureEffect() {
		this.actionId = typeId;
	}
	
	/**
	 * act undoes onFinish: it detaches the sprite created there from the owner and then calls
	 * entity.c() on it.
	 */
	@Override
	public void act(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 제거
		Components.attachmentMapper.a(owner).removeChild(entity);
		entity.c();
	}

	@Override
	public void onFinish(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 추가
		totalElapsed = 0f;
		entity = EntityFactory.createEffectSprite(engine,
				-1100, -1000, "fx_cure", 32, 32, 34);
		Components.attachmentMapper.a(owner).addChild(entity);
	}

	@Override
	public boolean evaluate(Stage2 engine, Entity owner, float delta) {
		totalElapsed += delta;
		healTimer += delta;

		if (healTimer > healInterval) {
			// Subtracting instead of zeroing keeps the overshoot, so ticks stay on the interval
			// grid even when frame times vary.
			healTimer -= healInterval;

			HealthComponent stats = Components.healthMapper.b(owner);

			if (stats != null) {
				// Each tick heals maxHp × interval × healAmount, truncated to a long. With maxHp
				// 1000, interval 0.5 and healAmount 0.02 a tick heals 10, so healAmount acts as a
				// fraction of max HP per second whatever the interval.
				long healVal = (long) (stats.maxHp * healInterval * healAmount);

				GameUtil.applyHealing(engine, owner, healVal);
			}
		}

		return totalElapsed >= duration;
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		totalElapsed = 0;
	}
}
