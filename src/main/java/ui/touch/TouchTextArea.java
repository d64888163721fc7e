/*
 * A TextArea implementing Touchable2: hit bounds come from UiUtils.getBounds on the area, and
 * onTouch returns false for every event.
 */
package ui.touch;

import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;

public class TouchTextArea extends TextArea implements Touchable2 {

    public TouchTextArea(String text, TextFieldStyle style) {
        super(text, style);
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
