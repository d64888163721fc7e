/*
 * Holds an index, a count and two untyped object slots; reset zeroes the numbers and nulls both
 * slots.
 */
package app.components;

import app.ecs.Poolable;

public class PairComponent implements Poolable{
	public int index;
	public int count;
	public Object payload;
    public Object secondary;

    @Override
    public void reset(){
    	index = 0;
    	count = 0;
        payload = null;
        secondary = null;
    }
}
