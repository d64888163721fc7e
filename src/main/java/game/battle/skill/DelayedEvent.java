/*
 * Waits delay seconds, then completes itself and queues a message event on the
 * EventDispatchSystem. The event has effectType as its type, the entity as obj1, data as obj2 and
 * value as arg1.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import app.battle.MessageEvent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;

public class DelayedEvent extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public int effectType;
   public long value;
   public Object data;
   public float delay;
   private float elapsed;

   public DelayedEvent() {
      this.actionId = typeId;
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed = 0.0F;
   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed += dt;
      // A delay of zero or less fires on the first tick. complete runs before the event is built
      // and queued.
      if (this.elapsed >= this.delay) {
         this.complete(world, sys, e, dt);
         MessageEvent event = MessageEvent.create(this.effectType);
         event.obj1 = e;
         event.obj2 = this.data;
         event.arg1 = this.value;
         world.getSystem(EventDispatchSystem.class).queue(event);
      }

   }
}
