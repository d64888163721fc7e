package app.battle;

import ecs.Entity;
import app.ecs.event.PooledEvent;

/**
 * the action event
 * <br/>
 * 
 *
 */

public class ActionEvent extends PooledEvent
{

	/** the event source, target */
	public Entity source, target;
	
	/** the bundle id, or timer */
	public long time;
	
	/**
	 * the impact power, or attack power
	 */
	public float power;
	
	/**
	 * the event id
	 */
	public int type;
	

	
	/**
	 * Clears all fields so a reused event carries no stale source, target or timer.
	 */
	@Override
	protected void reset()
	{
		source	= target	= null;
		time = 0;
		power	= 0f;
		type	= 0;
	}

	/**
	 * obtain an action event
	 * @param id,int
	 */
	public static ActionEvent create( int id)
	{
		// Pooled; the caller fills source, target, time and power after create.
		ActionEvent ae	= PooledEvent.obtain( ActionEvent.class );
		ae.type	= id;
		return ae;
	}

}
