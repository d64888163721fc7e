/*
 * Waits triggerTime seconds. Then, if the entity is the one held in GameState.cardSlot5, it
 * disables the entity's bounds when present and dispatches a MessageTask carrying the entity. In
 * either case the action completes on that tick.
 */
package game.battle.skill;

import app.assets.GameState;
import app.components.BoundsComponent;
import app.core.looper.MessageTask;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

public class TargetHitTrigger extends StepAction {
	public static final int targetHitStateId = IdGenerator.generate();
	public TargetHitTrigger() {actionId = targetHitStateId;}
	public float triggerTime;
	private float elapsed;
	@Override
	protected void start(Stage2 stage, DepthSortSystem drawOrderSystem, Entity entity, float delta) {
		elapsed =0;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem drawOrderSystem, Entity target, float delta) {
		elapsed +=delta;
		// The comparison is strictly greater, so triggerTime 0 fires on the first tick with a
		// positive delta.
		if (elapsed >triggerTime) {
			if (GameState.cardSlot5!=null&&GameState.cardSlot5 ==target ) {
				// The bounds component may be absent; the null check then skips disabling.
				BoundsComponent bounds =Components.boundsMapper.find(target);
				if (bounds !=null) bounds.disabled =true;
				
				MessageTask message = stage.obtain(MessageTask.class);
				message.message =target;
				stage.getSystem(EventDispatchSystem.class).dispatch(message);
			}
			complete(stage, drawOrderSystem, target, delta);
		}
	}

}
