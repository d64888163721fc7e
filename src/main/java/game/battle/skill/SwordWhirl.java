/*
 * Spins an entity for duration seconds, damaging everything near it at a fixed interval. start
 * resets four timers and finds the MarchSystem on the node stack. It also starts the looping
 * rotate animation and the blade storm effect and raises the HeroState scale. tick steps that
 * MarchSystem, flips the sprite, plays wind sounds and runs radius checks on the defender layer
 * and the cardSlot1 entity until complete is called. onComplete sets the scale back to 0 and turns
 * the blade storm off.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.effect.BladeStormEffect;
import game.skill.effect.EffectFactory;
import game.state.HeroState;
import game.state.RenderState;

/**
 * Skill: SwordWhirl
 */
public class SwordWhirl extends StepAction {
  public static final int typeId = IdGenerator.generate();

  public float duration;
  public float interval;
  public float radius;
  public long damage;

  private float elapsed;
  private float hitTimer;
  private float flipTimer;
  private float shoutTimer;
  private MarchSystem spinner;
  private RenderState sprite;

  public SwordWhirl() {
    actionId = typeId;
  }

  @Override
  protected void start(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed = 0;
    hitTimer = 0;
    flipTimer = 0;
    shoutTimer = 0;
    spinner = (MarchSystem) NodeStackMapper.get(entity).find(MarchSystem.typeId);
    sprite = GameBindings.shipDefs.get(entity);

    GameUtil.playAnimation(entity, "rotate", true, false, 1f);
    // Both the track end and the HeroState scale are derived from duration; onComplete puts the
    // scale back to 0.
    sprite.getTrack(1).setTrackEnd(duration + 0.1f);

    HeroState renderInfo = GameBindings.fxDefs.get(entity);
    renderInfo.setScale(duration + 10f);

    // Visual effect
    Action2 eff = EffectFactory.createBladeStorm(567, 437, Color.YELLOW);
    GameUtil.addAction(stage, entity, eff);

    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_gold_wick_shout.mp3");
  }

  @Override
  public void tick(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    elapsed += dt;
    hitTimer += dt;
    flipTimer += dt;
    shoutTimer += dt;

    // Wind sound during spinning
    if (shoutTimer >= 0.5f && duration - elapsed > 0.5f) {
      shoutTimer -= 0.5f;
      ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_sword_whirl_wind.mp3");
    }

    // The MarchSystem is stepped here with the same dt, so it advances only while this action
    // ticks.
    spinner.update(stage, ds, entity, dt);

    // Flip sprite every 0.1s
    if (flipTimer > 0.1f) {
      flipTimer -= 0.1f;
      sprite.flipX = !sprite.flipX;
    }

    // AOE hit check
    if (hitTimer >= interval) {
      // Subtracting interval keeps the leftover: with interval 0.3 and a 0.35 tick, one hit fires
      // and 0.05 carries over. At most one hit fires per tick.
      hitTimer -= interval;
      EntityArray<Entity> enemies = GameBindings.defenderLayer;
      OffsetComponent myPos = OffsetMapper.get(entity);
      EventDispatchSystem eds = stage.getSystem(EventDispatchSystem.class);
      float radSq = radius * radius;

      int size = enemies.size();
      for (int i = 0; i < size; i++) {
        Entity target = enemies.get(i);
        OffsetComponent targetPos = OffsetMapper.get(target);
        float distSq = Vector2.dst2(myPos.offsetX, myPos.offsetY, targetPos.offsetX, targetPos.offsetY);
        // Squared distances avoid a square root, and the boundary is excluded: with radius 100, a
        // target 60 across and 80 down sits at exactly 10000 and is missed.
        if (distSq < radSq) {
          MessageEvent msg = MessageEvent.create(4);
          msg.set(entity, target, damage, 1);
          eds.queue(msg);
        }
      }

      // Also check the entity in cardSlot1
      Entity orb = GameState.cardSlot1;
      if (orb != null && orb.id != -1) {
        OffsetComponent orbPos = OffsetMapper.get(orb);
        float distSq = Vector2.dst2(myPos.offsetX, myPos.offsetY, orbPos.offsetX, orbPos.offsetY);
        if (distSq < radSq) {
          MessageEvent msg = MessageEvent.create(4);
          msg.set(entity, orb, damage, 1);
          eds.queue(msg);
        }
      }
    }

    if (elapsed >= duration) {
      complete(stage, ds, entity, dt);
    }
  }

  @Override
  public void onComplete(Stage2 stage, DepthSortSystem ds, Entity entity, float dt) {
    super.onComplete(stage, ds, entity, dt);
    HeroState renderInfo = GameBindings.fxDefs.get(entity);
    renderInfo.setScale(0);
    BladeStormEffect eff = (BladeStormEffect) GameUtil.findEffect(entity, BladeStormEffect.effectType);
    if (eff != null) eff.setActive(false);
  }
}
