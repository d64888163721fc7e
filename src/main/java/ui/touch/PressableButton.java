/*
 * A ScaleButton that shrinks to 90% about its centre while pressed, returns to full size on
 * release, and reports its hit bounds through UiUtils. Both constructors attach the same
 * ClickListener. Transform is switched on only during the press, because scene2d groups apply
 * their scale only when transform is enabled. onTouch returns false for every event.
 */
package ui.touch;

import app.ui.ScaleButton;
import app.util.UiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PressableButton extends ScaleButton implements Touchable2 {
    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds((Actor) this);
    }

    @Override
    public boolean onTouch(InputEvent event, int index) {
        return false ;
    }


    public PressableButton(Drawable up, Drawable down, Drawable checked) {
        super(up, down, checked);

        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {
                // The origin is set from the size at press time, so a button resized after
                // construction still scales about its centre.
                setOrigin(getWidth() / 2, getHeight() / 2);
                setTransform(true);
                setScale(0.9f);
                // Calling super keeps ClickListener's pressed and click tracking working, and its
                // return value decides whether touchUp is delivered.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Scale goes back to 1 before transform is disabled, so the button is drawn at
                // full size once transform is off.
                setScale(1f);
                setTransform(false);
                super.touchUp(event, x, y, pointer, button);
            }

        });
    }

    public PressableButton(Drawable up) {
        super(up);

        // The same press effect as the three-drawable constructor, for a button with only an up
        // drawable.
        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {
                setOrigin(getWidth() / 2, getHeight() / 2);
                setTransform(true);
                setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1f);
                setTransform(false);
                super.touchUp(event, x, y, pointer, button);
            }

        });
    }

}
