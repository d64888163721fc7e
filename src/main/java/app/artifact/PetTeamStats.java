/*
 * Accumulates team power and hp per group id. addPet adds a pet's scaled stats to a group and,
 * when that pet's id also names a group, folds that group's totals and pet ids in as well, so
 * groups can build on each other. forPet later sums the ability bonuses of a group's members other
 * than the unit itself. The calculator's bonus and the gem power state must exist for each pet
 * added, since addPet dereferences both.
 */
package app.artifact;

import app.data.table.PetTable2;
import di.ServiceLocator;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

/**
 * 宠物分组战力统计，引用组的战力相加
 * 
 *
 */
public class PetTeamStats {
    
    /**
     * Keyed by group id; forPet and addPet also look groups up by unit or pet id, so group ids
     * share the unit id space.
     */
    IntMap<PetTeamGroup> groupStats = new IntMap<>();

    public void clear() {
        groupStats.clear();
    }

    public PetTeamGroup getGroup(int groupId){
        return groupStats.get(groupId);
    }

    /**
     * The bonus a unit (pet id, or 3000 for the swordsman's weapon) draws from its team: the
     * ability bonuses of the other pets counted in its group. No group gives no bonus.
     */
    public TeamBonus forPet(int unitId) {
        TeamBonus bonus = new TeamBonus();
        PetTeamGroup group = groupStats.get(unitId);
        if (group != null) {
            PetAbilityCalculator calculator = ServiceLocator.getInstance().getInstance(PetAbilityCalculator.class);
            for (int i = 0; i < group.petIds.size; i++) {
                int petId = group.petIds.get(i);
                // Skipping the unit itself means a pet's own bonuses are not counted again as team
                // bonus.
                if (petId == unitId) {
                    continue;
                }
                PetAbilityCalculator.PetAbilityPlus plus = calculator.getAbilityPlus(petId);
                if (plus != null) {
                    bonus.damageBonus += plus.dmg;
                    bonus.critChance += plus.criticalChance;
                    bonus.critPower += plus.criticalDmg;
                }
            }
        }
        return bonus;
    }

    public TeamBonus forSwordsman() {
        return forPet(3000);
    }

    public void addPet(int group, PetTable2.PetLevel refLevel, float heroLvFactor, long time) {
        PetTeamGroup ptg = groupStats.get(group);
        if (ptg == null) {
            ptg = new PetTeamGroup();
            groupStats.put(group, ptg);
        }
        ptg.addPet(refLevel, groupStats.get(refLevel.petId), heroLvFactor);
        // Runs even when the pet was already in the group and addPet returned early, so time still
        // accumulates.
        ptg.addTime(time);
    }

    /** Fractions added to a unit's damage, crit chance and crit power by its team. */
    public static final class TeamBonus {
        public float damageBonus;
        public float critChance;
        public float critPower;
    }

    public static final class PetTeamGroup {
        public float power;
        public float hpTotal;
        public long time;
        public IntArray petIds = new IntArray();

        public void addPet(PetTable2.PetLevel cardLevel, PetTeamGroup refGroup, float heroLvFactor) {
            // A pet already counted adds nothing, not even its referenced group.
            if (petIds.contains(cardLevel.petId))
                return;
            PetAbilityCalculator.PetAbilityPlus pap = ServiceLocator.getInstance().getInstance(PetAbilityCalculator.class).getAbilityPlus(cardLevel.petId);
            GemPowerManager.GemPowerState powerState = ServiceLocator.getInstance().getInstance(GemPowerManager.class).getState(cardLevel.petId);
            // Example: baseDamage 100, cooldown 2, dmg 0.25 and gem damage 0.1 give 100/2*1.35 =
            // 67.5, then 135 with heroLvFactor 2.
            power += (cardLevel.baseDamage / cardLevel.cooldown * (pap.dmg+1f+powerState.damage)) * heroLvFactor;
            hpTotal += (cardLevel.baseHp * (pap.hp+1f+powerState.hp) ) * heroLvFactor;
            petIds.add(cardLevel.petId);
            
            if (refGroup != null) {
                power += refGroup.power;
                hpTotal += refGroup.hpTotal;
                petIds.addAll(refGroup.petIds);
            }            
        }

        public void addTime(long t) {
            time += t;
        }
    }
}
