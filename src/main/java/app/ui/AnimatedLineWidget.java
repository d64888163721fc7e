/*
 * Draws an AnimatedImage as a straight strip between two points by sizing, positioning and
 * rotating this container; setLine has to be called again whenever the ends move.
 */
package app.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

public class AnimatedLineWidget extends Container<AnimatedImage>{
	AnimatedImage bar;

	Vector2 tmpVector = new Vector2();
	Vector2 start = new Vector2();
	Vector2 end = new Vector2();

	float thickness;

	public AnimatedLineWidget(AnimationDrawable drawable, float thickness) {
		this.bar = new AnimatedImage(drawable);
		this.thickness = thickness;
		// Transform is on so the container's rotation applies when the bar is drawn; fill
		// stretches the bar to the container's size.
		setTransform(true);
		setActor(bar);
		fill();
	}

	public void setLine (float x1, float y1, float x2, float y2) {
		start.set(x1, y1);
		end.set(x2, y2);

		float length = Vector2.dst(x1, y1, x2, y2);
		// The angle is in degrees, counterclockwise from the x axis; for example (0,0) to (3,4)
		// gives length 5 and about 53.13 degrees.
		float angle = tmpVector.set(x2, y2).sub(x1, y1).angle();

		setSize(length, thickness);

		// Center thickness around the line
		setPosition(x1, y1 - thickness / 2f);
		// With thickness 2 the position's y is -1 and the origin is (0,1), so the strip turns
		// about the middle of its starting edge.
		setOrigin(0, thickness / 2f); // rotate around line start center
		setRotation(angle);
	}

}
