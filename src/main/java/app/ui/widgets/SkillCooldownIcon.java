/*
 * Shows a skill icon. For skills whose castType is not 1, a cover image and an mm:ss timer overlay
 * the icon while the battle counter for the skill's id is positive. setItem sets the icon and
 * overlay and reads the counter once, and act() re-reads it every 0.2 seconds. A touch with button
 * 20 while the battle is active opens the pause dialog.
 */
package app.ui.widgets;

import app.artifact.BattleState;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.data.table.SkillTable;
import app.util.SecureInt;
import app.util.UiUtils;
import di.ServiceLocator;
import ui.touch.Touchable2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

public class SkillCooldownIcon extends WidgetGroup implements Touchable2 {
  private Image icon;
  private Label timerLabel;
  private SkillTable.SkillEntry cooldownItem;
  private Image coverImage;
  private float elapsed;

  public SkillCooldownIcon() {
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    icon = new Image();
    icon.setFillParent(true);
    coverImage = new Image(skin.getDrawable("orb_skill_cover"));
    coverImage.setFillParent(true);
    coverImage.setVisible(false);
    timerLabel = new Label("", fontAssets.getSysLabelStyle());
    timerLabel.setSize(80, 30);
    timerLabel.setFontScale(0.8f);
    timerLabel.setAlignment(Align.center);
    icon.pack();
    addActor(icon);
    addActor(coverImage);
    addActor(timerLabel);

    UiUtils.setupGroup(this);
  }

  /**
   * The preferred size is a fixed 90 by 90, whatever the icon's drawable.
   */
  @Override
  public float getPrefHeight() {
    return 90;
  }

  @Override
  public float getPrefWidth() {
    return 90;
  }

  /**
   * Counters are looked up in BattleState by skill id; with no counter the overlay keeps its
   * current state. A value of 125 gives m = 2 and s = 5, shown as "02:05", and zero or below hides
   * both the cover and the timer.
   */
  private void updateCooldown() {
    if (cooldownItem == null || cooldownItem.castType == 1) {
      return;
    }
    BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
    SecureInt counter = battleState.counters.get(cooldownItem.id);
    if (counter == null) {
      return;
    }
    int value = counter.getValue();
    if (value > 0) {
      int m = value / 60;
      int s = value % 60;
      timerLabel.setText(String.format("%02d:%02d", m, s));
      coverImage.setVisible(true);
      timerLabel.setVisible(true);
    } else {
      timerLabel.setVisible(false);
      coverImage.setVisible(false);
    }
  }

  public void setItem(SkillTable.SkillEntry item) {
    this.cooldownItem = item;
    // A null item is stored and the method returns early, leaving the icon and overlay as they
    // were; updateCooldown then does nothing.
    if (item == null) {
      return;
    }
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    icon.setDrawable(skin.getDrawable(item.icon));
    if (cooldownItem.castType != 1) {
      coverImage.setVisible(true);
      timerLabel.setVisible(true);
      updateCooldown();
    } else {
      coverImage.setVisible(false);
      timerLabel.setVisible(false);
    }
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    elapsed += delta;
    // elapsed resets to 0 instead of subtracting, so updates run at most once per frame and at
    // least 0.2 s apart.
    if (elapsed > 0.2f) {
      elapsed = 0;
      updateCooldown();
    }
  }

  @Override
  public Rectangle getHitBounds() {
    return UiUtils.hitBounds(this);
  }

  public SkillTable.SkillEntry getItem() {
    return cooldownItem;
  }

  @Override
  public void layout() {
    // Only the timer is placed, centered in the group; the icon and cover are set to fill their
    // parent.
    float w = getWidth();
    float h = getHeight();
    timerLabel.setPosition((w - timerLabel.getWidth()) / 2, (h - timerLabel.getHeight()) / 2);
  }

  @Override
  public boolean onTouch(InputEvent event, int button) {
    if (button == 20) {
      // Returns true only when it opens the pause dialog; any other button, or an inactive battle,
      // returns false.
      if (ServiceLocator.get().getInstance(BattleState.class).active) {
        ServiceLocator.get().getInstance(GameScreen.class).owner.getMainScreen().getController().pauseWithDialog(true);
        return true;
      }
    }
    return false;
  }
}
