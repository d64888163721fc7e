/*
 * Turns drags of one pointer (index 0) into a queue of world-space points and passes it on.
 * touchDown restarts the queue with the touch point. touchDragged adds points once they are far
 * enough from the last kept one. touchUp empties the queue. After each change, refresh hands the
 * queue to a PathWriter, which fills the path array returned by getPath. Every handler returns
 * false, so later input processors still get the event.
 */
package app.input;

import app.input.path.PathWriter;
import scene.ActorLayer;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class DragHandler extends InputAdapter {

	private int pointer = 0;
	public int firstThreshold = 10;
	public int pointSpacing = 20;
	private ActorLayer stage;
	
	private Vector2 lastPoint = new Vector2();
	private Vector3 scratch = new Vector3();
	private PointQueue<Vector2> points;
	private Array<Vector2> path;
	
	private boolean dragging = false;
	
	private PathUpdater updater = new PathWriter();

	public DragHandler(int capacity, ActorLayer stage) {
		super();
		this.stage = stage;
		points = new PointQueue<Vector2>(capacity, Vector2.class);
		path = new Array<Vector2>(true, capacity, Vector2.class);
		// Runs the updater once, so path reflects the empty queue before any touch arrives.
		refresh();
	}
	
	public Array<Vector2> getPath() {
		return this.path;
	}
	
	public void refresh() {
		updater.update(points, path);
	}

	public boolean isDrawing() {
		return dragging;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (pointer != this.pointer) return false;
		points.clear();
		scratch.set(screenX, screenY, 0);
		// Converts screen coordinates into the stage camera's world space, so both thresholds are
		// in world units.
		stage.getCamera().unproject(scratch);
		lastPoint = new Vector2(scratch.x, scratch.y);
		points.enqueue(lastPoint);
		refresh();
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer != this.pointer) return false;
		dragging = true;
		scratch.set(screenX, screenY, 0);
		stage.getCamera().unproject(scratch);
		Vector2 curPoint = new Vector2(scratch.x, scratch.y);
		float dX = curPoint.x - lastPoint.x, dY = curPoint.y - lastPoint.y;
		float dist = (float) Math.sqrt(dX*dX + dY*dY);
		// Distance is measured from the last kept point, not the previous event. With
		// firstThreshold 10 and pointSpacing 20, a 12-unit move is kept while only the start point
		// is queued. Later, a 12-unit move is dropped until the pointer is 20 units from the last
		// kept point.
		if (dist >= pointSpacing || (points.size <= 1 && dist >= firstThreshold)) {
			points.enqueue(curPoint);
			lastPoint = curPoint;
			refresh();
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		points.clear();
		refresh();
		dragging = false;
		return false;
	}
}
