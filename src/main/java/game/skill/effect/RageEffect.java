/*
 * Buff that attaches a rage sprite to the owner and, until duration passes, raises the owner's
 * temporary speed and range on each update.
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

public class RageEffect extends Action2 {

	public final static int typeId = IdGenerator.generate();

	public float speedX;
	public float speedY;

	private Entity entity;

	public RageEffect() {
		this.actionId = typeId;
	}

	@Override
	public void act(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 제거
		Components.attachmentMapper.a(owner).removeChild(entity);
		entity.c();
		// Nulling the field stops clearEffect from disposing of the same entity a second time when
		// the action is reset.
		entity = null;
	}

	@Override
	public void onFinish(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 추가
		this.elapsed = 0;
		entity = EntityFactory.createEffectSprite(engine, -1100, -1000, "fx_rage", 32, 32, 34);
		Components.attachmentMapper.a(owner).addChild(entity);
	}

	@Override
	public boolean evaluate(Stage2 engine, Entity owner, float delta) {
		this.elapsed += delta;

		// Once expired, the method returns before touching stats, so the final call adds nothing.
		if (elapsed > this.duration) {
			return true;
		}

		HeroState stats = GameBindings.StatsMapper.a(owner);
		// Speed gain scales with frame time but range gain does not. speedX 50 over a 0.1 s frame
		// adds 5, while speedY is added whole on each call.
		stats.tempSpeed += speedX * delta;
		stats.tempRange += speedY;
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		clearEffect();
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		this.elapsed = 0;
	}

	private void clearEffect() {
		if (entity != null) {
			entity.c();
			entity = null;
		}
	}
}
