/*
 * Turns the queued drag points into the contents of path.
 */
package app.input;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface PathUpdater {

	public void update(Array<Vector2> points, Array<Vector2> path);

}
