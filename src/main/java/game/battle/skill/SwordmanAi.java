/*
 * Runs a swordsman's per-tick AI. start caches the owner's HeroState, OffsetComponent and
 * RenderState, rebuilds an ordered list of four behaviours and attaches each one to the owner.
 * Each tick, unless the owner is inactive or invincible, the nearest enemy becomes the target and
 * the behaviours are updated in order until one reports that it handled the update. Movement then
 * walks the owner toward the target, or right when there is none, capped at limitX, while
 * switching between move or run and idle animations. The flag methods forward to the SkillBehavior
 * held in flags.
 */
package game.battle.skill;

import com.badlogic.gdx.utils.Array;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.components.OffsetComponent;
import app.assets.GameBindings;
import app.artifact.BattleState;
import app.game.state.GameSession;
import app.data.table.TowerConfigs.TowerLevel;
import di.ServiceLocator;
import game.ai.behavior.Behavior;
import game.ai.behavior.FocusBehavior;
import game.ai.behavior.AssaultBehavior;
import game.ai.behavior.SkillBehavior;
import game.ai.behavior.SeekNearestEnemyBehavior;
import game.skill.GameUtil;
import game.skill.SwordsmanSkills;
import game.state.HeroState;
import game.state.RenderState;
import ecs.Entity;
import ecs.Stage2;
import app.skeleton.AnimationData;
import com.kusoman.game.core.Components;

public class SwordmanAi extends StepAction {
   public TowerLevel moveController;
   /**
    * Cached in start; tick and updateMovement dereference these three fields, so neither may run
    * before start.
    */
   private HeroState stats;
   private OffsetComponent transform;
   private RenderState animator;
   public float limitX;
   public static final int TYPE_ID = IdGenerator.generate();
   private boolean movementDisabled;
   private boolean inactive;
   /**
    * The behaviour instances are fields reused across runs; this list only holds them in update
    * order and is emptied by disposeBehaviours.
    */
   private Array<Behavior> pendingBehaviours = new Array();
   private FocusBehavior guardBehaviour = new FocusBehavior();
   private AssaultBehavior chaseBehaviour = new AssaultBehavior();
   private SkillBehavior flags = new SkillBehavior();
   private SeekNearestEnemyBehavior detectBehaviour = new SeekNearestEnemyBehavior();

   public SwordmanAi() {
      this.actionId = TYPE_ID;
   }

   /**
    * Calls dispose on every listed behaviour, then empties the list; used before rebuilding the
    * list and on reset.
    */
   private void disposeBehaviours() {
      if (this.pendingBehaviours != null) {
         int i = 0;

         for(int n = this.pendingBehaviours.size; i < n; ++i) {
            Behavior item = (Behavior)this.pendingBehaviours.get(i);
            item.dispose();
         }

         this.pendingBehaviours.clear();
      }

   }

   private void initBehaviours() {
      this.disposeBehaviours();
      GameSession session = ServiceLocator.instance().getInstance(GameSession.class);
      BattleState state = ServiceLocator.instance().getInstance(BattleState.class);
      // The guard runs only when session flag 32 is set and count1 equals 4.
      this.guardBehaviour.setDisabled(!session.hasFlag(32) || state.count1 != 4);
      // The detect behaviour runs only when session flag 64 is set and count1 equals 5.
      this.detectBehaviour.setDisabled(!session.hasFlag(64) || state.count1 != 5);
      System.out.println("swordmanDetectElder.isDisabled=" + this.detectBehaviour.isDisabled());
      // Order sets priority: detect, then guard, then chase, then the skill behaviour; disabled
      // behaviours still sit in the list.
      this.pendingBehaviours.add(this.detectBehaviour);
      this.pendingBehaviours.add(this.guardBehaviour);
      this.pendingBehaviours.add(this.chaseBehaviour);
      this.pendingBehaviours.add(this.flags);
   }

   public boolean hasFlag(int id) {
      return this.flags.isReady(id);
   }

   public void setFlag(int id) {
      this.flags.useSkill(id);
   }

   public int getFlagValue() {
      return this.flags.getDelay();
   }

