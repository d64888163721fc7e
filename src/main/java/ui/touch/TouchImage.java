/*
 * An Image implementing Touchable2. Hit bounds are taken from UiUtils.getBounds on the image,
 * onTouch returns false for every event, and the three constructors forward to Image.
 */
package ui.touch;

import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class TouchImage extends Image implements Touchable2 {

    public TouchImage() {
        super();
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this) ;
    }

    public TouchImage(Drawable drawable) {
        super(drawable);
    }

    public TouchImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    @Override
    public boolean onTouch(InputEvent event, int index) {
        return false;
    }
}
