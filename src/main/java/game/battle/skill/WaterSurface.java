/*
 * For duration seconds, keeps every defender invincible, blocks its MarchSystem action, shows a
 * wind decoration on it and queues a damage event for each defender once per second. Afterwards it
 * undoes those changes and completes. start marks the caster invincible and spawns a water effect
 * on it, and the end of tick clears that invincibility again. The wind sprite is looked up in the
 * constructor, so PlayerProfile must be available from the ServiceLocator before an instance is
 * created.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.data.sprite.SpriteAtlas;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.battle.MessageEvent;
import di.ServiceLocator;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class WaterSurface extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public long damage;
   public float duration;
   /**
    * Seconds since start; the effect ends once this reaches duration.
    */
   private float timer;
   /**
    * Time toward the next damage pulse; it keeps its remainder after each pulse.
    */
   private float tickTimer;
   private SpriteAtlas.Sprite2 windSprite;

   public WaterSurface() {
      this.actionId = typeId;
      PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
      this.windSprite = profile.decorators.findFrame("wind");
   }

   /**
    * Calls GameUtil.removeWind on each current defender. It runs both when the effect ends and on
    * reset.
    */
   private void applyWindToAll() {
      EntityArray<Entity> entities = GameBindings.defenderLayer;
      int length = entities.size();

      for(int i = 0; i < length; ++i) {
         GameUtil.removeWind(entities.get(i));
      }

   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.timer += dt;
      this.tickTimer += dt;
      EntityArray<Entity> entities = GameBindings.defenderLayer;
      if (this.timer < this.duration) {
         // damage is dealt once per second
         boolean trigger = false;
         // Example: with 0.4-second frames the timer reads 0.4, 0.8 and 1.2, then fires and keeps
         // 0.2. The first pulse needs a full second, so a duration under one second deals no
         // damage.
         if (this.tickTimer >= 1.0F) {
            trigger = true;
            --this.tickTimer;
         }

         EventDispatchSystem eventDispatchSystem = world.getSystem(EventDispatchSystem.class);
         int length = entities.size();

         for(int i = 0; i < length; ++i) {
            Entity defender = entities.get(i);
            GameBindings.fxDefs.get(defender).invincible = true;
            MarchSystem skillComp = (MarchSystem) Components.uMapper.get(defender).find(MarchSystem.typeId);
            if (skillComp != null) {
               skillComp.setBlocked(true);
            }

            // Wind is added only when missing, at a y offset of minus half the defender's shipDefs
            // height.
            if (!GameUtil.hasWindEffect(defender, this.windSprite)) {
               GameUtil.applyWindEffect(world, defender, this.windSprite, 0.0F, -GameBindings.shipDefs.get(defender).height / 2.0F, -1, -1);
            }

            if (trigger) {
               MessageEvent event = MessageEvent.create(4);
               event.set(e, defender, this.damage, 1);
               eventDispatchSystem.queue(event);
            }
         }
      } else {
         // Restoration walks the current layer, so a defender that joined during the effect is
         // also cleared.
         int length = entities.size();

         for(int i = 0; i < length; ++i) {
            Entity defender = entities.get(i);
            MarchSystem skillComp = (MarchSystem) Components.uMapper.get(defender).find(MarchSystem.typeId);
            if (skillComp != null) {
               skillComp.setBlocked(false);
            }

            GameBindings.fxDefs.get(defender).invincible = false;
         }

         this.applyWindToAll();
         GameBindings.fxDefs.get(e).invincible = false;
         this.complete(world, sys, e, dt);
      }

   }

   @Override
   public void reset() {
      super.reset();
      // Removes wind decorations from the current defenders when the action is reset.
      this.applyWindToAll();
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.timer = 0.0F;
      this.tickTimer = 0.0F;
      GameBindings.fxDefs.get(e).invincible = true;
      GameUtil.spawnEffect(e, "water_bound", false, false, 1.0F);
   }
}
