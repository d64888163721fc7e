/*
 * A TextField implementing Touchable2: hit bounds come from UiUtils.getBounds on the field, and
 * onTouch returns false for every event.
 */
package ui.touch;

import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

public class TouchTextField extends TextField implements Touchable2 {
    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }

    public TouchTextField(String text, TextFieldStyle style) {
        super(text, style);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this) ;
    }

}
