/*
 * Draws a frame_bg4 panel with a white title on a title_deco_bg1 strip centered over its top edge.
 * buildLayout adds the label as a free actor, outside any table cell, plus a 20-pixel spacer row.
 * layout() then sizes and places the label after the table pass.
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

public class TitleBanner extends Table {
  Label titleLabel;
  String text;

  public TitleBanner(String text) {
    this.text = text;
    buildLayout();
  }

  private void buildLayout() {
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    Drawable bg = skin.newDrawable("frame_bg4");
    UiUtils.setupDrawable(bg);
    setBackground(bg);

    Label.LabelStyle labelStyle = new Label.LabelStyle(fontAssets.getMainFont(), Color.WHITE);
    labelStyle.background = skin.newDrawable("title_deco_bg1");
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

    // With width 200 and a 150-wide title, 50 is not over 100, so the label keeps 150 and sits at
    // x = 25. Its bottom is half its height plus 3 below the top edge.
    if (getWidth() - textWidth > 100) {
      titleLabel.setSize(Math.min(getWidth() - 80, 300), titleLabel.getPrefHeight());
    } else {
      titleLabel.setSize(textWidth, titleLabel.getPrefHeight());
    }
    titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2, getHeight() - titleLabel.getHeight() / 2 - 3);
  }
}
