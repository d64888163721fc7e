/*
 * Shows an avatar image in an 80-pixel backgrounded container, placed in a 90-pixel cell with 15
 * padding on a framed table. The class also supplies hit bounds and a touch handler through
 * Touchable2.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.ui.ShaderImage;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class AvatarFrame extends Table implements Touchable2 {
  Container<ShaderImage> avatarContainer;

  public AvatarFrame() {
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    Drawable bg = skin.getDrawable("oppp");
    UiUtils.setupDrawable(bg);
    setBackground(bg);
    avatarContainer = new Container<>(new ShaderImage(skin.getDrawable("avatar_nana"), Scaling.fit))
        .size(80).center();
    Drawable bg2 = skin.newDrawable("bg_road_avatar_bg");
    UiUtils.setupDrawable(bg2);
    avatarContainer.setBackground(bg2);
    add(avatarContainer).size(90).pad(15);

    GameUtil.registerActor(this);
  }

  /**
   * Passing true turns the image's shader off and passing false turns it on, so the shader marks
   * the inactive state.
   */
  public void setAvatarActive(boolean active) {
    avatarContainer.getActor().setShaderEnabled(!active);
  }

  @Override
  public Rectangle getHitBounds() {
    return UiUtils.hitBounds(this);
  }

  @Override
  public boolean onTouch(InputEvent event, int button) {
    return false;
  }
}
