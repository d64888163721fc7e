/*
 * A pooled step action that moves its owner entity from a start point to an end point over
 * duration seconds, easing with pow2In. On arrival it plays an optional sprite and sound, applies
 * one of three mode-specific hits to targets, and removes the owner. start must run before tick,
 * because it places the owner at the start point and zeroes the elapsed clock that tick advances.
 */
package game.battle.skill;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.components.OffsetComponent;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.util.UiUtils;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

public class AreaSkill extends StepAction {
   // 1 = area effect at the end point, 2 = effect on targets within radius, 3 = spell on targets around the owner
   public int mode;
   public String effectName;
   public String soundName;
   public float radius;
   public float duration;
   public EntityArray<Entity> targets;
   public long ownerId;
   public float startX;
   public float startY;
   public float endX;
   public float endY;
   public static final int TYPE_ID = IdGenerator.generate();
   /**
    * Seconds since start; tick divides this by duration to get the travel fraction.
    */
   private float elapsed;

   public AreaSkill() {
      this.actionId = TYPE_ID;
   }

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      OffsetComponent _rmapper = (OffsetComponent)Components.rMapper.get(owner);
      _rmapper.offsetX = this.startX;
      _rmapper.offsetY = this.startY;
      this.elapsed = 0.0F;
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      float alpha;
      this.elapsed += delta;
      // For example, elapsed 0.5 and duration 2 give 0.25, which pow2In squares to 0.0625, so the
      // owner has covered one sixteenth of the path. A duration of zero gives infinity or NaN, and
      // neither passes the check below, so the first tick goes straight to the arrival branch.
      alpha = this.elapsed / this.duration;
      OffsetComponent _rmapper = (OffsetComponent)Components.rMapper.get(owner);
      if (alpha < 1.0F) {
         alpha = Interpolation.pow2In.apply(alpha);
         _rmapper.offsetX = this.startX + (this.endX - this.startX) * alpha;
         _rmapper.offsetY = this.startY + (this.endY - this.startY) * alpha;
      } else {
         // The sprite is skipped while GameState.effectsDisabled is set, but sound and damage still apply.
         if (this.effectName != null && !GameState.effectsDisabled) {
            EntityFactory.createSpriteEntity(stage, this.endX, this.endY, this.effectName);
         }

         if (this.soundName != null) {
            (ServiceLocator.instance().getInstance(SoundPlayer2.class)).playSfx(this.soundName);
         }

         switch(this.mode) {
         case 1:
            GameUtil.applyAreaEffect(stage, this.endX, this.endY, this.radius, this.ownerId, this.targets, 1);
            break;
         case 2:
            // The squared radius lets the distance check use dst2 and skip a square root; a target
            // exactly at the radius is left out by the strict comparison.
            float radius2 = this.radius * this.radius;
            int n = this.targets.size();

            Entity target;
            OffsetComponent t;
            for(int i = 0; i < n; ++i) {
               target = (Entity)this.targets.get(i);
               t = (OffsetComponent)Components.rMapper.get(target);
               if (Vector2.dst2(this.endX, this.endY, t.offsetX, t.offsetY) < radius2) {
                  // Each target inside the circle gets its own freeze action, created with 1.5 and
                  // ownerId.
                  GameUtil.applyAction(stage, target, EffectFactory.createFreeze(1.5F, this.ownerId));
               }
            }
            break;
         case 3:
            // The spell range is centred on the end point.
            float x = this.endX;
            float splashRange = 4.0F;
            GameBindings.layerSet.show(UiUtils.filterTargets(stage, ActionPools.createFireWall(x - 140.0F, x + 140.0F, splashRange, this.ownerId, this.targets, true)), "gp_spell");
         }

         // Removes the travelling entity once its arrival effects have been applied.
         owner.remove();
      }

   }
}
