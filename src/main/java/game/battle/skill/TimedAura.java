/*
 * Keeps a slow on every target for lifetime seconds, then removes its entity.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import game.skill.effect.FreezeSkill;

/**
 * Skill: TimedAura
 */
public class TimedAura extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float lifetime;
  public float slowAmount;
  public long slowDuration;
  public EntityArray<Entity> targets;
  public int level;
  public int tickCount;

  private float elapsed;

  public TimedAura() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed = 0;
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;

    // Apply slow to all targets
    int size = targets.size();
    for (int i = 0; i < size; i++) {
      Entity target = targets.get(i);
      // Each tick gives a fresh freeze action to any target lacking the freeze effect. A target
      // whose slow has lapsed is slowed again, and frozen targets are left alone.
      if (!GameUtil.hasPlayerEffect(target, FreezeSkill.freezeTypeId)) {
        Action2 slow = EffectFactory.createFreeze(slowAmount, slowDuration);
        GameUtil.addAction(stage, target, slow);
      }
    }

    // The check is strict and runs after the slow pass, so the removing tick still applies slows.
    if (elapsed > lifetime) {
      entity.remove();
    }
  }
}
