/*
 * Repeats a screen-wide lightning strike every interval seconds until duration has passed, then
 * removes its entity. Each strike does four things: it plays a sound, spawns a 3-by-5 grid of
 * fading lightning sprites, queues a type 4 message from the entity to every entity in
 * targetGroup's list, and posts event 1021 with 0.4. start primes the interval timer so that the
 * first strike lands on the first tick.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

public class LightningStrikeAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float duration;
	public float interval;
	public float damageScale;
	public int targetGroup;
	public long sourceId;

	private float elapsed;
	private float intervalTimer;

	public LightningStrikeAction() {
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed = 0;
		intervalTimer = interval;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed += delta;
		intervalTimer += delta;

		if (intervalTimer >= interval) {
			// Subtracting keeps the leftover time, so strikes stay evenly spaced under a steady
			// delta; a delta longer than interval still gives only one strike on that tick.
			intervalTimer -= interval;
			EntityArray<Entity> targets = GameUtil.getTargetListByType(targetGroup);
			// With no target list for targetGroup, this period passes with no sound, sprites or
			// messages.
			if (targets != null) {
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("hit_lightning.mp3");
				float startY = 25;
				// Rows sit at y 25, 110 and 195, and columns at x 280, 480, 680, 880 and 1080.
				for (int row = 0; row < 3; row++, startY += 85) {
					float startX = 280;
					for (int col = 0; col < 5; col++, startX += 200) {
						EntityFactory.createFadingSprite(stage, startX, startY, "fx_lightning1", 432, 520, 18 , 0.4f, 0.1f, null);
					}
				}

				EventDispatchSystem dispatchSystem = stage.getSystem(EventDispatchSystem.class);
				for (int i = 0; i < targets.size(); i++) {
					Entity target = targets.get(i);
					MessageEvent message = MessageEvent.create(4);
					message.set(entity, target, sourceId, 1);
					dispatchSystem.queue(message);
				}

				ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.4f);
			}
		}

		// The test is strictly greater, so a tick that lands exactly on duration keeps the entity
		// for one more tick.
		if (elapsed > duration) {
			entity.remove();
		}
	}

}
