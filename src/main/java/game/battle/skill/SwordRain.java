/*
 * Drives a three-phase falling-sword attack. A sword sprite is spawned with a sound, waits 0.3
 * seconds, and flies up at 1000 units per second until it is 400 above the screen top. It then
 * chooses a landing point, waits 0.5 seconds and falls at 1500 units per second. When it passes
 * below the landing height it removes its owner, spawns a hit sprite and sends a hit message to
 * every target inside a 600 by 440 box around the impact. phase and phaseTimer carry the state
 * between ticks, and start must run first because it creates the sword that later phases move.
 */
package game.battle.skill;

import com.badlogic.gdx.math.Rectangle;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.components.OffsetComponent;
import app.components.ArmorComponent;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.util.RandomUtil;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.MoveState;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;

public class SwordRain extends StepAction {
   private int phase;
   /**
    * A fixed 600 by 440 box, re-centred on each impact.
    */
   private Rectangle hitArea;
   private Entity swordEntity;
   public EntityArray<Entity> targets;
   public long ownerId;
   public float spawnX;
   public float spawnY;
   private float targetX;
   private float targetY;
   public static final int TYPE_ID = IdGenerator.generate();
   private float phaseTimer;

   public SwordRain() {
      this.hitArea = new Rectangle(0.0F, 0.0F, 600.0F, 440.0F);
      this.actionId = TYPE_ID;
   }

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.phaseTimer = 0.0F;
      // start also removes any sword left from a previous run before spawning a new one.
      this.phase = 1;
      this.releaseSword();
      this.swordEntity = EntityFactory.createEffectEntity(stage, this.spawnX, this.spawnY, "fx_sword", 190, 368, 34);
      (ServiceLocator.instance().getInstance(SoundPlayer2.class)).playSfx("aura2.mp3");
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      this.phaseTimer += delta;
      boolean enemy;
      float hx;
      Entity e;
      OffsetComponent t;
      switch(this.phase) {
      case 1:
         if (this.phaseTimer > 0.3F) {
            // The timer is cleared on each phase change so every phase measures its own delay.
            this.phaseTimer = 0.0F;
            this.phase = 2;
         }
         break;
      case 2:
         // the sword flies up off screen, then picks where to drop
         OffsetComponent rOff2 = (OffsetComponent)Components.rMapper.get(this.swordEntity);
         rOff2.offsetY += 1000.0F * delta;
         if (rOff2.offsetY > (float)(ScreenSize.height + 400)) {
            this.phaseTimer = 0.0F;
            this.phase = 3;
            Components.sMapper.get(this.swordEntity).additive = true;
            Entity pickedTarget = GameUtil.pickTarget(this.targets);
            if (pickedTarget == null || pickedTarget.index == -1) {
               // With no live pick, the defender list falls back to the card in slot 1 if it is
               // alive; any other list drops the sword at a random x between homeX + 100 and
               // fieldMaxX.
               if (this.targets == GameBindings.defenderLayer && GameState.cardSlot1 != null && GameState.cardSlot1.index != -1) {
                  OffsetComponent t2 = (OffsetComponent)Components.rMapper.get(GameState.cardSlot1);
                  this.targetX = t2.offsetX;
                  this.targetY = t2.offsetY + 130.0F;
               } else {
                  this.targetX = RandomUtil.randomFloatRange(GameConfig2.homeX + 100.0F, GameConfig2.fieldMaxX);
                  // The random height is randomIntRange(50, 269) plus the same 130 offset used for
                  // picked targets.
                  this.targetY = (float)(RandomUtil.randomIntRange(50, 269) + 130);
               }
            } else {
               OffsetComponent t2 = (OffsetComponent)Components.rMapper.get(pickedTarget);
               this.targetX = t2.offsetX;
               this.targetY = t2.offsetY + 130.0F;
            }

            // Only x is set here; y stays above the screen so phase 3 can fall from there.
            rOff2.offsetX = this.targetX;
         }
         break;
      case 3:
         if (this.phaseTimer > 0.5F) {
            OffsetComponent rOff = (OffsetComponent)Components.rMapper.get(this.swordEntity);
            rOff.offsetY -= 1500.0F * delta;
            if (rOff.offsetY < this.targetY) {
               owner.remove();
               hx = rOff.offsetX;
               // The hit box centre sits 100 below the sword tip: an impact at (500, 200) centres
               // it at (500, 100), covering x 200 to 800 and y -120 to 320.
               float hy = rOff.offsetY - 100.0F;
               e = EntityFactory.createFadingSprite(stage, hx, hy, "sprite_hit_blue", 265, 158, 34, 0.3F, 0.1F, null);
               MoveState move = (MoveState)stage.obtain(MoveState.class);
               move.phase = 6;
               move.distance = 5.0F;
               e.add(move);
               ArmorComponent armor = (ArmorComponent)stage.obtain(ArmorComponent.class);
               armor.armor = 0.6F;
               e.add(armor);
               this.hitArea.setCenter(hx, hy);
               EntityArray<Entity> list = this.targets;
               EventDispatchSystem eds = (EventDispatchSystem)stage.getSystem(EventDispatchSystem.class);
               // Any list other than the defender layer is treated as enemies, and enemies are
               // also stunned on hit.
               enemy = list != GameBindings.defenderLayer;
               int i = 0;

               for(int n = list.size(); i < n; ++i) {
                  Entity target = (Entity)list.get(i);
                  t = (OffsetComponent)Components.rMapper.get(target);
                  if (this.hitArea.contains(t.offsetX, t.offsetY)) {
                     if (enemy) {
                        GameUtil.showOwnerEffect(this.ownerId);
                        GameUtil.applyStun(stage, target, 200.0F, 0.2F);
                     }

                     MessageEvent me = MessageEvent.create(4);
                     me.set(owner, target, this.ownerId, 2);
                     eds.dispatch(me);
                  }
               }

               // The slot 1 card is checked separately and gets the same hit message when it lies
               // in the box.
               if (list == GameBindings.defenderLayer && GameState.cardSlot1 != null && GameState.cardSlot1.index != -1) {
                  t = (OffsetComponent)Components.rMapper.get(GameState.cardSlot1);
                  if (this.hitArea.contains(t.offsetX, t.offsetY)) {
                     MessageEvent me = MessageEvent.create(4);
                     me.set(owner, GameState.cardSlot1, this.ownerId, 2);
                     eds.dispatch(me);
                  }
               }

               (ServiceLocator.instance().getInstance(SoundPlayer2.class)).playSfx("sfx_drop_sword_hit.mp3");
               (ServiceLocator.instance().getInstance(EventBus.class)).post(1021, (Object)null);
            }
         }
         break;
      }

   }

   @Override
   public void reset() {
      super.reset();
      this.releaseSword();
   }

   /**
    * Nulls the field after removal, so a second call does nothing.
    */
   private void releaseSword() {
      if (this.swordEntity != null) {
         this.swordEntity.remove();
         this.swordEntity = null;
      }

   }
}
