/*
 * Runs a three-phase fire wall. Flames spread from originX toward endX over 0.4 seconds. The wall
 * then damages targets every half second for duration seconds, and the flames fade over one second
 * before the entity is removed. phase selects the branch in tick, and elapsed restarts at zero on
 * each change. Flames are kept in spawned so the fade can tint them and reset can remove them.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.AnimationComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import game.skill.GameUtil;
import game.state.NoOpState;

/**
 * Skill: FireWall2
 */
public class FireWall2 extends StepAction {
  public static final int typeId = IdGenerator.generate();

  /** Origin and end X positions. */
  public float originX, endX;
  /** Y position of fire. */
  public float y;
  /** Duration for fire to stay. */
  public float duration;
  /** Damage per 0.5 seconds. */
  public long damage;
  public int flameCount;
  public float speed;
  /** Animation variant (0 = fire2, else fire3). */
  public int variant;
  /** Target list to damage. */
  public EntityArray<Entity> targets;

  // Animation names
  public String animationName = "fire3";

  private float elapsed;
  private int phase; // 1=spawning, 2=firing, 3=fading
  private float tickTimer;
  private float nextSpawnX;
  private float currentX;

  private Array<Entity> spawned = new Array<>();

  public FireWall2() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    phase = 1;
    elapsed = 0;
    currentX = originX;
    tickTimer = 0;
    // Zero marks that no flame exists yet; the first spawning tick places one at originX and moves
    // this to originX + 27.5.
    nextSpawnX = 0;

    // variant overrides any animationName set beforehand, so only fire2 or fire3 are used.
    if (variant == 0) {
      animationName = "fire2";
    } else {
      animationName = "fire3";
    }
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;

    switch (phase) {
      case 1: { // spawning flames
        // The spread time is fixed at 0.4 seconds with pow3Out easing, so the front moves fast and
        // slows near endX.
        float p = elapsed / 0.4f;
        float eased = Interpolation.pow3Out.apply(p);
        currentX = originX + (endX - originX) * eased;

        if (p < 1f) {
          // Spawn flames at intervals
          if (nextSpawnX == 0) {
            Entity flame = EntityFactory.createSprite(stage, originX, y, animationName, -1, -1, 17);
            AnimationComponent an = stage.obtain(AnimationComponent.class);
            an.stateTime = MathUtils.random();
            flame.addComponent(stage.obtain(NoOpState.class));
            flame.addComponent(an);
            spawned.add(flame);
            nextSpawnX = originX + 27.5f;
          }

          // Flames are laid 27.5 apart while the front is more than 55 ahead of the next slot.
          // With originX 0 and the front at 200, this places flames at 27.5 through 137.5 and
          // stops with the next slot at 165.
          while (currentX - nextSpawnX > 55f) {
            Entity flame = EntityFactory.createSprite(stage, nextSpawnX, y, animationName, -1, -1, 17);
            AnimationComponent an = stage.obtain(AnimationComponent.class);
            an.stateTime = MathUtils.random();
            flame.addComponent(stage.obtain(NoOpState.class));
            flame.addComponent(an);
            spawned.add(flame);
            nextSpawnX += 27.5f;
          }
        } else {
          // The final tick pins the front at endX, fills any missing slots, and enters the damage
          // phase with elapsed reset.
          currentX = endX;
          // Fill remaining
          while (currentX - nextSpawnX > 55f) {
            Entity flame = EntityFactory.createSprite(stage, nextSpawnX, y, animationName, -1, -1, 17);
            AnimationComponent an = stage.obtain(AnimationComponent.class);
            an.stateTime = MathUtils.random();
            flame.addComponent(stage.obtain(NoOpState.class));
            flame.addComponent(an);
            spawned.add(flame);
            nextSpawnX += 27.5f;
          }
          phase = 2;
          elapsed = 0;
        }
        break;
      }

      case 2: { // damaging
        // When duration has passed, the phase switches without damage this tick; the fade begins
        // on the next tick.
        if (elapsed / duration >= 1f) {
          elapsed = 0;
          phase = 3;
          break;
        }

        tickTimer += dt;
        if (tickTimer >= 0.5f) {
          // Subtracting 0.5 rather than zeroing keeps the leftover time, so pulses stay half a
          // second apart.
          tickTimer -= 0.5f;
          // The burning sound plays only for pulses with more than a second of burning left.
          if (elapsed + 1f < duration) {
            GameUtil.playSound("sfx_fire_burning.mp3");
          }

          EventDispatchSystem eds = stage.getSystem(EventDispatchSystem.class);
          int size = targets.size();
          for (int i = 0; i < size; i++) {
            Entity target = targets.get(i);
            OffsetComponent op = OffsetMapper.get(target);
            if (op.offsetX < originX || op.offsetX > endX) continue;
            // Hit counting is skipped when targets is the very same array as the defender layer,
            // compared by identity.
            if (targets != GameBindings.defenderLayer) {
              GameUtil.addHitCount(1, damage);
            }
            MessageEvent msg = MessageEvent.create(4);
            msg.set(null, target, damage, 1);
            eds.queue(msg);
          }
        }
        break;
      }

      case 3: { // fading
        // The fade lasts one second, with tintA going from 1 to 0 as 1 minus pow2Out. Flames whose
        // id is -1 are skipped.
        float p = elapsed / 1f;
        float alpha = Interpolation.pow2Out.apply(p);

        if (p < 1f) {
          for (int i = 0, sz = spawned.size; i < sz; i++) {
            Entity s = spawned.get(i);
            if (s.id == -1) continue;
            RenderConfigComponent info = RenderConfigMapper.get(s);
            info.tintA = 1f - alpha;
          }
        } else {
          entity.remove();
        }
        break;
      }
    }
  }

  @Override
  public void reset() {
    // Removes every flame this action created and empties the list, so a reused instance starts
    // with none.
    super.reset();
    clearSpawned();
  }

  private void clearSpawned() {
    for (int i = 0, sz = spawned.size; i < sz; i++) {
      spawned.get(i).remove();
    }
    spawned.clear();
  }
}
