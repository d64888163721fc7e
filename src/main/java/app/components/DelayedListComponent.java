/*
 * Wraps a DelayedRemovalArray, which holds back removals made between begin and end until end, so
 * items can be removed while iterating; reset clears it.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.utils.DelayedRemovalArray;

public class DelayedListComponent implements Poolable{
	public DelayedRemovalArray<Object> items = new DelayedRemovalArray<>();
	
	@Override
	public void reset() {
		items.clear();
	}
}
