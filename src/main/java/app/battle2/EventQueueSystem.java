package app.battle2;

import app.support.RateLimiter;
import b.a.Aspect;
import b.a.Entity;
import b.a.o.EntityArray;
import b.a.n.IntervalSystem;
import di.ServiceLocator;

public class EventQueueSystem extends IntervalSystem {
	public EventQueueSystem() {
		// This runs every 0.1 s regardless of entities; the empty aspect means the array is not
		// used.
		super(Aspect.d(), .1f);
	}

	@Override
	protected void a(EntityArray<Entity> array) {
		ServiceLocator.a().getInstance(RateLimiter.class)
				.decayCounters();
	}
}
