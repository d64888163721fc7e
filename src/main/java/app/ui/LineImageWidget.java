/*
 * Draws an Image as a rotated strip between two points, with a settable tint; setLine derives
 * size, position, origin and rotation from the two end points.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class LineImageWidget extends Container<Image> {
	Image image;

	Vector2 tmpVector = new Vector2();
	Vector2 start = new Vector2();
	Vector2 end = new Vector2();

	float thickness;

	public LineImageWidget(Drawable drawable, float thickness) {
		this.image = new Image(drawable);
		this.thickness = thickness;
		// Transform is on so the container's rotation applies to the image; fill makes the image
		// take the container's full size.
		setTransform(true);
		setActor(image);
		fill();
	}

	public void setLine (float x1, float y1, float x2, float y2) {
		start.set(x1, y1);
		end.set(x2, y2);

		float length = Vector2.dst(x1, y1, x2, y2);
		// Degrees counterclockwise from the x axis; for example (0,0) to (0,10) gives length 10
		// and an angle of 90.
		float angle = tmpVector.set(x2, y2).sub(x1, y1).angle();

		setSize(length, thickness);

		// Center thickness around the line
		setPosition(x1, y1 - thickness / 2f);
		// With thickness 4 the position is (0,-2) and the origin (0,2), the middle of the starting
		// edge, so the strip stays centered on the line as it turns.
		setOrigin(0, thickness / 2f); // rotate around line start center
		setRotation(angle);
	}
	
	/**
	 * Returns the stored vector itself; changing it does not move the widget, and the next setLine
	 * overwrites it.
	 */
	public Vector2 getStart() {
		return start;
	}
	public void setImageColor(Color color) {
		image.setColor(color);
	}
	
}
