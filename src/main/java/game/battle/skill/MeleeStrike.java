/*
 * Makes an entity attack on an interval. When an alien is inside a fixed rectangle around it, it
 * plays attack2, shows a fire sprite and queues damage for every alien inside. Otherwise, if any
 * aliens exist, it plays attack1 and launches a missile strike at the alien layer. The rectangle
 * is placed once in start, so it stays where the entity was when the action began.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.mappers.OffsetMapper;
import di.ServiceLocator;
import game.skill.GameUtil;

/**
 * Skill: MeleeStrike
 */
public class MeleeStrike extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float interval;
  public long damage;
  public int maxHits;

  private float timer;
  private int hitCount;
  private Rectangle hitArea = new Rectangle();

  public MeleeStrike() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    // Starting the timer at a random value between 0 and 1 brings the first attack forward by up
    // to a second.
    timer = MathUtils.random();
    hitCount = 0;

    // Initialize attack area
    OffsetComponent myPos = OffsetMapper.get(entity);
    hitArea.setSize(180, 1000);
    hitArea.setCenter(myPos.offsetX, myPos.offsetY);
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    timer += dt;
    if (timer <= interval) return;
    // Zeroing drops any overshoot past interval. The finished check comes after the reset, so a
    // finished battle still uses up the timer.
    timer = 0f;
    if (ServiceLocator.current().getInstance(BattleState.class).finished) return;

    // Check if any enemy is in range
    EntityArray<Entity> enemies = GameBindings.alienLayer;
    int size = enemies.size();
    boolean targetFound = false;
    for (int i = 0; i < size; i++) {
      Entity enemy = enemies.get(i);
      OffsetComponent pos = OffsetMapper.get(enemy);
      if (hitArea.contains(pos.offsetX, pos.offsetY)) {
        targetFound = true;
        break;
      }
    }

    if (targetFound) {
      castAreaFire(stage, entity);
    } else if (enemies.size() > 0) {
      // The random pick only requires a live entity before casting; castOnTarget is not given it,
      // and the missile receives the whole alien layer.
      Entity target = GameUtil.pickRandom(enemies);
      if (target != null && target.id != -1) {
        castOnTarget(stage, entity);
      }
    }
  }

  /**
   * Plays attack1 and launches a spell from just below the entity.
   */
  private void castOnTarget(Stage2 stage, Entity entity) {
    // Speed rises as the interval shrinks and is capped at 4: an interval of 1 gives 2.5, and an
    // interval of 0.25 or less gives 4.
    float animSpeed = Math.min(4f, 0.5f / interval + 2f);
    GameUtil.playAnimation(entity, "attack1", false, false, animSpeed);
    OffsetComponent myPos = OffsetMapper.get(entity);

    // Spawn point 50 below the entity's position
    float tx = myPos.offsetX;
    float ty = myPos.offsetY - 50f;
    GameBindings.layerSet.attach(
        UiUtils.wrapEffect(stage, ActionPools.createMissileStrike(tx, ty, GameBindings.alienLayer, damage)), "gp_spell");
  }

  /**
   * Plays attack2 and damages every enemy inside the hit area.
   */
  private void castAreaFire(Stage2 stage, Entity entity) {
    float animSpeed = Math.min(4f, 0.5f / interval + 2f);
    GameUtil.playAnimation(entity, "attack2", false, false, animSpeed);

    OffsetComponent myPos = OffsetMapper.get(entity);
    Entity effect = EntityFactory.createFadingSprite(stage, myPos.offsetX, myPos.offsetY - 20f,
        "fx_park_fire", 167, 340, 66, 0.2f, 0.2f, 0.3f, Interpolation.pow2Out);
    GameBindings.layerSet.attach(effect, "gp_spell");

    // Damage enemies in area
    EntityArray<Entity> enemies = GameBindings.alienLayer;
    EventDispatchSystem eds = stage.getSystem(EventDispatchSystem.class);
    int size = enemies.size();
    for (int i = 0; i < size; i++) {
      Entity enemy = enemies.get(i);
      OffsetComponent pos = OffsetMapper.get(enemy);
      if (hitArea.contains(pos.offsetX, pos.offsetY)) {
        GameUtil.addHitCount(11, damage);
        MessageEvent msg = MessageEvent.create(4);
        msg.set(entity, enemy, damage, 2);
        eds.queue(msg);
      }
    }
  }

  /**
   * Counts each call and returns true from the call after maxHits; with maxHits 3, calls one to
   * three return false and the fourth returns true.
   */
  public boolean isExhausted() {
    hitCount++;
    return hitCount > maxHits;
  }
}
