/*
 * Shows a full-screen loading indicator: a 70% opaque black mask covers the screen, and a centered
 * stack draws a background with an image spinning once per second. An invisible layer of the same
 * size sits over the stack; when it receives Escape or Back it stops the event and asks the
 * OverlayManager to hide the dialog.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.OverlayManager;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;

public class LoadingOverlay extends Group implements TouchMarker {
    private OverlayManager owner;

    public LoadingOverlay(OverlayManager owner) {
        this.owner = owner;
        // The overlay takes the screen size first so that the fill-parent mask and the centering
        // sums below work against the full screen.
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        Image maskImage = new Image(assets.getBlackTexture());
        maskImage.getColor().a = 0.7f;
        maskImage.setFillParent(true);
        addActor(maskImage);

        Stack group = new Stack();

        Image loadingBg = new Image(skin.getDrawable("pic_loading_bg"));
        group.add(loadingBg);

        Image loadingImage = new Image(skin.getDrawable("pic_loading"));
        // pack sizes the image to its drawable first; without it the width and height are zero and
        // the rotation pivot would land on the corner.
        loadingImage.pack();
        loadingImage.setOrigin(loadingImage.getWidth() / 2, loadingImage.getHeight() / 2);
        group.add(loadingImage);

        // Turns one full revolution clockwise each second, forever; in scene2d negative degrees
        // turn clockwise.
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360, 1.0f)));

        // pack gives the Stack the size of its largest child, so the centering on the next line
        // has real dimensions to work with.
        group.pack();

        group.setPosition((getWidth() - group.getWidth()) / 2, (getHeight() - group.getHeight()) / 2);
        addActor(group);

        // escape or back key closes the overlay
        TouchImage touchLayer = new TouchImage() {
            @Override
            public boolean onTouch(InputEvent event, int parameter) {
                if (parameter == Keys.ESCAPE || parameter == Keys.BACK) {
                    // Stopping the event keeps it from reaching further listeners once the overlay
                    // is being hidden; other values fall through to TouchImage's own handling.
                    event.stop();
                    owner.hideDialog();
                    return true;
                }
                return super.onTouch(event, parameter);
            }
        };
        touchLayer.setSize(group.getWidth(), group.getHeight());
        touchLayer.setPosition((getWidth() - touchLayer.getWidth()) / 2, (getHeight() - touchLayer.getHeight()) / 2);
        // Disabled touchability makes scene2d hit tests skip this layer even though it is added
        // last and sits on top.
        touchLayer.setTouchable(Touchable.disabled);
        addActor(touchLayer);
    }
}
