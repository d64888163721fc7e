/*
 * A badge made of a backdrop image and a half-width image that spins above its middle. At
 * construction the badge registers itself with UiUtils for touch handling and with GameUtil. Each
 * act call then turns the spinner.
 */
package app.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

import app.util.UiUtils;
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class SpinningBadge extends WidgetGroup implements Touchable2 {
    Image spinner;
    Image backdrop;

    public SpinningBadge(Drawable spinner, Drawable backdrop) {
        super();
        this.spinner = new Image(spinner, Scaling.fit);
        this.backdrop = new Image(backdrop, Scaling.fit);

        addActor(this.spinner);
        // scene2d draws children in the order they were added, so the backdrop is drawn over the
        // spinner.
        addActor(this.backdrop);

        UiUtils.registerTouchable(this);

        GameUtil.trackBadge(this);
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        // Turns the spinner 180 degrees per second, clockwise, scaled by frame time.
        spinner.setRotation(spinner.getRotation() - dt * 180f);
    }

    @Override
    public float getPrefHeight() {
        return Math.max(spinner.getPrefHeight(), backdrop.getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return Math.max(spinner.getPrefWidth(), backdrop.getPrefWidth());
    }

    @Override
    public void layout() {
        float w = getWidth(), h = getHeight();
        float s = w * 0.5f;
        backdrop.setBounds(0, 0, w, h);
        // The spinner is a square half the badge's width, centred horizontally, with its bottom at
        // 30% of the height. For example, w=100 and h=80 gives s=50 at (25, 24).
        spinner.setBounds((w-s) * 0.5f, h * 0.3f, s, s);
        // Puts the pivot at the spinner's centre so it turns in place.
        spinner.setOrigin(s / 2f, s / 2f);
        setOrigin(w / 2f, w / 2f);
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        // Returns false for every touch.
        return false;
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this);
    }
}
