package app.battle;

import app.core.looper.MessageSink;
import ecs.Stage2;
import app.ecs.event.PooledEvent;
import app.game.system.EventDispatchSystem;

/**
 * the base class for all stage system
 * <br/>
 *
 * @param <T> the handled event type
 */

public abstract class BaseSystem<T extends PooledEvent>
implements
	MessageSink<T>
{
	
	/** the stage */
	protected Stage2 world;

	/**
	 * The stage must arrive here before any deliver call, because world stays null until then.
	 */
	@Override
	public void onMessage(Stage2 world2)
	{
		this.world		= world2;
	}

	/**
	 * get the entity dispatch system
	 */
	public EventDispatchSystem getComponents() {
		// Looked up on every call rather than cached.
		return world.getSystem(EventDispatchSystem.class);
	}
	
}