   public void clearFlags() {
      this.flags.randomizeDelay();
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      if (!this.inactive) {
         if (!this.stats.invincible) {
            // The target is overwritten every tick, so a target set elsewhere lasts only until the
            // next tick.
            this.stats.target = GameUtil.findNearestEnemy(owner);

            // the first behaviour that handles the update stops the rest
            for(int i = 0; i < this.pendingBehaviours.size; ++i) {
               Behavior behaviour = (Behavior)this.pendingBehaviours.get(i);
               if (behaviour.update(stage, delta)) {
                  break;
               }
            }

            if (!this.movementDisabled) {
               this.updateMovement(stage, owner);
            }

         }
      }
   }

   @Override
   public void reset() {
      super.reset();
      this.disposeBehaviours();
   }

   public void updateMovement(Stage2 stage, Entity owner) {
      Entity target = this.stats.target;
      GameSession session = ServiceLocator.instance().getInstance(GameSession.class);
      // The run animation is chosen while the session has extra time, and that extra time also
      // adds to the speed below.
      String m2 = session.extraTime > 0 ? "run" : "move";
      float oldX = this.transform.offsetX;
      if (target != null && target.index != -1) {
         OffsetComponent targetTransform = (OffsetComponent)Components.rMapper.get(target);
         RenderState targetAnimator = (RenderState)GameBindings.shipDefs.get(target);
         boolean facingLeft = targetTransform.offsetX < this.transform.offsetX;
         if (this.animator.flipX != facingLeft) {
            SwordsmanSkills.setShieldState(owner, facingLeft);
         }

         float dist = Math.abs(this.transform.offsetX - targetTransform.offsetX);
         if (!facingLeft) {
            // Moves only while the gap is at least the two half widths, so the owner stops at
            // touching range: with widths 80 and 60 it halts once within 70.
            if (dist >= targetAnimator.width / 2.0F + this.animator.width / 2.0F) {
               // The step is max(0, delay + tempRange + extraTime) times the stage delta; delay
               // 60, tempRange -10 and extraTime 0 at delta 0.1 move 5 units.
               this.transform.offsetX = Math.min(this.limitX, this.transform.offsetX + Math.max(0.0F, this.stats.delay + this.stats.tempRange + (float)session.extraTime) * stage.delta);
            }
         } else if (dist >= targetAnimator.width / 2.0F + this.animator.width / 2.0F) {
            // The limitX cap also applies when walking left, where it only matters if the owner
            // already stands beyond it.
            this.transform.offsetX = Math.min(this.limitX, this.transform.offsetX - Math.max(0.0F, this.stats.delay + this.stats.tempRange + (float)session.extraTime) * stage.delta);
         }
      } else {
         this.transform.offsetX = Math.min(this.limitX, this.transform.offsetX + Math.max(0.0F, this.stats.delay + this.stats.tempRange + (float)session.extraTime) * stage.delta);
         if (this.animator.flipX) {
            SwordsmanSkills.setShieldState(owner, false);
         }
      }

      AnimationData.TrackEntry track = this.animator.getTrack(0);
      // The animation follows actual movement: any change of x this tick plays m2 at 2.0,
      // otherwise idle, each only when the current track's string differs.
      if (oldX != this.transform.offsetX) {
         if (track == null || !track.toString().equals(m2)) {
            this.animator.playAnimation(0, m2, true, 2.0F);
         }
      } else if (track == null || !track.toString().equals("idle")) {
         this.animator.playAnimation(0, "idle", true);
      }

   }

   public void setMovementDisabled(boolean value) {
      this.movementDisabled = value;
   }

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.inactive = false;
      this.movementDisabled = false;
      this.stats = (HeroState)GameBindings.fxDefs.get(owner);
      this.transform = (OffsetComponent)Components.rMapper.get(owner);
      this.animator = (RenderState)GameBindings.shipDefs.get(owner);
      this.initBehaviours();

      // Behaviours are attached after initBehaviours, so each list entry is bound to the current
      // owner.
      for(int i = 0; i < this.pendingBehaviours.size; ++i) {
         ((Behavior)this.pendingBehaviours.get(i)).attach(owner);
      }

   }

   public void resetFlags() {
      this.flags.randomizeDelay();
   }

   public void setInactive(boolean value) {
      this.inactive = value;
   }
}
