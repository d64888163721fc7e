/*
 * Runs a translucent shooter for duration seconds that fires every tickInterval while there is
 * something to shoot. start hides the animation and applies profile colours. tick keeps it hidden
 * for 0.4 seconds, then shows it at half alpha. It fires a slot-aligned bullet in chained mode, or
 * otherwise an aimed bullet with a crit roll. It flickers over the last five seconds and removes
 * the entity once duration is exceeded.
 */
package game.battle.skill;

import app.artifact.ArtifactStateResolver;
import app.artifact.HeroStateResolver;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.mappers.OffsetMapper;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.RenderState;

/**
 * Skill: TimedBeam
 * <p>
 * Fires shots at a fixed interval over its duration. First 0.4s: hidden.
 * Last 5s before end: flicker.
 */
public class TimedBeam extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float duration;
  public float tickInterval;
  public int spellId;
  public int slot;
  public long damage;

  public boolean chained;
  public EntityArray<Entity> nearbyTargets;

  private float elapsed;
  private float tickTimer;

  public TimedBeam() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed = 0;
    tickTimer = 0;
    RenderState data = GameBindings.shipDefs.get(entity);
    data.animation.getColor().a = 0;

    PlayerProfile ps = ServiceLocator.current().getInstance(PlayerProfile.class);
    GameUtil.applyColors(data.animation, ps.playerData.isCourageWandVisible(), ps.playerData.isCourageActive());
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;
    tickTimer += dt;

    // tickTimer keeps counting while hidden, so with a tickInterval of 0.4 or less a shot is due
    // on the first visible tick.
    if (elapsed < 0.4f) return;

    RenderState data = GameBindings.shipDefs.get(entity);
    data.animation.getColor().a = 0.5f;

    if (tickTimer >= tickInterval) {
      tickTimer -= tickInterval;

      // Firing needs nearby targets, or chained mode with an entity in cardSlot1; otherwise the
      // interval passes without a shot.
      if (nearbyTargets.size() > 0 || (chained && GameState.cardSlot1 != null)) {
        OffsetComponent myPos = OffsetMapper.get(entity);
        Array<String> animList = GameConfig2.attackAnimNames;
        String animName = animList.get(RandomUtil.randomInt(animList.size - 1));
        GameUtil.playAnimation(entity, animName, false, false, 2f);

        if (chained) {
          PlayerProfile ps = ServiceLocator.current().getInstance(PlayerProfile.class);
          EntityFactory.createBulletEntity(stage,
              myPos.offsetX - 40f,
              GameUtil.getSlotY(slot) + 30f,
              ps.bullets.getInfo(spellId), damage, slot, false);
        } else {
          HeroStateResolver hs = ServiceLocator.current().getInstance(HeroStateResolver.class);
          ArtifactStateResolver as = ServiceLocator.current().getInstance(ArtifactStateResolver.class);

          boolean crit = false;
          long dmg;
          // Crit chance is 0.01 plus hero and artifact bonuses. A crit multiplies damage by 2 plus
          // both crit damage bonuses: damage 100 with bonuses of 0.25 and 0.25 becomes 250 before
          // rounding.
          if (RandomUtil.randomBooleanChance(hs.criChanceAdded + 0.01f + as.heroCriChanceAdded)) {
            crit = true;
            dmg = GameUtil.roundDamage(damage * (hs.criDmgAdded + 2f + as.heroCriDmgAdded));
          } else {
            dmg = GameUtil.roundDamage(damage);
          }

          EntityFactory.createAimedBullet(stage, myPos.offsetX + 40f, myPos.offsetY - 20f,
              spellId, dmg, nearbyTargets, slot, crit, false);
        }
      }
    }

    // Flicker near end
    if (5f + elapsed > duration) {
      // This replaces the half alpha set above with 0.5 times 1 minus |sin(2π · remaining)|. Alpha
      // is 0.5 at whole and half seconds remaining and 0 a quarter second between them.
      float remainingTime = duration - elapsed;
      float x = remainingTime * MathUtils.PI2;
      float y = Math.abs(MathUtils.sin(x));
      data.animation.getColor().a = Math.max(0f, 1f - y) * 0.5f;
    }

    if (elapsed > duration) {
      entity.remove();
    }
  }
}
