/*
 * A scene2d Button that also implements Touchable2. Its hit bounds come from UiUtils.getBounds on
 * the button itself, and onTouch returns false for every event. The constructors pass their
 * arguments straight to Button.
 */
package ui.touch;

import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class TouchButton extends Button implements Touchable2 {
    public TouchButton(ButtonStyle style) {
        super(style);
    }

    public TouchButton(Drawable up, Drawable down, Drawable checked) {
        super(up, down, checked);
    }

    public TouchButton(Drawable up) {
        super(up);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds((Actor) this);
    }

    @Override
    public boolean onTouch(InputEvent event, int index) {
        return false;
    }

}
