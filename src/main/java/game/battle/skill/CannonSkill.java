/*
 * Plays a cannon animation on the entity and makes its hero state invincible. After a half-second
 * wind-up, it fires burst bullets from the entity's left edge at a fixed interval until the
 * extended duration runs out, then clears invincibility and completes the step. start must run
 * before tick, because it resets the timers and sets the delay that tick counts down.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class CannonSkill extends StepAction {

	public static final int typeId = IdGenerator.generate();
	public float shotInterval;
	public float duration;
	public long shotId;

	private float shotTimer;
	private float elapsed;
	private float delayTimer;

	public CannonSkill() {
		this.actionId = typeId;
	}
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed = 0;
		shotTimer = 0;
		delayTimer = 0.5f;
		
		// Adds the wind-up to duration because elapsed keeps counting during the delay: duration 3
		// becomes 3.5, leaving 3 seconds of firing.
		duration += delayTimer; 

		GameUtil.playAnimation(entity, "cannon", false, false, 1f);
		HeroState state = GameBindings.fxDefs.get(entity);
		state.invincible = true;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed += delta;
		if(delayTimer > 0) {
			delayTimer -= delta;
			return;
		}
		
		shotTimer += delta;
		if (shotTimer >= shotInterval) {
			OffsetComponent offset = Components.offsetMapper.get(entity);
			RenderState heroState = GameBindings.shipDefs.get(entity);
			float offsetX = offset.offsetX - heroState.width * 0.5f;
			float offsetY;
			// The vertical spread is narrower (-30 to 30) when the defender layer is empty and
			// wider (-80 to 130) otherwise.
			if (GameBindings.defenderLayer.size() == 0) {
				offsetY = offset.offsetY + RandomUtil.randomIntRange(-30, 30);
			} else {
				offsetY = offset.offsetY + RandomUtil.randomIntRange(-80, 130);
			}
			EntityFactory.createBurstBullet(stage, offsetX, offsetY, shotId);
			// Subtracting the interval instead of zeroing keeps the leftover time, but at most one
			// bullet fires per tick.
			shotTimer -= shotInterval;
		}

		if (this.elapsed > duration) {
			HeroState state = GameBindings.fxDefs.get(entity);
			state.invincible = false;
			this.complete(stage, system, entity, delta);
		}
	}
}
