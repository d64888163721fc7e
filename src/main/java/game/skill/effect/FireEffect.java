/*
 * Timed shooting effect that spawns two fire-point sprites beside the owner and keeps them level
 * with it horizontally. Every interval it consumes a skill cost for target and dispatches a
 * message event carrying owner and target. It stops when duration passes or when the owner is no
 * longer alive.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class FireEffect extends Action2 {

	public final static int typeId = IdGenerator.generate();

	private float fireTimer;
	public float interval;
	
	public long target;
	
	private Entity leftFirePoint;
	private Entity rightFirePoint;
	
	public FireEffect() {
		this.actionId = typeId;
	}
	
	@Override
	public void act(Stage2 engine, Entity owner, float delta) {
		// 스프라이트 제거		
		clearEffect();
	}

	@Override
	public void onFinish(Stage2 engine, Entity owner, float delta) {
		
		// Clearing first means a restart never leaves the previous pair of sprites behind.
		clearEffect();
		
		fireTimer = 0;
		this.elapsed = 0;
		
		OffsetComponent offset = Components.offsetMapper.a(owner);
		// The two points sit 10 to the left and right of the owner, at y offsets of -3 and +3.
		leftFirePoint = EntityFactory.createEffectSprite(engine, offset.offsetX-10, offset.offsetY-3, "fire_point", 57, 56, 34);
		rightFirePoint = EntityFactory.createEffectSprite(engine, offset.offsetX+10, offset.offsetY+3, "fire_point", 57, 56, 34);
	}

	@Override
	public boolean evaluate(Stage2 engine, Entity owner, float delta) {
		
		this.elapsed += delta;
		this.fireTimer += delta;
		
		OffsetComponent offset = Components.offsetMapper.a(owner);
		
		if(UiUtils.isValid(leftFirePoint)) {
			// Only x follows the owner; each point's y keeps the value it had when it was created.
			Components.offsetMapper.a(leftFirePoint).offsetX = offset.offsetX-10;
		}
		
		if(UiUtils.isValid(rightFirePoint)) {
			Components.offsetMapper.a(rightFirePoint).offsetX = offset.offsetX+10;
		}

		// Expiry is checked before firing, so no shot goes out on the frame that passes duration.
		if (elapsed > this.duration) {
			return true;
		}
		
		if(fireTimer>=interval) {
			if(!Components.healthMapper.a(owner).isAlive()) return true;
			
			// Keeping the remainder holds the rhythm. With interval 0.5 and frames of 0.2, a shot
			// fires at 0.6 and 0.1 carries forward to the next tick.
			fireTimer-=interval;
			
			GameUtil.consumeSkillCost(target);
			
			MessageEvent e = MessageEvent.create(4);
			e.set(null, owner, target, 1);
			engine.e(EventDispatchSystem.class).dispatch(e);
		}
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		// Pooled instances are reused, so reset disposes of any sprites still held.
		clearEffect();
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		this.elapsed = 0;
	}

	private void clearEffect() {
		if (leftFirePoint != null ) {
			leftFirePoint.c();
			leftFirePoint = null;
		}
		if (rightFirePoint != null ) {
			rightFirePoint.c();
			rightFirePoint = null;
		}
	}
	
}
