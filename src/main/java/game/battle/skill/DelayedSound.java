/*
 * After a delay, plays an optional sound effect and posts an optional intensity on the EventBus
 * under code 1021, then removes its own entity.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import app.assets.SoundPlayer2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import di.EventBus;
import di.ServiceLocator;

public class DelayedSound extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public String soundName;
   public float intensity;
   public float delay;
   private float elapsed;

   public DelayedSound() {
      this.actionId = typeId;
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed = 0.0F;
   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed += dt;
      // A null soundName skips the sound and zero intensity skips the post. The entity is removed
      // either way, and a delay of zero or less does all of this on the first tick.
      if (this.elapsed >= this.delay) {
         if (this.soundName != null) {
            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.soundName);
         }

         if (this.intensity != 0.0F) {
            ServiceLocator.instance().getInstance(EventBus.class).post(1021, Float.valueOf(this.intensity));
         }

         e.remove();
      }

   }
}
