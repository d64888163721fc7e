/*
 * Sends the entity out as a wave from startX to endX and back. For each target it sweeps past, it
 * queues a damage message and an ice explosion sprite. The outbound pass tests an edge hitRange
 * ahead of the entity, and the return pass one hitRange behind. Each pass has its own duration and
 * hit set, so a target can be struck once each way. The entity is removed when the return pass
 * ends.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.OffsetMapper;
import game.skill.GameUtil;
import game.state.RenderState;

public class IceWave extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float duration;
  public float startX, endX;
  public float hitRange;
  public long damage;
  public EntityArray<Entity> targets;

  private float elapsed;
  private int phase; // 1=go, 2=come
  private Array<Entity> hitTargets = new Array<>();

  public IceWave() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    hitTargets.clear();
    elapsed = 0;
    phase = 1;

    RenderState data = GameBindings.shipDefs.get(entity);
    // The skeleton is drawn at double scale, and the non-looping move animation starts on track 0.
    data.animation.getRootBone().setScale(2f);
    data.playAnimation(0, "move", false);
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;
    float progress = elapsed / duration;
    OffsetComponent op = OffsetMapper.get(entity);

    switch (phase) {
      case 1: { // outbound pass
        if (progress < 1f) {
          // pow4In starts the wave slowly and then accelerates: at progress 0.5 it has covered
          // only 0.0625 of the distance.
          float delta = Interpolation.pow4In.apply(progress);
          op.offsetX = startX + (endX - startX) * delta;

          float checkX = op.offsetX + hitRange;
          int size = targets.size();
          for (int i = 0; i < size; i++) {
            Entity target = targets.get(i);
            if (hitTargets.contains(target, true)) continue;
            OffsetComponent op2 = OffsetMapper.get(target);
            // A target counts as swept once the front edge passes its x in the increasing
            // direction. hitTargets stops it being hit again this pass.
            if (checkX > op2.offsetX) {
              // Create ice explosion effect
              EntityFactory.createSpriteEntity(stage, op2.offsetX, op2.offsetY, "ice_explosion");

              GameUtil.playHitSound(damage);

              MessageEvent msg = MessageEvent.create(4);
              msg.set(entity, target, damage, 2);
              stage.getSystem(EventDispatchSystem.class).queue(msg);

              hitTargets.add(target);
            }
          }
        } else {
          op.offsetX = endX;
          // Swap direction
          endX = startX;
          startX = op.offsetX;
          phase = 2;
          elapsed = 0;
          hitTargets.clear();

          RenderState data = GameBindings.shipDefs.get(entity);
          data.flipX = true;
        }
        break;
      }

      case 2: { // wave coming back
        if (progress < 1f) {
          float delta = Interpolation.pow4In.apply(progress);
          op.offsetX = startX + (endX - startX) * delta;

          float checkX = op.offsetX - hitRange;
          int size = targets.size();
          for (int i = 0; i < size; i++) {
            Entity target = targets.get(i);
            if (hitTargets.contains(target, true)) continue;
            OffsetComponent op2 = OffsetMapper.get(target);
            // The return test mirrors the outbound one, using an edge behind the entity and a
            // decreasing comparison.
            if (checkX < op2.offsetX) {
              EntityFactory.createSpriteEntity(stage, op2.offsetX, op2.offsetY, "ice_explosion");

              GameUtil.playHitSound(damage);

              MessageEvent msg = MessageEvent.create(4);
              msg.set(entity, target, damage, 2);
              stage.getSystem(EventDispatchSystem.class).queue(msg);

              hitTargets.add(target);
            }
          }
        } else {
          entity.remove();
        }
        break;
      }
    }
  }
}
