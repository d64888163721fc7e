package app.ui.widgets;

import b.b.a.b_2;
import b.b.a.n;
import b.b.a.r;
import app.util.UiUtils;
import ui.touch.Touchable2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * EffectActor that can take touches but consumes none, since onTouch always returns false.
 */
public class ClickableActor extends EffectActor implements Touchable2 {
  public ClickableActor(r pool, n skeleton, b_2 animationData) {
    super(pool, skeleton, animationData);
  }

  @Override
  public Rectangle getHitBounds() {
    return UiUtils.hitBounds(this);
  }

  @Override
  public boolean onTouch(InputEvent event, int button) {
    // Returning false lets the event reach other handlers.
    return false;
  }
}
