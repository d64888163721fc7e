/*
 * Flies an entity from a start point to an end point over duration seconds along an accelerating
 * curve. On arrival it spawns an optional effect sprite and sound, damages each target within
 * radius of the landing point and removes itself. All of the arrival work happens in a single
 * tick.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class MoveToTarget extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public float startX;
   public float startY;
   public float endX;
   public float endY;
   public float radius;
   public long damage;
   public float duration;
   public String effectName;
   public String soundName;
   public EntityArray<Entity> targets;
   private float elapsed;

   public MoveToTarget() {
      this.actionId = typeId;
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed = 0.0F;
   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed += dt;
      OffsetComponent renderable = Components.rMapper.get(e);
      // Example: halfway through, prg 0.5 gives pow3In 0.125, so the entity has covered one eighth
      // of the distance. A zero duration makes prg infinite or NaN, and both fail the test below,
      // so the landing happens on the first tick.
      float prg = this.elapsed / this.duration;
      if (prg < 1.0F) {
         float a = Interpolation.pow3In.apply(prg);
         renderable.offsetX = this.startX + (this.endX - this.startX) * a;
         renderable.offsetY = this.startY + (this.endY - this.startY) * a;
      } else {
         renderable.offsetX = this.endX;
         renderable.offsetY = this.endY;
         if (this.effectName != null) {
            EntityFactory.createSpriteEntity(world, this.endX, this.endY, this.effectName);
         }

         if (this.soundName != null) {
            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.soundName);
         }

         EventDispatchSystem eventDispatchSystem = world.getSystem(EventDispatchSystem.class);
         // Squared distances avoid a square root, and the strict test leaves a target exactly at
         // radius untouched. Each target hit also calls GameUtil.onHit.
         float radiusSquared = this.radius * this.radius;
         int length = this.targets.size();

         // damage every target within the radius around the landing point
         for(int i = 0; i < length; ++i) {
            Entity target = this.targets.get(i);
            // renderable is reused for each target. The entity's own landing position was already
            // written above.
            renderable = Components.rMapper.get(target);
            float distanceSquared = Vector2.dst2(renderable.offsetX, renderable.offsetY, this.endX, this.endY);
            if (distanceSquared < radiusSquared) {
               GameUtil.onHit(6, this.damage);
               MessageEvent event = MessageEvent.create(4);
               event.set(e, target, this.damage, 2);
               eventDispatchSystem.queue(event);
            }
         }

         e.remove();
      }

   }
}
