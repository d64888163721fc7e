/*
 * Drives a blade that slides horizontally at a signed speed and can bounce back once. start caches
 * the position and render config and fetches the lane's candidates. tick moves the blade and hits
 * each overlapping candidate at most once per pass. When the blade leaves the screen, tick either
 * reverses it from the edge it left or removes the entity.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import game.skill.GameUtil;
import game.state.RenderState;

/**
 * Skill: BouncingBlade
 */
public class BouncingBlade extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float speed;
  public long damage;
  public int lane;
  public int knockback;
  /**
   * Allows one bounce; it is cleared on the first exit, so the next exit removes the entity.
   */
  public boolean pendingBounce;

  private OffsetComponent position;
  private RenderConfigComponent bodyInfo;
  private EntityArray<Entity> candidates;
  private Array<Entity> hitTargets = new Array<>();

  public BouncingBlade() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    position = OffsetMapper.get(entity);
    bodyInfo = RenderConfigMapper.get(entity);
    candidates = GameUtil.getTargetListByType(lane);
    hitTargets.clear();
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    position.offsetX += speed * dt;
    float width = bodyInfo.width;

    // Check collisions - each target is hit at most once per pass
    if (candidates != null) {
      EventDispatchSystem eds = stage.getSystem(EventDispatchSystem.class);
      int size = candidates.size();
      for (int i = 0; i < size; i++) {
        Entity candidate = candidates.get(i);
        RenderState render = GameBindings.shipDefs.get(candidate);
        OffsetComponent targetOp = OffsetMapper.get(candidate);

        // Overlap is centre distance minus both half-widths: with centres 100 and 150, a target 60
        // wide and a blade 40 wide, 50 - 30 - 20 is 0, which counts as a hit.
        float dx = Math.abs(position.offsetX - targetOp.offsetX) - render.width / 2f - bodyInfo.width / 2;
        if (dx <= 0f && !hitTargets.contains(candidate, true)) {
          hitTargets.add(candidate);
          // Knockback follows the blade's travel direction through the sign of speed.
          GameUtil.knockBack(stage, candidate, knockback * Math.signum(speed), 0.1f);
          GameUtil.spawnHitEffect(stage, candidate);
          MessageEvent msg = MessageEvent.create(4);
          msg.set(entity, candidate, damage, 2);
          eds.queue(msg);
        }
      }
    }

    if (position.offsetX + width < 0 || position.offsetX - width > ScreenSize.width) {
      if (pendingBounce) {
        // The exit side picks the restart edge, just off the left or right of the screen. Clearing
        // hitTargets lets the return pass strike every target again.
        if (position.offsetX < ScreenSize.width) {
          position.offsetX = -(bodyInfo.width / 2);
        } else {
          position.offsetX = ScreenSize.width + (bodyInfo.width / 2);
        }
        pendingBounce = false;
        speed = -speed;
        hitTargets.clear();
        bodyInfo.loop = !bodyInfo.loop;
      } else {
        entity.remove();
      }
    }
  }
}
