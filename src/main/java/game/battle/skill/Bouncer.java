/*
 * Throws an entity up with a random velocity, lets it fall and bounce on a floor until it settles,
 * and about a second later pushes a reward action for it. start picks the launch velocity. tick
 * adds gravity, clamps the horizontal offset and turns each floor contact into a smaller bounce.
 * The action only writes the velocity triple and clamps the offset; it never moves the entity
 * itself.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import app.assets.GameBindings;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import app.data.table.SpriteTable;
import com.kusoman.game.core.Components;

public class Bouncer extends StepAction {
   public static final int typeId = IdGenerator.generate();
   public boolean fromRight;
   /**
    * Passed unchanged to ActionPools.createRewardAction once the entity has settled.
    */
   public SpriteTable.SpriteInfo config;
   /**
    * Seconds spent resting on the floor after the last bounce.
    */
   private float elapsed;
   // bounces left before the entity settles on the ground
   private int left = 3;

   public Bouncer() {
      this.actionId = typeId;
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      FloatTriple vel = Components.xMapper.get(e);
      // A fromRight launch is higher and wider (vertical 500 to 1100, horizontal 50 to 450) than
      // the other case (500 to 800, 30 to 80); either way the horizontal speed gets a random sign.
      if (this.fromRight) {
         vel.y = (float)RandomUtil.randomIntRange(500, 1100);
         vel.x = (float)RandomUtil.randomIntRange(50, 450) * (float)(!RandomUtil.randomBoolean() ? -1 : 1);
      } else {
         vel.y = (float)RandomUtil.randomIntRange(500, 800);
         vel.x = (float)RandomUtil.randomIntRange(30, 80) * (float)(!RandomUtil.randomBoolean() ? -1 : 1);
      }

      // Resetting the counters lets a reused instance bounce again from the start.
      this.left = 3;
      this.elapsed = 0.0F;
   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity e, float dt) {
      OffsetComponent rx = Components.rMapper.get(e);
      FloatTriple q = Components.xMapper.get(e);
      float vel = q.y;
      // Gravity of 1500 per second only applies while vertical speed is nonzero, so once the floor
      // sets it to exactly 0 the entity stops falling.
      if (vel != 0.0F) {
         q.y = vel - 1500.0F * dt;
      }

      if (rx.offsetX < 20.0F) {
         rx.offsetX = 20.0F;
      }

      if (rx.offsetX > 1260.0F) {
         rx.offsetX = 1260.0F;
      }

      if (rx.offsetY <= 40.0F) {
         rx.offsetY = 40.0F;
         q.x = 0.0F;
         // Starting from 3, the bounce speeds are 360, then 180, then 0, after which each floor
         // tick feeds the settle timer.
         if (this.left > 0) {
            --this.left;
            q.y = (float)(180 * this.left);
         } else {
            q.y = 0.0F;
            this.elapsed += dt;
            // After settling, about one second must pass before the drop item turns active (its
            // ActionState) and its reward action goes on top of this one.
            if (this.elapsed > 1.0F) {
               GameBindings.B.get(e).active = true;
               Components.uMapper.get(e).push(ActionPools.createRewardAction(this.config));
            }
         }
      }

   }
}
