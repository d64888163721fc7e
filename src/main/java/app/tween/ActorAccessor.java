/*
 * Lets the tween engine read and write an actor's x/y pair (type 1) or scale pair (type 2) through
 * the shared float array. getValues returns 2 slots for these types and -1 for any other;
 * setValues leaves the actor unchanged for other types.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

// tween types: 1 = position, 2 = scale
public class ActorAccessor implements TweenAccessor<Actor> {

	@Override
	public int getValues(Actor a, int tweenType, float[] returnValues) {

		System.out.println("getValue at actor...");
		
		switch (tweenType) {
		case 1:
			returnValues[0] = a.getX();
			returnValues[1] = a.getY();
			return 2;
		case 2:
			returnValues[0] = a.getScaleX();
			returnValues[1] = a.getScaleY();
			return 2;
		}
		
		return -1;
	}

	@Override
	public void setValues(Actor a, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1:
			a.setX(newValues[0]);
			a.setY(newValues[1]);
			break;
		case 2:
			a.setScaleX(newValues[0]);
			a.setScaleY(newValues[1]);
			break;
		}
	}
}
