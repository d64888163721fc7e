/*
 * Moves an entity along a jump arc and lands it with a damage event. start records the entity's
 * offset and marks its HeroState invincible. tick places the entity on a straight horizontal path
 * with a sine-shaped lift. On landing it restores the start height, lifts invincibility, completes
 * the action and announces the hit.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.mappers.OffsetMapper;
import di.EventBus;
import di.ServiceLocator;
import game.state.HeroState;

public class ArcLeap extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float duration;
  public float targetX;
  public float arcHeight;
  public long damage;

  private float elapsed;
  private float startX, startY;

  public ArcLeap() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    HeroState data = GameBindings.fxDefs.get(entity);
    OffsetComponent op = OffsetMapper.get(entity);
    startX = op.offsetX;
    startY = op.offsetY;
    elapsed = 0;
    data.invincible = true;
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;
    // Progress runs from 0 to 1 over duration; at 0.5 the entity is halfway to targetX and at
    // startY plus the full arcHeight, since sin(π/2) is 1.
    float progress = elapsed / duration;
    OffsetComponent op = OffsetMapper.get(entity);

    if (progress < 1f) {
      float x = startX + (targetX - startX) * progress;
      float y = startY + arcHeight * MathUtils.sin(progress * MathUtils.PI);
      op.offsetX = x;
      op.offsetY = y;
    } else {
      // Snapping to the exact end point discards any overshoot from progress passing 1 on the last
      // frame.
      op.offsetX = targetX;
      op.offsetY = startY;

      HeroState data = GameBindings.fxDefs.get(entity);
      data.invincible = false;

      complete(stage, ds, entity, dt);

      // The damage message is dispatched at once, not queued, and only after complete has run.
      MessageEvent msg = MessageEvent.create(4);
      msg.set(null, entity, damage, 1);
      stage.getSystem(EventDispatchSystem.class).dispatch(msg);
      ServiceLocator.current().getInstance(EventBus.class).send(1021, null);
    }
  }
}
