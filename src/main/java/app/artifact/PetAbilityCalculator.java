/*
 * Caches, per pet id, the skill ids configured across the pet's level table, the subset already
 * reached at the pet's current level, and the summed bonus fractions of those reached skills.
 * recalculate rebuilds all three entries for one pet, reusing the existing arrays and bonus object
 * in place, so references handed out earlier by the getters see the new values. refreshAll runs
 * recalculate for each pet in the profile's pet map. The getters return null for a pet until
 * recalculate has run for it.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.MonsterTable2;
import app.data.table.PetTable2;
import di.ServiceLocator;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

/**
 * 宠物的天赋计算
 * 
 *
 */
public class PetAbilityCalculator {
    

    /**
     * Keyed by pet id and filled only by recalculate, so lookups for pets never recalculated
     * return null.
     */
    IntMap<IntArray>  petSkillIds = new IntMap<>();
    IntMap<IntArray>  activeSkillIds = new IntMap<>();
    IntMap<PetAbilityPlus>  abilityPlus = new IntMap<>(); 

    public void refreshAll(){
        PlayerProfile gd = ServiceLocator.getInstance().getInstance(PlayerProfile.class);
        for (PetTable2.PetInfo pi : gd.pets.getPets().values()) {
            recalculate(pi.petId);
        }
    }

    public IntArray getActiveSkillIds(int petId) {
        return activeSkillIds.get(petId);
    }

    public IntArray getSkillIds(int petId) {
        return petSkillIds.get(petId);
    }

    public void recalculate(int petId) {
        PlayerProfile gd = ServiceLocator.getInstance().getInstance(PlayerProfile.class);
        PetTable2.PetInfo pet = gd.pets.getPet(petId);
        // The pet's current level, compared below with each level row's level to decide which
        // skills are active.
        int playerLevel = gd.playerData.getDragonLevel(petId);
        
        IntArray activeSkill = activeSkillIds.get(petId);
        if (activeSkill == null) {
            activeSkill = new IntArray();
            activeSkillIds.put(petId, activeSkill);
        } else {
            activeSkill.clear();
        }
        
        PetAbilityPlus ability = abilityPlus.get(petId);
        if (ability == null) {
            ability = new PetAbilityPlus();
            abilityPlus.put(petId, ability);
        } else {
            ability.reset();
        }

        IntArray skillIds = petSkillIds.get(petId);
        if (skillIds == null) {
            skillIds = new IntArray();
            petSkillIds.put(petId, skillIds);
        } else {
            skillIds.clear();
        }
        
        // A skill id of 0 marks a level row without a skill. skillIds may repeat an id that
        // several rows share, but activeSkill holds each id once.
        for (int i2 = 0, n2 = pet.levels.size; i2 < n2; i2++) {
            PetTable2.PetLevel level = pet.levels.get(i2);
            if(level.skillId !=0){
                //有配置技能
                skillIds.add(level.skillId);
                if (level.level<=playerLevel && !activeSkill.contains(level.skillId)) {
                    activeSkill.add(level.skillId);
                }
            }
        }

        // Table values are percentages: an hp of 25 adds 0.25 to ability.hp. Only positive values
        // are added, and each active id must resolve in passiveSkills or the field access throws.
        for (int i2 = 0, n2 = activeSkill.size; i2 < n2; i2++) {
            MonsterTable2.MonsterEntry skillEntry = gd.passiveSkills.findById(activeSkill.get(i2));
            if(skillEntry.hp>0)
                ability.hp += skillEntry.hp/100f;
            if(skillEntry.dmg>0)
                ability.dmg += skillEntry.dmg/100f;
            if(skillEntry.criDmg>0)
                ability.criticalDmg += skillEntry.criDmg/100f;
            if(skillEntry.criChance>0)
                ability.criticalChance += skillEntry.criChance/100f;
            if(skillEntry.agility>0)
                ability.dodgeChance += skillEntry.agility/100f;
        }        
    }


    public PetAbilityPlus getAbilityPlus(int petId) {
        return abilityPlus.get(petId);
    }

    public static class PetAbilityPlus {
        /** 生命总加成 */
        public float hp;
        /** 攻击总加成 */
        public float dmg;
        /** 暴击伤害 */
        public float criticalDmg;
        /** 暴击概率, */
        public float criticalChance;
        /** 回避概率 */
        public float dodgeChance;


        public void reset() {
            hp = 0f;
            dmg = 0f;
            dodgeChance = 0f;
            criticalDmg = 0f;
            criticalChance = 0f;
        }


        @Override
        public String toString() {
            return "PetAbilityPlus [hp=" + hp + ", dmg=" + dmg + ", criticalDmg=" + criticalDmg + ", criticalChance="
                    + criticalChance + "]";
        }

        
    }
}
