/*
 * Calls RateLimiter.decayCounters from a, on an IntervalSystem built with an empty Family.d() and
 * an interval of 0.1, so no entity data is read.
 */
package app.battle2;

import app.support.RateLimiter;
import ecs.Family;
import ecs.Entity;
import ecs.utils.EntityArray;
import ecs.systems.IntervalSystem;
import di.ServiceLocator;

public class EventQueueSystem extends IntervalSystem {
	public EventQueueSystem() {
		super(Family.d(), .1f);
	}

	@Override
	protected void a(EntityArray<Entity> array) {
		ServiceLocator.a().getInstance(RateLimiter.class)
				.decayCounters();
	}
}
