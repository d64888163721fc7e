/*
 * Draws a framed panel with a white title on a decorated strip that straddles the panel's top
 * edge. The constructor stores the text, then builds the background, the label style and a
 * 20-pixel spacer row. The label is added as a free actor, not a table cell, so layout() sizes and
 * places it by hand after the table's own pass.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.util.UiUtils;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class AltTitleBanner extends Table {
  Label titleLabel;
  String text;

  public AltTitleBanner(String text) {
    this.text = text;
    buildLayout();
  }

  private void buildLayout() {
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    Drawable bg = skin.newDrawable("frame_bg5");
    UiUtils.setupDrawable(bg);
    setBackground(bg);

    Label.LabelStyle labelStyle = new Label.LabelStyle(fontAssets.getMainFont(), Color.WHITE);
    labelStyle.background = skin.newDrawable("title_deco_bg2");
    labelStyle.background.setTopHeight(5);
    labelStyle.background.setBottomHeight(5);
    titleLabel = new Label(text, labelStyle);

    titleLabel.setFontScale(0.8f);
    titleLabel.setAlignment(Align.center);

    addActor(titleLabel);

    add().height(20);
    row();
  }

  @Override
  public void layout() {
    super.layout();
    float textWidth = titleLabel.getPrefWidth();

    // With width 400 and a 120-wide title, 280 exceeds 100, so the label gets min(320, 300) = 300
    // and sits at x = 50; its bottom lands half its height plus 3 below the top edge.
    if (getWidth() - textWidth > 100) {
      titleLabel.setSize(Math.min(getWidth() - 80, 300), titleLabel.getPrefHeight());
    } else {
      titleLabel.setSize(textWidth, titleLabel.getPrefHeight());
    }
    titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, getHeight() - titleLabel.getHeight() / 2 - 3);
  }
}
