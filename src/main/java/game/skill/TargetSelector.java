/*
 * Picks skill targets and decides whether a skill triggers, both from unit health.
 */
package game.skill;

import app.assets.GameBindings;
import ecs.Entity;
import ecs.utils.EntityArray;
import com.kusoman.game.core.mappers.HealthMapper;

/**
 * 一种技能能够指定的目标
 */
public class TargetSelector {

    /**
     * Returns the defender with the lowest current HP, or null when the layer is empty or that
     * lowest HP is zero or below.
     */
    public Entity findLowest(){
        EntityArray<Entity> alis = GameBindings.defenderLayer;
        float used1 = Float.MAX_VALUE;
        Entity cax = null;
        for (int i1 = 0, n1 = alis.size(); i1 < n1; i1++) {
            Entity bt = alis.get(i1);
            float used = HealthMapper.get(bt).currentHp;
            if (used < used1) {
                used1 = used;
                cax = bt;
            }
        }
        if(used1 > 0.0f){
            return cax;
        }
        return null;
    }

    public boolean canTrigger(Entity stake){
        float usedL = HealthMapper.get(stake).getRatio();
        int usedW1 = (int) (usedL * 10.0f);
        // True only for tenths 5, 7 and 9: a ratio of 0.55 passes, while 0.62 and 0.35 fail.
        if(usedW1 > 3 && usedW1 % 2 == 1)
            return true;
        return false;
    }
}
