/*
 * Image whose drawable is an AnimationDrawable that it advances on each act, so the picture
 * animates as the actor updates.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class AnimatedImage extends Image{
	private AnimationDrawable drawable;
	public AnimatedImage(AnimationDrawable Drawable) {
		super(Drawable);
		this.drawable = Drawable;
	}
	
	/**
	 * The drawable's time moves before super.act runs any attached actions.
	 */
	@Override
	public void act(float delta) {
		if(drawable!=null) {
			drawable.advance(delta);
		}
		super.act(delta);
	}
	/**
	 * Anything that is not an AnimationDrawable, apart from null, fails the cast with
	 * ClassCastException.
	 */
	@Override
	public void setDrawable(Drawable Drawable) {
		super.setDrawable(Drawable);
		this.drawable = (AnimationDrawable) Drawable;
	}
	/**
	 * Narrows the return type so callers reach the animation methods without casting.
	 */
	@Override
	public AnimationDrawable getDrawable() {
		return drawable;
	}
	
	public AnimatedImage(AnimationDrawable texture, Scaling scaling) {
		super(texture, scaling);
		drawable = texture;
	}
}
