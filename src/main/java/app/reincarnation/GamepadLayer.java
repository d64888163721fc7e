/*
 * Shows a full-screen gamepad picture as an overlay layer. The image fills the group, and the
 * group is sized to the screen after the image is added. ESCAPE or BACK key events on the image
 * call hideFlash on the owning OverlayManager and stop the event. Every other key is passed to
 * TouchImage's own handling.
 */
package app.reincarnation;

import app.assets.OverlayManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;

public class GamepadLayer extends WidgetGroup implements TouchMarker {
    Image gamepadImage;
    OverlayManager screen;

    public GamepadLayer(OverlayManager screen) {
        this.screen = screen;
        buildGamepad();
        setSize(ScreenSize.width, ScreenSize.height);
    }

    private void buildGamepad() {
        // A new Texture is loaded from the internal file each time a layer is built. Scaling.fill
        // stretches it to cover the layer.
        gamepadImage = new TouchImage(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("textures/gamepad.png")))), Scaling.fill) {
            @Override
            public boolean onTouch(InputEvent event, int keyCode) {
                if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
                    screen.hideFlash();
                    // Stopping the event keeps the key from reaching other listeners once the
                    // overlay is dismissed.
                    event.stop();
                    return true;
                }
                return super.onTouch(event, keyCode);
            }
        };
        gamepadImage.setFillParent(true);
        addActor(gamepadImage);
    }
}
