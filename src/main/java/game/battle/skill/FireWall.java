/*
 * Lays a wall of animated flames across three lanes between startX and endX. It damages targets
 * inside that span every half second and fades the flames over the final second before removing
 * its own entity. start spawns the flames and keeps them in spawnedFlames, and tick does the
 * damage and the fade. Both reset and start call clearFlames, so flames left from an earlier use
 * are removed before new ones are spawned.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.battle.MessageEvent;
import app.components.AnimationComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class FireWall extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public long damage;
   public float startX;
   public float endX;
   public float lifetime;
   /**
    * Also damages the entity in GameState.cardSlot1 when its x lies in the span.
    */
   public boolean hitPlayer;
   /**
    * Entities checked on each damage pulse. The list is compared by identity with
    * GameBindings.alienLayer to decide whether hits are also recorded through
    * GameUtil.recordAlienHit.
    */
   public EntityArray<Entity> targets;
   private Array<Entity> spawnedFlames = new Array<>();
   private float elapsed;
   private float tickTimer;

   public FireWall() {
      this.actionId = typeId;
   }

   private void clearFlames() {
      int length = this.spawnedFlames.size;

      for(int i = 0; i < length; ++i) {
         this.spawnedFlames.get(i).remove();
      }

      this.spawnedFlames.clear();
   }

   @Override
   public void reset() {
      super.reset();
      this.clearFlames();
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.clearFlames();
      this.elapsed = 0.0F;
      this.tickTimer = 0.0F;
      float topY = GameUtil.getLaneY(1);
      float centerY = GameUtil.getLaneY(2);
      float bottomY = GameUtil.getLaneY(3);

      // one flame per lane at every step between startX and endX
      for(float x = this.startX; x < this.endX; x += 27.5F) {
         Entity top = EntityFactory.createSprite(world, x, topY, "fire2", -1, -1, 17);
         AnimationComponent stateComp = world.createComponent(AnimationComponent.class);
         stateComp.stateTime = MathUtils.random();
         top.add(stateComp);
         Entity center = EntityFactory.createSprite(world, x, centerY, "fire2", -1, -1, 17);
         stateComp = world.createComponent(AnimationComponent.class);
         stateComp.stateTime = MathUtils.random();
         center.add(stateComp);
         Entity bottom = EntityFactory.createSprite(world, x, bottomY, "fire2", -1, -1, 17);
         stateComp = world.createComponent(AnimationComponent.class);
         stateComp.stateTime = MathUtils.random();
         bottom.add(stateComp);
         this.spawnedFlames.add(top);
         this.spawnedFlames.add(center);
         this.spawnedFlames.add(bottom);
      }

   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      this.elapsed += dt;
      this.tickTimer += dt;
      // Subtracting 0.5 instead of zeroing keeps the leftover time, so pulses stay on a
      // half-second rhythm even when frame times are uneven. Only x is tested, strictly between
      // startX and endX, so targets in every lane can be hit.
      if (this.tickTimer > 0.5F) {
         this.tickTimer -= 0.5F;
         EventDispatchSystem eventDispatchSystem = world.getSystem(EventDispatchSystem.class);
         int length = this.targets.size();

         for(int i = 0; i < length; ++i) {
            Entity target = this.targets.get(i);
            float x = Components.rMapper.get(target).offsetX;
            if (x > this.startX && x < this.endX) {
               if (this.targets == GameBindings.alienLayer) {
                  GameUtil.recordAlienHit(this.damage);
               }

               MessageEvent event = MessageEvent.create(4);
               event.set(null, target, this.damage, 1);
               eventDispatchSystem.queue(event);
            }
         }

         if (this.hitPlayer && GameState.cardSlot1 != null) {
            Entity ship = GameState.cardSlot1;
            float x = Components.rMapper.get(ship).offsetX;
            if (x > this.startX && x < this.endX) {
               MessageEvent event = MessageEvent.create(4);
               event.set(null, ship, this.damage, 1);
               eventDispatchSystem.queue(event);
            }
         }
      }

      if (this.elapsed + 1.0F > this.lifetime) {
         // fade the flames out during the last second
         float prg = (this.elapsed + 1.0F - this.lifetime) / 1.0F;
         float a = Interpolation.pow2Out.apply(prg);
         if (prg < 1.0F) {
            int length = this.spawnedFlames.size;

            for(int i = 0; i < length; ++i) {
               Entity spawned = this.spawnedFlames.get(i);
               RenderConfigComponent render = Components.sMapper.get(spawned);
               render.tintA = 1.0F - a;
            }
         } else {
            // Only the controlling entity is removed here. The flame entities are removed by
            // clearFlames, which reset and start call.
            e.remove();
         }
      }

   }
}
