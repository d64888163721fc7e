/*
 * Scene2d drawable that draws an animation's frame for an accumulated time, optionally mirrored
 * horizontally; callers move time forward with advance and restart it with resetTime.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimationDrawable extends BaseDrawable{
	private float stateTime = 0f;
	private TextureRegion region;
    public com.badlogic.gdx.graphics.g2d.Animation<? extends TextureRegion> animation;

    /**
     * Minimum size comes from the frame at time 0, so anim must be non-null and have at least one
     * frame.
     */
    public AnimationDrawable(com.badlogic.gdx.graphics.g2d.Animation<? extends TextureRegion> anim) {
        animation = anim;
        setMinWidth(animation.getKeyFrame(0f).getRegionWidth());
        setMinHeight(animation.getKeyFrame(0f).getRegionHeight());
    }

    public void advance(float delta) {
        stateTime += delta;
    }
    public void resetTime() {
        stateTime = 0;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
		// Flipped drawing copies the key frame into a private region before flipping it, leaving
		// the frame held by the animation untouched.
		if(flipped) {
			region.setRegion(animation.getKeyFrame(stateTime));
			region.flip(true, false);
			batch.draw(region, x, y, width, height);
		}else {
			batch.draw(animation.getKeyFrame(stateTime), x, y, width, height);
		}
    }

    private boolean flipped;
	public void setFlipped(boolean b) {
		flipped = b;
		// The region is created only when flipping is first turned on, and draw reads it only
		// while flipped.
		if(b && region==null) {
			region = new TextureRegion();
		}
	}

	/**
	 * Replacing the animation keeps stateTime and the minimum size taken from the animation given
	 * to the constructor.
	 */
	public void setAnimation(Animation anim) {
		animation = anim;
	}
	public Animation getAnimation() {
		return animation;
	}


}
