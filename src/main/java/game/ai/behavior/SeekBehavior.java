/*
 * On each interval, picks a target from defenderLayer with GameUtil.pickTarget and makes it owner
 * of the unit's CloneHeroSkill. A jump-system action is queued only when the target belongs to
 * another group.
 */
package game.ai.behavior;

import ecs.Entity;
import ecs.Stage2;
import game.battle.skill.ActionPools;
import game.battle.skill.CloneHeroSkill;
import game.state.HeroState;
import game.skill.GameUtil;
import app.assets.GameBindings;

import com.kusoman.game.core.Components;

/** 搜寻场上的目标 */
public class SeekBehavior extends TimedBehavior {
    CloneHeroSkill combat;
    HeroState unitData;

    public SeekBehavior(float interval) {
        super(interval);
    }

    @Override
    public void attach(Entity entity) {
        super.attach(entity);
        combat = (CloneHeroSkill) Components.uMapper.get(entity).find(CloneHeroSkill.typeId);
        unitData = GameBindings.fxDefs.get(entity);
    }

    @Override
    public boolean fire(Stage2 stage, float dt) {
        Entity nextTarget = GameUtil.pickTarget(GameBindings.defenderLayer);
        if (nextTarget != null) {
            int hisGrouId = GameBindings.fxDefs.get(nextTarget).group;
            if (hisGrouId != unitData.group) {
                this.combat.addAction(ActionPools.createJumpSystem(hisGrouId, 0.3f));
            }
            // Runs for same-group picks too, so the owner changes even when no action is queued;
            // any non-null pick returns true.
            combat.setOwner(nextTarget);
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {

    }

}
