/*
 * Spawns a seal sprite at a fixed centre. Every tick for lifetime seconds, it adds shieldGain to
 * comboTimer of each target whose position lies in a width by height box around that centre.
 * During the last second it shrinks the seal's vertical scale, then removes its owner. The seal is
 * looked up by its unique id in GameBindings.soundSet and is removed again on start or reset.
 */
package game.battle.skill;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.components.OffsetComponent;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.util.UiUtils;
import game.state.HeroState;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

public class ShieldSeal extends StepAction {
   public float lifetime;
   public float width;
   public float height;
   public EntityArray<Entity> targets;
   public float shieldGain;
   public float centerX;
   public float centerY;
   private float elapsed;
   /**
    * Unique id of the spawned seal; releaseSeal removes the seal only if the lookup still finds a
    * live entity.
    */
   private long sealId = -1L;

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.releaseSeal();
      this.elapsed = 0.0F;
      Entity seal = EntityFactory.createEffectEntity(stage, this.centerX, this.centerY, "fx_seal_shield", (int)this.width, (int)this.height, 34);
      Components.sMapper.get(seal).scaleY = 0.7F;
      this.sealId = seal.uniqueId;
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.elapsed += delta;
      // The pooled rectangle is returned right after the scan, so it must not be kept past this
      // tick.
      Rectangle rect = (Rectangle)Pools.obtain(Rectangle.class);
      rect.width = this.width;
      rect.height = this.height;
      rect.setCenter(this.centerX, this.centerY);
      int n = this.targets.size();

      for(int i = 0; i < n; ++i) {
         Entity target = (Entity)this.targets.get(i);
         OffsetComponent offset = (OffsetComponent)Components.rMapper.get(target);
         if (rect.contains(offset.offsetX, offset.offsetY)) {
            HeroState item = (HeroState)GameBindings.fxDefs.get(target);
            item.comboTimer += this.shieldGain;
         }
      }

      Pools.free(rect);
      // fade the seal out during the last second
      if (this.elapsed + 1.0F > this.lifetime) {
         // Scale tracks the remaining time: with lifetime 5 and elapsed 4.6 the seal is drawn at
         // 0.4 of its height.
         float remaining = Math.max(0.0F, this.lifetime - this.elapsed);
         Entity seal = (Entity)GameBindings.soundSet.get(this.sealId);
         if (UiUtils.isAlive(seal)) {
            Components.sMapper.get(seal).scaleY = remaining;
         }
      }

      if (this.elapsed > this.lifetime) {
         owner.remove();
      }

   }

   @Override
   public void reset() {
      super.reset();
      this.releaseSeal();
   }

   private void releaseSeal() {
      Entity seal = (Entity)GameBindings.soundSet.get(this.sealId);
      if (UiUtils.isAlive(seal)) {
         seal.remove();
         this.sealId = -2L;
      }

   }
}
