/*
 * Thrusts an entity in a straight line from start to end with pow3In easing, strikes every target
 * within hitRadius of the end point, then lingers and removes the entity. start places the entity
 * at the start point and enters phase 2. The tick that reaches the end switches to phase 3 and
 * reuses duration as the linger time. That tick also plays a sound, queues a type 4 message to
 * each hit target, applies damage to it, and posts event 1021 with 1. Phase 3 only waits out its
 * timer.
 */
package game.battle.skill;

import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import app.assets.GameBindings;

public class ThrustAttackAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	public float duration;
	public float hitRadius;
	public float damage;
	public int targetGroup;
	public long sourceId;

	private float elapsed;
	/**
	 * 2 is the thrust and 3 the linger; any other value makes tick only advance time.
	 */
	private int phase;

	public ThrustAttackAction() {
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		OffsetComponent position = Components.rMapper.get(entity);
		position.offsetX = startX;
		position.offsetY = startY;
		elapsed = 0;
		phase = 2;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed += delta;
		float progress = elapsed / duration;

		OffsetComponent position = Components.rMapper.get(entity);
		switch (phase) {
		case 2:
			if (progress < 1) {
				// pow3In starts slow and speeds up; at progress 0.5 it gives 0.125, so the first
				// half of the time covers an eighth of the distance.
				progress = Interpolation.pow3In.apply(progress);
				position.offsetX = startX + (endX - startX) * progress;
				position.offsetY = startY + (endY - startY) * progress;
			} else {
				phase = 3;
				elapsed = 0;
				// duration now holds the 0.5 second linger, replacing the thrust time that was set
				// before start.
				duration = 0.5f;
				position.offsetX = endX;
				position.offsetY = endY;
				
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_sword_attack4.mp3");
				
				EntityArray<Entity> alienArray = GameUtil.getTargetListByType(targetGroup);
				if (alienArray != null) {
					// hit detection
					float rr = hitRadius * hitRadius;
					EventDispatchSystem dispatchSystem = stage.getSystem(EventDispatchSystem.class);
					for (int i = 0, N = alienArray.size(); i < N; i++) {
						Entity alien = alienArray.get(i);
						OffsetComponent alienPosition = Components.rMapper.get(alien);

						if (Vector2.dst2(alienPosition.offsetX, alienPosition.offsetY, endX, endY) < rr) {
							MessageEvent message = MessageEvent.create(4);
							message.set(entity, alien, sourceId, 2);
							dispatchSystem.queue(message);

							// Damage is applied at once, alongside the queued message, with half
							// the target's render height as the last argument.
							GameUtil.applyDamage(stage, alien, damage, 0, GameBindings.shipDefs.get(alien).height * 0.5f);
						}
					}
				}
				ServiceLocator.get().getInstance(EventBus.class).post(1021, 1f);
			}
			break;
		case 3:
			// Each tick here divides by the 0.5 set at the strike, so removal comes about 0.5
			// seconds after it.
			if (progress >= 1) {
				entity.remove();
			}
			break;
		}
	}

}
