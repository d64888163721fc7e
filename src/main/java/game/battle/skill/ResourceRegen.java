package game.battle.skill;

import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.game.system.DepthSortSystem;
import app.assets.GameBindings;
import game.state.HeroState;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;

/**
 * On every tick, adds to each defender's per-frame damage bonus (tempDamage) a share of its weapon
 * damage when it is the weapon, otherwise of its pet base damage.
 */
public class ResourceRegen extends StepAction {
   public float regenRate;
   public static final int TYPE_ID = IdGenerator.generate();

   public ResourceRegen() {
      this.actionId = TYPE_ID;
   }

   @Override
   protected void start(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
   }

   @Override
   public void tick(Stage2 stage, DepthSortSystem Zsystem, Entity owner, float delta) {
      EntityArray<Entity> list = GameBindings.defenderLayer;
      int n = list.size();

      for(int i = 0; i < n; ++i) {
         Entity _owner = (Entity)list.get(i);
         HeroState combat = (HeroState)GameBindings.fxDefs.get(_owner);
         if (combat.isWeapon()) {
            // The rate is multiplied by regenRate, not by delta, so the amount is per tick.
            combat.tempDamage += combat.weaponStats.damage * this.regenRate;
         } else {
            combat.tempDamage += combat.stats.baseDamage * this.regenRate;
         }
      }

   }
}
