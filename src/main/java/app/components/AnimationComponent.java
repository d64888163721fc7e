/*
 * Holds a libGDX animation with its elapsed time and gives out the frame for that time; reset
 * clears the animation and sets speed back to 1.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AnimationComponent implements Poolable{
	public Animation<TextureRegion> animation;
	public boolean playing;
	public float speed = 1f;
	
    public float stateTime;

    /**
     * Returns the key frame at stateTime, following the animation's own play mode, or null when no
     * animation is set.
     */
    public TextureRegion getCurrentRegion() {
    	if(animation!=null) {
    		return animation.getKeyFrame(stateTime);
    	}
    	return null;
    }

	@Override
	public void reset() {
		stateTime = 0;
		speed = 1f;
		playing = false;
		animation = null;
	}
}
