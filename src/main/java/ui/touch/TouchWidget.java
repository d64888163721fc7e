/*
 * A ShaderImage implementing Touchable2, built from a single drawable. Hit bounds come from
 * UiUtils.getBounds on itself, and onTouch returns false for every event.
 */
package ui.touch;

import app.ui.ShaderImage;
import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class TouchWidget extends ShaderImage implements Touchable2 {


    public TouchWidget(Drawable drawable) {
        super(drawable);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this);
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }
}
