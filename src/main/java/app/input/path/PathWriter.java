package app.input.path;

import app.input.PathUpdater;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Rebuilds the path as the drag's points in order: the path holds the same points.
 */
public class PathWriter implements PathUpdater {

    @Override
    public void update(Array<Vector2> points, Array<Vector2> path) {
        path.clear();
        // Copies the references, not the vectors, so changing a point later changes the path too.
        path.addAll(points);
    }
}
