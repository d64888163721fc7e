/*
 * A ScaleTextButton implementing Touchable2, with hit bounds from UiUtils.getBounds on itself and
 * an onTouch that returns false. Unlike PressableButton, it adds no press listener of its own.
 */
package ui.touch;

import app.ui.ScaleTextButton;
import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TouchTextButton extends ScaleTextButton implements Touchable2 {
    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds((Actor) this);
    }

    @Override
    public boolean onTouch(InputEvent event, int index) {
        return false;
    }

    public TouchTextButton(String text, TextButton.TextButtonStyle style) {
        super(text, style);

    }

}
