/*
 * Adds the Touchable2 contract to an EffectActor built from a Spine renderer, skeleton and
 * animation state: hit bounds come from UiUtils.hitBounds, and every touch returns false without
 * acting.
 */
package app.ui.widgets;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.util.UiUtils;
import ui.touch.Touchable2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ClickableActor extends EffectActor implements Touchable2 {
  public ClickableActor(SkeletonRenderer pool, Skeleton skeleton, AnimationState animationData) {
    super(pool, skeleton, animationData);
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
