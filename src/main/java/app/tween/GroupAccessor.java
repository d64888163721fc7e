/*
 * Lets the tween engine read and write a group's alpha or rotation as one float and its position
 * or scale as two. getValues returns the number of slots filled, or -1 for an unknown type.
 * SwapTransition fades through type 4.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Group;

// tween types: 1 = position, 2 = scale, 3 = rotation, 4 = alpha
public class GroupAccessor implements TweenAccessor<Group> {

	@Override
	public int getValues(Group target, int tweenType, float[] returnValues) {
		switch(tweenType) {
		case 4:
			returnValues[0] = target.getColor().a;
			return 1;
		case 3:
			returnValues[0] = target.getRotation();
			return 1;
		case 1:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case 2:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		}
		return -1;
	}

	@Override
	public void setValues(Group target, int tweenType, float[] newValues) {
		switch(tweenType) {
		case 4:
			// Setting alpha replaces the whole colour, so any tint on the group is reset to white.
			target.setColor(1,1,1,newValues[0]);
			break;
		case 3:
			target.setRotation(newValues[0]);
			break;
		case 1:
			target.setX(newValues[0]);
			target.setY(newValues[1]);
			break;
		case 2:
			target.setScaleX(newValues[0]);
			target.setScaleY(newValues[1]);
			break;
		}
	}
}
