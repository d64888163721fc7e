/*
 * Drives TrackingComponent counts over time, dispatching message 39 with the component after every
 * increment.
 */
package app.battle2;

import app.battle.MessageEvent;
import app.components.TrackingComponent;
import app.game.system.EventDispatchSystem;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.kusoman.game.core.mapper.TrackingMapper;

// Steps each tracked entity's count once per lifetime interval and removes it when the count is reached
public class ProgressSystem extends IteratingSystem {

	@SuppressWarnings("unchecked")
	public ProgressSystem() {
		super(Family.all(TrackingComponent.class));
	}
	
	@Override
	protected void onAdded(Entity e) {
		super.onAdded(e);
		TrackingComponent trs = TrackingMapper.get(e);
		// Joining already counts as one step: with groupIndex 3 and lifetime 2, count goes 1, 2, 3
		// and the entity is removed after about 4 seconds.
		trs.count++;
		
		MessageEvent msg = MessageEvent.create(39);
		msg.obj1 = trs;
		stage.getSystem(EventDispatchSystem.class).dispatch(msg);
	}
	
	@Override
	protected void processEntity(Entity e) {
		TrackingComponent trs = TrackingMapper.get(e);
		int c = trs.count;
		if(c < trs.groupIndex) {			
			trs.elapsed += stage.delta;
			
			if(trs.elapsed > trs.lifetime) {
				// Subtracting lifetime keeps the remainder so later steps stay on schedule.
				trs.elapsed -= trs.lifetime;
			
				c++;				
				trs.count = c;
				MessageEvent msg = MessageEvent.create(39);
				msg.obj1 = trs;
				stage.getSystem(EventDispatchSystem.class).dispatch(msg);	
				
				if(trs.count >= trs.groupIndex) {
					e.remove();
				}
			}			
		} else {
			// An entity whose count already meets groupIndex is removed without another message.
			e.remove();
		}
	}

}
