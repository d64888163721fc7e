/*
 * Flies an entity from its start position to target2 along an arc that rises up to 350 above the
 * straight line. On arrival it removes the entity, sends message 35 or 34 carrying owner, plays a
 * sound and attaches an effect to target2. start records the starting offset. Each tick re-reads
 * target2's offset, so the flight follows a target that moves. If target2 is null or has id -1,
 * the entity is removed with no message.
 */
package game.battle.skill;

import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import app.assets.SoundPlayer2;
import di.ServiceLocator;

public class OrbRecycleAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float duration;
	public boolean returning;
	public LevelUpEntry owner;

	private float elapsed;
	public float startX;
	public float startY;
	public Entity target2;

	public OrbRecycleAction() {
		actionId = TYPE;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		elapsed = 0;
		OffsetComponent position = Components.rMapper.get(entity);
		startX = position.offsetX;
		startY = position.offsetY;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		if (target2 == null || target2.id == -1) {
			entity.remove();
			return;
		}
		elapsed += delta;
		// Progress is linear in time; pow3Out below makes the approach fast at first and slow at
		// the end.
		float progress = elapsed / duration;
		OffsetComponent position = Components.rMapper.get(entity);
		OffsetComponent target2Position = Components.rMapper.get(target2);
		if (progress < 1) {
			float pow3Out = Interpolation.pow3Out.apply(progress);
			position.offsetX = startX + (target2Position.offsetX - startX) * pow3Out;
			// sin of pi times the eased progress is 0 at both ends and 1 halfway, so the lift
			// peaks mid-flight: at eased 0.5, y is the midpoint plus 350.
			position.offsetY = startY + (target2Position.offsetY - startY) * pow3Out
					+ MathUtils.sin(pow3Out * MathUtils.PI) * 350;
		} else {
			position.offsetX = target2Position.offsetX;
			position.offsetY = target2Position.offsetY;
			entity.remove();

			// returning picks the message: 35 carries only owner, and 34 also carries target2 as
			// obj2. Both are dispatched at once rather than queued.
			if (returning) {
				MessageEvent message = MessageEvent.create(35);
				message.obj1 = owner;
				EventDispatchSystem dispatchSystem = stage.getSystem(EventDispatchSystem.class);
				dispatchSystem.dispatch(message);
			} else {
				MessageEvent message = MessageEvent.create(34);
				message.obj1 = owner;
				message.obj2 = target2;
				EventDispatchSystem dispatchSystem = stage.getSystem(EventDispatchSystem.class);
				dispatchSystem.dispatch(message);
			}

			ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_recycle_orb.mp3");
			GameUtil.attachEffect(stage, target2, EffectFactory.createSpriteEffect(0.7f, "fx_recycle_orb", 151, 151, 0, 0, false));			
		}
		// A second removal condition: the entity is also removed once this tick leaves it past x
		// 1400.
		if (position.offsetX > 1400) {
			entity.remove();
		}
	}
}
