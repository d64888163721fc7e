package app.battle;

import app.ecs.event.PooledEvent;

/**
 * payload event
 * <br/>
 *
 */

public class PayloadEvent extends PooledEvent
{
	/**
	 * bundle timer
	 */
	public long time;
	
	/**
	 * the payload object
	 */
	public Object payload;
	
	/**
	 * the event type
	 */
	public int type;

	@Override
	protected void reset()
	{
		// Clears the fields so a pooled event starts empty.
		time 	= 0;
		type	= 0;
		
		payload = null;	
	}
	
	/** create a new payload event */
	public static PayloadEvent create (int type_) {
		
		// Pooled like the other events; type is the only field set here.
		PayloadEvent event = PooledEvent.obtain (PayloadEvent.class);
		event.type = type_;
		
		return event;
	}
}
