/*
 * Builds a label in the main font, colored f98f05, whose style is created in the super call and
 * then edited through getStyle. It gets a label_talk_bg bubble padded 15 on each side, 10 on top
 * and 30 below.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TalkLabel extends Label {
  public TalkLabel(CharSequence text) {
    super(text, new LabelStyle(ServiceLocator.get().getInstance(FontAssets.class).getMainFont(), Color.valueOf("f98f05")));
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    LabelStyle labelStyle = getStyle();
    labelStyle.background = fontAssets.getSkin().newDrawable("label_talk_bg");
    labelStyle.background.setBottomHeight(30);
    labelStyle.background.setTopHeight(10);
    labelStyle.background.setLeftWidth(15);
    labelStyle.background.setRightWidth(15);
  }
}
