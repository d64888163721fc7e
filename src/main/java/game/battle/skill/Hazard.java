/*
 * Moves a projectile leftward each tick, optionally spinning and growing it, and runs one of four
 * collision routines chosen by config.type. Those routines send damage events through the
 * EventDispatchSystem and play any configured hit effect and sound. Config values (velocity,
 * width, height, param1, target, effects) drive the routines, while damage, lane and highPriority
 * are set per shot. hitbox is a scratch rectangle shared by two routines. hitTargets holds what a
 * piercing shot has already struck and is cleared in start, so a reused instance begins empty.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.BulletTable;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import di.ServiceLocator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import game.skill.effect.EffectFactory;
import game.skill.GameUtil;
import game.state.RenderState;

public class Hazard extends StepAction {
   public static final int typeId = IdGenerator.generate();
   /**
    * Makes the last event argument 4 instead of 6 or 2. Ship hits in collideWithPlayer,
    * strikeNearestTarget and hitEnemiesInRange always use 2.
    */
   public boolean highPriority;
   public BulletTable.BulletInfo config;
   public long damage;
   /**
    * Compared with a defender's fxDefs group or the ship's cardDefs lane, and passed to
    * GameUtil.getDefaultTarget.
    */
   public int lane;
   private Rectangle hitbox = new Rectangle();
   /**
    * Entities already damaged by this shot in hitEnemiesOnce, matched by identity.
    */
   Array<Entity> hitTargets = new Array<>();

   public Hazard() {
      this.actionId = typeId;
   }

   @Override
   protected void start(Stage2 world, DepthSortSystem sys, Entity bullet, float dt) {
      this.hitTargets.clear();
      if (this.config.launchSfx != null) {
         ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.config.launchSfx);
      }

   }

   @Override
   public void tick(Stage2 world, DepthSortSystem sys, Entity bullet, float dt) {
      OffsetComponent renderable = Components.rMapper.get(bullet);
      // A positive velocity moves the shot left. The value is per second and is scaled by frame
      // time.
      renderable.offsetX -= this.config.velocity * dt;
      RenderConfigComponent render = Components.sMapper.get(bullet);
      if (this.config.rotVelocity != 0.0F) {
         render.rotation += this.config.rotVelocity * dt;
      }

      // Grows the sprite by dt per second until it reaches scale 1. scaleX is copied into scaleY
      // first and the result is copied back, so the two stay equal. A start at 0.5 reaches full
      // size in half a second.
      if (this.config.fromScale != 1.0F) {
         render.scaleY = render.scaleX;
         render.scaleY = Math.min(1.0F, render.scaleY + dt);
         render.scaleX = render.scaleY;
      }

      // Types other than 1, 3, 11 and 18 only move and spin; they never hit anything.
      switch (this.config.type) {
         case 1:
            this.hitEnemiesInRange(world, bullet, dt);
            break;
         case 3:
            this.hitEnemiesOnce(world, bullet, dt);
            break;
         case 11:
            this.collideWithPlayer(world, bullet, dt);
            break;
         case 18:
            this.strikeNearestTarget(world, bullet, dt);
      }

      // A routine may already have removed the entity this tick. This check catches shots that
      // leave the left edge without hitting.
      if (renderable.offsetX < -50.0F) {
         bullet.remove();
      }

   }

   /**
    * Hits the player ship when the projectile's left-edge point falls inside a rectangle of the
    * ship's RenderState size centred on the ship. Only a slot entity whose id is not -1 is
    * checked.
    */
   private void collideWithPlayer(Stage2 world, Entity e, float dt) {
      OffsetComponent renderable = Components.rMapper.get(e);
      // Left edge of the projectile: for example, width 40 at x 300 gives 280.
      float left = renderable.offsetX - (float)(this.config.width / 2);
      float centerY = renderable.offsetY;
      Entity ship = GameState.cardSlot1;
      if (ship != null && ship.id != -1) {
         OffsetComponent shipPos = Components.rMapper.get(ship);
         RenderState drawState = GameBindings.shipDefs.get(ship);
         this.hitbox.setSize(drawState.width, drawState.height);
         this.hitbox.setCenter(shipPos.offsetX, shipPos.offsetY);
         if (this.hitbox.contains(left, centerY)) {
            MessageEvent event = MessageEvent.create(4);
            event.set(e, ship, this.damage, 2);
            world.getSystem(EventDispatchSystem.class).dispatch(event);
            GameUtil.onPlayerHit();
            e.remove();
         }
      }

      if (renderable.offsetX < -100.0F) {
         e.remove();
      }

   }

   /**
    * Strikes a single target. The lane's default target from GameUtil is hit once the left edge
    * passes its x. Otherwise the player ship is hit when it is in the same lane and the left edge
    * is below GameConfig2.playerLineX.
    */
   private void strikeNearestTarget(Stage2 world, Entity e, float dt) {
      OffsetComponent renderable = Components.rMapper.get(e);
      float centerX = renderable.offsetX - (float)(this.config.width / 2);
      Entity target = GameUtil.getDefaultTarget(this.lane);
      if (target != null && centerX < Components.rMapper.get(target).offsetX) {
         if (this.config.hitEffect != null) {
            PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            EntityFactory.createConfiguredEffect(world, renderable.offsetX, renderable.offsetY, profile.frameAnimations.get(this.config.hitEffect));
         }

         if (this.config.hitSfx != null) {
            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.config.hitSfx);
         }

         // param1 is a percentage: 30 gives a 30% chance of knockback.
         if (RandomUtil.randomBooleanChance((float)this.config.param1 / 100.0F)) {
            GameUtil.applyKnockback(world, target, -90.0F, 0.2F);
         }

         MessageEvent event = MessageEvent.create(4);
         event.set(e, target, this.damage, this.highPriority ? 4 : 6);
         world.getSystem(EventDispatchSystem.class).dispatch(event);
         e.remove();
         // The badge effect is applied after the projectile is removed and uses only the target.
         GameUtil.applyEffect(world, target, EffectFactory.createBadgeRegistry(10.0F, 0.5F));
      } else {
         Entity ship = GameState.cardSlot1;
         if (ship != null && ship.id != -1 && GameBindings.cardDefs.get(ship).lane == this.lane && centerX < GameConfig2.playerLineX) {
            MessageEvent event = MessageEvent.create(4);
            event.set(e, ship, this.damage, 2);
            world.getSystem(EventDispatchSystem.class).dispatch(event);
            GameUtil.onPlayerHit();
            e.remove();
         }
      }

   }

   /**
    * Piercing hit: each entity in the chosen layer whose x is right of the projectile's left edge
    * takes damage once, and the shot keeps flying. Target 1 or 3 selects defenderLayer and 2
    * selects alienLayer; any other value hits no layer entity. Layer entities get no lane check.
    */
   private void hitEnemiesOnce(Stage2 world, Entity e, float dt) {
      OffsetComponent renderable = Components.rMapper.get(e);
      float left = renderable.offsetX - (float)(this.config.width / 2);
      EntityArray<Entity> entities = null;
      if (this.config.target == 1) {
         entities = GameBindings.defenderLayer;
      } else if (this.config.target == 2) {
         entities = GameBindings.alienLayer;
      } else if (this.config.target == 3) {
         entities = GameBindings.defenderLayer;
      }

      if (entities != null) {
         int length = entities.size();

         // each target is hit at most once per bullet
         for(int i = 0; i < length; ++i) {
            Entity defender = entities.get(i);
            if (!this.hitTargets.contains(defender, true) && left < Components.rMapper.get(defender).offsetX) {
               if (this.config.hitEffect != null) {
                  PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
                  EntityFactory.createConfiguredEffect(world, renderable.offsetX, renderable.offsetY, profile.frameAnimations.get(this.config.hitEffect));
               }

               if (this.config.hitSfx != null) {
                  ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.config.hitSfx);
               }

               MessageEvent event = MessageEvent.create(4);
               event.set(e, defender, this.damage, this.highPriority ? 4 : 2);
               world.getSystem(EventDispatchSystem.class).queue(event);
               this.hitTargets.add(defender);
            }
         }
      }

      Entity ship = GameState.cardSlot1;
      // Target 3 also includes the player ship, but only in the same lane. The ship is added to
      // hitTargets first, so later ticks skip it.
      if (this.config.target == 3 && ship != null && !this.hitTargets.contains(ship, true) && left < Components.rMapper.get(ship).offsetX && this.lane == GameBindings.cardDefs.get(ship).lane) {
         this.hitTargets.add(ship);
         if (this.config.hitEffect != null) {
            PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            EntityFactory.createConfiguredEffect(world, renderable.offsetX, renderable.offsetY, profile.frameAnimations.get(this.config.hitEffect));
         }

         if (this.config.hitSfx != null) {
            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.config.hitSfx);
         }

         MessageEvent event = MessageEvent.create(4);
         event.set(e, ship, this.damage, this.highPriority ? 4 : 2);
         world.getSystem(EventDispatchSystem.class).queue(event);
      }

   }

   /**
    * Area hit: sizes hitbox from the config width and height around the projectile. It hits the
    * first defender in the same lane whose x lies strictly inside the box horizontally; for
    * example, width 80 at x 300 covers 260 to 340. That hit removes the shot and breaks the loop,
    * so at most one defender is hit.
    */
   private void hitEnemiesInRange(Stage2 world, Entity e, float dt) {
      OffsetComponent renderable = Components.rMapper.get(e);
      Rectangle rect = this.hitbox;
      rect.setSize((float)this.config.width, (float)this.config.height);
      rect.setCenter(renderable.offsetX, renderable.offsetY);
      EntityArray<Entity> entities = GameBindings.defenderLayer;
      int length = entities.size();
      boolean ended = false;

      for(int i = 0; i < length; ++i) {
         Entity defender = entities.get(i);
         if (GameBindings.fxDefs.get(defender).group == this.lane) {
            float defenderX = Components.rMapper.get(defender).offsetX;
            if (defenderX > rect.x && defenderX < rect.x + rect.width) {
               if (this.config.hitEffect != null) {
                  PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
                  EntityFactory.createConfiguredEffect(world, renderable.offsetX, renderable.offsetY, profile.frameAnimations.get(this.config.hitEffect));
               }

               if (this.config.hitSfx != null) {
                  ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx(this.config.hitSfx);
               }

               if (RandomUtil.randomBooleanChance((float)this.config.param1 / 100.0F)) {
                  GameUtil.applyKnockback(world, defender, -90.0F, 0.2F);
               }

               MessageEvent event = MessageEvent.create(4);
               event.set(e, defender, this.damage, this.highPriority ? 4 : 6);
               world.getSystem(EventDispatchSystem.class).dispatch(event);
               e.remove();
               ended = true;
               break;
            }
         }
      }

      boolean hitShip = false;
      Entity ship = GameState.cardSlot1;
      // Only when no defender was hit is the ship in the same lane hit, once the projectile's
      // centre x is below playerLineX.
      if (!ended && ship != null && ship.id != -1 && GameBindings.cardDefs.get(ship).lane == this.lane && renderable.offsetX < GameConfig2.playerLineX) {
         MessageEvent event = MessageEvent.create(4);
         event.set(e, ship, this.damage, 2);
         world.getSystem(EventDispatchSystem.class).dispatch(event);
         GameUtil.onPlayerHit();
         e.remove();
         hitShip = true;
      }

      // The flags keep an already removed shot from being removed again here.
      if (!ended && !hitShip && renderable.offsetX < -100.0F) {
         e.remove();
      }

   }
}
