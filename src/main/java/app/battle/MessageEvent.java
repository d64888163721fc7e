package app.battle;

import ecs.Entity;
import app.ecs.event.PooledEvent;

/**
 * the message event
 *
 */

public class MessageEvent extends PooledEvent
{
	
	/** the event arg 1,2 */
	public Object obj1, obj2;
	
	/** the first long argument */
	public long arg1;
	
	/** the second int argument */
	public int arg2;
	
	/** the third int argument */
	public int arg3;
	
	/** the fourth int argument */
	public int arg4;
	
	/**
	 * the first float argument
	 */
	public float argf1;
	
	/** the message id */
	public int message;
	/**
	 * the second float argument
	 */
	public float argf2;
	
	/**
	 * obtain a message event
	 * @param id,int
	 */
	public static MessageEvent create( int id)
	{
		// Pooled instance; reset clears every field when it goes back to the pool, so only message
		// is set here.
		MessageEvent ma = PooledEvent.obtain( MessageEvent.class );
		ma.message	= id;
		
		return ma;
	}

	/** Same as {@link #create(int)}. */
	public static MessageEvent obtain(int id)
	{
		return create(id);
	}

	
	@Override
	public String toString()
	{	
		return "MessageEvent [arg1=" + arg1 + ", arg2=" + arg2 + ", arg3="
				+ arg3 + ", arg4=" + arg4 + ", message=" + message
				+ ", argf1=" + argf1 + ", obj1=" + obj1 + ", obj2=" + obj2 +"]";
	}

	@Override
	public void reset()
	{
		arg1	= 0;
		// The chained assignment zeroes arg2 to arg4; argf2 is cleared as well, even though
		// toString omits it.
		arg2	= arg3	= arg4	= 0;
		argf1 = argf2 = 0;
		message	= 0;
		obj1	= obj2	= null;
	}

	/**
	 * Leaves arg2, arg3 and the float arguments untouched, so they keep whatever was set earlier
	 * on this instance.
	 */
	public void set(Entity obj1, Entity obj2, long arg1, int arg4) {
		
		this.obj1	= obj1;
		this.obj2	= obj2;
		
		this.arg1	= arg1;
		
		this.arg4	= arg4;
	}
	
	/**
	 * set the arguments including both float arguments
	 */
	public void set (Entity obj1, Entity obj2, long arg1, int arg4,
				float argf1, float argf2)
	{
		set( obj1, obj2, arg1, arg4 );
		
		this.argf1	= argf1;
		this.argf2	= argf2;
	}
	
}
