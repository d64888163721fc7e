/*
 * A Label implementing Touchable2: hit bounds come from UiUtils.getBounds on the label, and
 * onTouch returns false for every event.
 */
package ui.touch;

import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TouchLabel extends Label implements Touchable2 {

    public TouchLabel(CharSequence text, LabelStyle stl) {
        super(text, stl);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this) ;
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }

}
