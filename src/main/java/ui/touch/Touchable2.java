/*
 * Contract shared by the touch widgets: onTouch takes an event and an index and returns a boolean,
 * and getHitBounds returns the widget's rectangle for touch tests.
 */
package ui.touch;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public interface Touchable2 {
    public boolean onTouch(InputEvent event, int index);
    public Rectangle getHitBounds() ;
}
