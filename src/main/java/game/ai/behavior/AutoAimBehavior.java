/*
 * Each frame sets the owner of the unit's CloneHeroSkill, and every 2 seconds it may queue a
 * prepared spell cast. The return value comes from TargetSelector.canTrigger for this entity, not
 * from the timer.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
import app.components.NodeStack;
import game.battle.skill.ActionPools;
import game.battle.skill.CloneHeroSkill;
import game.battle.skill.PrepareCastAction;
import game.state.HeroState;
import game.skill.TargetSelector;
import app.assets.GameBindings;
import app.assets.GameState;
import di.ServiceLocator;

import com.kusoman.game.core.Components;

public class AutoAimBehavior implements Behavior {
    float interval = 2f;
    float elapsed;
    Entity entity;
    CloneHeroSkill combat;

    @Override
    public void attach(Entity entity) {
        // Requires a CloneHeroSkill on the unit's NodeStack, because update dereferences combat
        // every frame.
        combat = (CloneHeroSkill) Components.uMapper.get(entity).find(CloneHeroSkill.typeId);
        HeroState unitData = GameBindings.fxDefs.get(entity);
        this.entity = entity;
        elapsed = 0;

    }

    @Override
    public boolean update(Stage2 stage, float dt) {
        TargetSelector finder = ServiceLocator.get().getInstance(TargetSelector.class);
        // With exactly three entities in defenderLayer, the one from findLowest becomes the owner;
        // otherwise cardSlot1 is used if its id is not -1. A null result keeps the previous owner.
        if (GameBindings.defenderLayer.size() == 3) {
            Entity lowHpEntity = finder.findLowest();
            if (lowHpEntity != null)
                combat.setOwner(lowHpEntity);
        } else {
            Entity temp = GameState.cardSlot1;
            if (temp != null && temp.id != -1) {
                combat.setOwner(temp);
            }
        }
        elapsed += dt;
        // Every 2 seconds, queues a 2-second prepare-cast of a spell rolled from the spell packages, but never while
        // one is already on the stack.
        if (elapsed > interval) {
            // Reset to 0 rather than reduced by the interval, so leftover time past 2 seconds is
            // dropped.
            elapsed = 0;
            if (combat.skillData.spellPool.getItemCount() > 0) {
                NodeStack unit = Components.uMapper.get(entity);
                if (!unit.containsId(PrepareCastAction.TYPE_ID)) {
                    unit.push(ActionPools.createPrepareCastAction(2f, combat.skillData.spellPool.roll()));
                }
            }
        }
        return finder.canTrigger(entity);
    }

    @Override
    public void dispose() {

    }

}
