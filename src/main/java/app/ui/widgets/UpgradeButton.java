/*
 * A two-row button with a gold title above a coin icon and an amount, drawn over a background
 * chosen from six skin drawables. The constructor gets the skin from the FontAssets service and
 * null-checks every background lookup. It enables transform so that the press-shrink listener can
 * scale the button, and registers the button for touch handling. setDisabled recolors the title
 * and picks a background from the disabled and selected flags. setSelected only stores its flag,
 * so a new selection shows only on the next setDisabled call.
 */
package app.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.assets.FontAssets;
import app.util.UiUtils;
import di.ServiceLocator;
import ui.touch.Touchable2;

public class UpgradeButton extends Table implements Touchable2 {
    /**
     * The title color used whenever the button is not disabled.
     */
    static final Color GOLD = Color.valueOf("fbd93c");

    /**
     * Only read by setDisabled when it chooses a background.
     */
    boolean selected;
    boolean disabled;

    Drawable upBackground;
    Drawable grayBackground;
    Drawable redBackground;
    Drawable greenBackground;
    Drawable purpleBackground;
    Drawable yellowBackground;

    Label titleLabel;
    Image coinIcon;
    Label coinLabel;

    public UpgradeButton() {
        FontAssets fontAssets = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        upBackground = skin.newDrawable("btn_lv_up");
        // Each background lookup is checked, so a missing skin entry fails here rather than at
        // draw time.
        UiUtils.checkNotNull(upBackground);
        grayBackground = skin.newDrawable("btn_bg_gray");
        UiUtils.checkNotNull(grayBackground);
        redBackground = skin.newDrawable("btn_bg_red");
        UiUtils.checkNotNull(redBackground);
        greenBackground = skin.newDrawable("btn_bg_green");
        UiUtils.checkNotNull(greenBackground);
        purpleBackground = skin.newDrawable("btn_bg_purple");
        UiUtils.checkNotNull(purpleBackground);
        yellowBackground = skin.newDrawable("btn_bg_yellow");
        UiUtils.checkNotNull(yellowBackground);

        setBackground(upBackground);
        // The title has a fixed width of 160 and is centred, so long titles must fit or be scaled
        // with setTitleScale.
        add(titleLabel = new Label("level up", fontAssets.getLabelStyle())).width(160f).center().expand().padTop(8f);
        titleLabel.setColor(GOLD);
        titleLabel.setAlignment(Align.center);
        row();

        Table coinTable = new Table();
        // The coin icon is a 24-pixel square with an 8-pixel gap before the amount.
        coinTable.add(coinIcon = new Image(skin.getDrawable("coin"), Scaling.fit)).padRight(8f).size(24f);
        coinTable.add(coinLabel = new Label("100000", fontAssets.getLabelStyle()));
        coinLabel.setFontScale(0.9f);
        add(coinTable).expand().center().padBottom(8f);


        // Scale only changes how a Table is drawn when transform is on, so the press effect needs
        // this.
        setTransform(true);
        UiUtils.registerTouchable(this);
        // Shrinks the button around its center while pressed, unless disabled.
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A disabled button consumes the touch without scaling. It also skips
                // ClickListener's press tracking, so no click is reported.
                if (disabled) return true;
                // The origin is recomputed on every press, so the shrink stays centred even after
                // a resize.
                setOrigin(getWidth() / 2f, getHeight() / 2f);
                setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Runs even for disabled presses, so the scale always returns to 1.
                setScale(1f);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCoinText(String coinText) {
        this.coinLabel.setText(coinText);
    }

    public void resetBackground() {
        setBackground(upBackground);
    }
    public void setGrayBackground() {
        setBackground(grayBackground);
    }
    public void setGreenBackground() {
        setBackground(greenBackground);
    }
    public void setPurpleBackground() {
        setBackground(purpleBackground);
    }
    public void setRedBackground() {
        setBackground(redBackground);
    }
    public void setYellowBackground() {
        setBackground(yellowBackground);
    }


    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        titleLabel.getColor().set(disabled ? Color.WHITE: GOLD);
        // The disabled state wins and gives gray, otherwise selected gives red, otherwise the
        // default level-up background is used.
        setBackground(disabled? grayBackground : selected ? redBackground : upBackground);
    }

    public void setIcon(Drawable icon) {
        // Replaces only the image drawable in front of the amount label.
        this.coinIcon.setDrawable(icon);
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

    public void setTitle(String title) {
        this.titleLabel.setText(title);
    }

    public void setTitleColor(Color color) {
        this.titleLabel.setColor(color);
    }

    public void setTitleScale(float scale) {
        this.titleLabel.setFontScale(scale);
    }
}
