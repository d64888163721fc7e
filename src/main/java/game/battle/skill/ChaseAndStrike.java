/*
 * Each tick walks its owner left at a speed taken from its HeroState and stops it at x = 300. It
 * keeps the first target of its group at least half the owner's width plus 30 further left. Once
 * parked, it attacks whenever its cooldown timer runs out. Idle is played whenever the owner did
 * not move this tick.
 */
package game.battle.skill;

import com.badlogic.gdx.utils.Array;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.components.OffsetComponent;
import app.assets.GameBindings;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import app.skeleton.AnimationData;
import game.state.HeroState;
import game.state.RenderState;
import game.skill.GameUtil;
import com.kusoman.game.core.Components;

public class ChaseAndStrike extends StepAction {
   public float attackCooldown;
   /**
    * Seconds accumulated while parked at x = 300; reset on start and after each cooldown expiry.
    */
   private float attackTimer;
   public static final int TYPE_ID = IdGenerator.generate();

   public ChaseAndStrike() {
      this.actionId = TYPE_ID;
   }

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.attackTimer = 0.0F;
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      HeroState h = (HeroState)GameBindings.fxDefs.get(owner);
      OffsetComponent t = (OffsetComponent)Components.rMapper.get(owner);
      RenderState r = (RenderState)GameBindings.shipDefs.get(owner);
      float speed = Math.max(0.0F, h.delay + h.tempRange);
      if (h.invincible) {
         speed = 0.0F;
      }

      float prevOffsetX = t.offsetX;
      // Clamped at 300: at offsetX 310, speed 50 and delta 0.5 the step would reach 285, so the
      // owner stops at 300 instead.
      t.offsetX = Math.max(300.0F, prevOffsetX - speed * delta);
      float targetX = t.offsetX - r.width / 2.0F - 30.0F;
      Entity e = GameUtil.findGroupTarget(owner, h.group);
      if (e != null) {
         OffsetComponent et = (OffsetComponent)Components.rMapper.get(e);
         // This only pushes the target left, never pulls it right.
         et.offsetX = Math.min(et.offsetX, targetX);
      }

      if (prevOffsetX == t.offsetX) {
         AnimationData.TrackEntry track = r.getTrack(0);
         if (track == null || !"idle".equals(track.getAnimation().getName())) {
            r.playAnimation(0, "idle", true);
         }
      }

      // The exact comparison works because the clamp assigns exactly 300.
      if (t.offsetX == 300.0F) {
         this.attackTimer += delta;
         if (this.attackTimer >= this.attackCooldown) {
            this.attackTimer = 0.0F;
            h.target = GameUtil.findGroupTarget(owner, h.group);
            if (h.target != null) {
               String name;
               // The crit chance is base attack plus tempCrit; otherwise an attack animation is
               // drawn at random from the list.
               if (RandomUtil.randomBooleanChance(h.getBaseAttack() + h.tempCrit)) {
                  name = h.criAnimation;
               } else {
                  Array<String> animations = h.animations;
                  name = (String)animations.get(RandomUtil.randomInt(animations.size - 1));
               }

               GameUtil.playAttackAnimation(owner, name, false, true, 2.0F);
               h.nextSkill();
            }
         }
      }

   }
}
