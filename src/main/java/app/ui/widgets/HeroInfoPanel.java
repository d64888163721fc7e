/*
 * Shows a pet banner made of an avatar box and a flag-and-name strip, built from skin drawables in
 * the constructor. setPetById looks the pet up in the player profile and shows the avatar for its
 * current level, or hides the avatar image when the pet or its level is missing. A click listener
 * shrinks the whole panel to 90% around its centre while it is pressed and restores it on release.
 * Through Touchable2 the panel reports its bounds as a hit area, but onTouch never consumes a key.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.util.UiUtils;
import di.ServiceLocator;
import ui.touch.Touchable2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class HeroInfoPanel extends Table implements Touchable2 {
    /**
     * Set only by setPetById and returned by getPet; it becomes null when the id is not found in
     * the profile.
     */
    PetTable2.PetInfo pet;
    HeroInfoPanel.AvatarBox avatarBox;
    Label nameLabel;

    public PetTable2.PetInfo getPet() {
        return this.pet;
    }

    public HeroInfoPanel(String name) {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        Drawable bg = skin.newDrawable("hero_info_bg");
        UiUtils.track(bg);
        this.setBackground(bg);
        // The avatar cell is a fixed 90x90 square with 15 padding; the avatar box stores its own
        // image so setPetById can swap the drawable later.
        this.add(this.avatarBox = new HeroInfoPanel.AvatarBox()).center().pad(15.0F).size(90.0F);
        Table infoPanel = new Table();
        Drawable infoBg = skin.newDrawable("hpdmg_bg");
        UiUtils.track(infoBg);
        infoPanel.setBackground(infoBg);
        infoPanel.add(new Image(skin.getDrawable("icon_flag"))).padLeft(20.0F);
        infoPanel.add(this.nameLabel = new Label(name, fonts.getLabelStyle())).width(100.0F);
        // 8 is Align.left
        this.nameLabel.setAlignment(8);
        this.nameLabel.setFontScale(0.8F);
        // The info strip takes all remaining width and height, with uneven padding (top 15, left
        // 5, bottom 15, right 20) separating it from the avatar.
        this.add(infoPanel).expand().fill().pad(15.0F, 5.0F, 15.0F, 20.0F);
        // A Table without transform ignores scale when drawing, so the press effect below would
        // have no visible result without this.
        this.setTransform(true);
        this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The origin is recomputed on every press because the size is only known after
                // layout; scaling about the centre makes the panel shrink in place rather than
                // towards its corner.
                HeroInfoPanel.this.setOrigin(HeroInfoPanel.this.getWidth() / 2.0F, HeroInfoPanel.this.getHeight() / 2.0F);
                HeroInfoPanel.this.setScale(0.9F);
                // Returning ClickListener's own result keeps its press tracking, which is what
                // routes the matching touchUp back here to restore scale 1.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                HeroInfoPanel.this.setScale(1.0F);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        UiUtils.track(this);
    }

    /**
     * The pet field is overwritten even when the lookup fails. In both failure cases only
     * visibility changes, so the previous drawable stays on the hidden image.
     */
    public void setPetById(int id) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        this.pet = profile.pets.getPet(id);
        if (this.pet != null) {
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            PetTable2.PetLevel petLevel = this.pet.getCurrentLevel();
            if (petLevel != null) {
                AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(petLevel.resId);
                this.avatarBox.setAvatarVisible(true);
                this.avatarBox.setDrawable(skin.getDrawable(avatarInfo.avatar));
            } else {
                this.avatarBox.setAvatarVisible(false);
            }
        } else {
            this.avatarBox.setAvatarVisible(false);
        }

    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this);
    }

    /**
     * Always false, so keys routed to this panel through Touchable2 fall through to other
     * handlers.
     */
    @Override
    public boolean onTouch(InputEvent event, int keycode) {
        return false;
    }

    /**
     * Starts with a fixed placeholder avatar drawable at 80x80 inside the box until setDrawable
     * replaces it.
     */
    private class AvatarBox extends Table {
        Image avatarImage;

        public AvatarBox() {
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            Drawable bg = skin.newDrawable("bg_road_avatar_bg");
            UiUtils.track(bg);
            this.setBackground(bg);
            this.add(this.avatarImage = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).center().size(80.0F);
        }

        public void setAvatarVisible(boolean visible) {
            this.avatarImage.setVisible(visible);
        }

        public void setDrawable(Drawable drawable) {
            this.avatarImage.setDrawable(drawable);
        }
    }
}
