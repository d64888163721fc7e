/*
 * Per-entity combat state shared by pets, monsters, companions and the swordsman's weapon, pooled
 * and then filled through one of four setters. setPet, setMonster, setCompanion and setWeapon read
 * table rows and services from the ServiceLocator to fill timing, crit, damage, animation and
 * skill-pool fields, and the refresh methods recompute damage and crit from current bonuses. At
 * attack time nextSkill picks a skill, and rollAttack or rollDamage turn the stored damage into a
 * hit, with temp modifiers added on top. reset must run before a setter reuses the object, since
 * some lists are appended to rather than replaced.
 */
package game.state;

import app.util.RandomUtil;
import app.util.SecureLong;
import app.util.WeightedItemPool;

import app.ecs.Poolable;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import di.ServiceLocator;

import app.artifact.ArtifactStateResolver;
import app.artifact.EpicArtifactStateResolver;
import app.artifact.GemPowerManager;
import app.artifact.PetAbilityCalculator;
import app.artifact.PetTeamStats;
import app.artifact.SuperOrbResolver;
import game.artifact.SynergyManager;
import app.ui.dialog.PetSkillTable;
import app.data.table.EnemyGroupTable;
import app.data.table.MonsterTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import app.data.table.UnitTable;
import app.assets.PlayerProfile;
import game.swordsman.SwordsmanStats;

public class HeroState implements Poolable {

    /**
     * Identifies the unit kind and row: the pet id as is, the monster id plus 1000, the companion
     * id plus 2000, or 3000 for the weapon.
     */
    public int skillId;
    /**
     * Attack animation names, replaced by each setter; the weapon gets attack1 and attack2.
     */
    public Array<String> animations = new Array<>();
    public String criAnimation = "attack_cri";
    public String moveAnimation = "move";
    /** The standing animation (a monster's idle column, set by EntityFactory). */
    public String idleAnimation = "idle";
    public String missAnimation;
    public String animation;
    public String skillEffect;
    public String skillSound;

    /**
     * For monsters and companions, the table's interval; shotCount next to it holds their interval
     * skill id.
     */
    public int maxShots;
    public float lastDamage;
    /**
     * Temporary modifiers on top of the stored stats: tempDamage goes into every rolled hit,
     * tempDefense into getDefense and tempBonus into crit power; resetTemporaryModifiers zeroes
     * them all.
     */
    public float tempDamage;
    public float tempSpeed;
    public float tempRange;
    public float tempDefense;
    public float tempCrit;
    public float tempHeal;
    public float tempBonus;
    public float tempShield;
    public float tempDodge;
    /**
     * Companion rage thresholds from rageHp, with random extra ones inserted by setCompanion;
     * hitCounts holds the skill for each threshold at the same index.
     */
    public FloatArray damageValues = new FloatArray();

    public float scale;
    /**
     * Speed value from the source row: pet star, monster spawnCount, companion spd, or weapon
     * speed plus the swordsman's delayBonus.
     */
    public int delay;
    /**
     * Cooldown from the source row; monster 61 gets a level-scaled value instead in setMonster.
     */
    public float timer;
    public boolean invincible;
    public IntArray hitCounts = new IntArray();

    public int selectedSkill;
    /**
     * Unit kind code set by the setters: 1 for a pet, 3 for a monster when group is 0 and 2
     * otherwise, 3 for a companion, 4 for the weapon.
     */
    public int stateType;
    public int spriteType;
    public int animationId;

    public float shieldRatio;
    public float guardRatio;

    public boolean blocking;
    public long shieldAmount;
    public float attackRange=40;

    /**
     * The base damage value; rollDamage and getDamage read it.
     */
    public SecureLong damage = new SecureLong();
    /**
     * Bit set read by hasStatus and changed by addStatus and removeStatus; elite monsters get 0x40
     * and companion 4 gets 0x1.
     */
    public int statusFlags;

    public int group;

    public int slot;
    /**
     * isPet, isMonster, isCompanion and isWeapon each just test one of these rows for null; each
     * setter nulls the other rows it replaces.
     */
    public PetTable2.PetLevel stats;
    public MonsterTable.MonsterSpawnInfo monsterStats;
    public UnitTable.UnitInfo companionStats;
    public TowerConfigs.TowerLevel weaponStats;

    public int shotCount;
    public int pendingSkill;

    public ecs.Entity target;

    /**
     * baseAttack holds the crit chance that rollAttack tests, and bonusAttack holds the crit
     * power: a crit is a normal roll times 1 plus bonusAttack plus tempBonus.
     */
    public float baseAttack;
    public float bonusAttack;
    /**
     * Holds the pet's dodge chance, the swordsman's defense, or 0.8 for monster 45; getDefense
     * adds tempDefense.
     */
    public float baseDefense;
    public float bonusDefense;
    public float bonusSpeed;
    public float absorbRatio;

    public float recoverTimer;
    public float comboTimer;

    /** Aim weight EntityFactory gives teleporting (1e6) and summoning (1e7) monsters and the arena boss; 0 for all others. */
    public float priority;
    /** True for monsters and bosses built by EntityFactory; the arena boss (behaviour 100) is not an enemy. */
    public boolean isEnemy;

    /**
     * Weighted pool of skill ids that nextSkill draws from; the setters clear and refill it, while
     * refreshWeaponStats only adds to it.
     */
    public WeightedItemPool skillPicker = new WeightedItemPool();

    public HeroState() {
    }

    /**
     * Zeroes every temp modifier and comboTimer; reset calls it last, and it can also run alone,
     * since it touches no base stats.
     */
    public void resetTemporaryModifiers() {
        tempDamage = 0;
        tempSpeed = 0;
        tempRange = 0;
        tempDefense = 0;
        tempCrit = 0;
        tempBonus = 0;
        tempShield = 0;
        tempDodge = 0;
        tempHeal = 0;
        comboTimer = 0;
    }

    public float getBaseAttack() {
        return baseAttack;
    }

    public float getBonusAttack() {
        // Crit power used by getCriticalDamage: the stored bonus plus the temporary one.
        return bonusAttack+tempBonus;
    }

    public boolean hasSkillId(int skillId) {
        return this.skillId==(skillId+0);
    }

    /**
     * Scales stored damage by a random factor from 0.9 to 1.1 and adds tempDamage, never going
     * below 0. For example, damage 100 with tempDamage 5 gives about 95 to 115, and tempDamage
     * -200 gives 0.
     */
    public float rollDamage() {
        return Math.max(0, damage.get()*RandomUtil.randomFloatRange(0.9f, 1.1f )+ tempDamage);
    }

    public float rollAttack() {
        // getBaseAttack is passed as the crit chance; the crit path rolls its own damage, so a
        // crit and a normal hit never share a roll.
        if(RandomUtil.randomBooleanChance(getBaseAttack()))
            return getCriticalDamage();
        else
            return rollDamage();
    }

    public float getDefense() {
        return baseDefense+tempDefense;
    }

    /**
     * Like rollDamage without the random factor: stored damage plus tempDamage, floored at 0.
     */
    public float getDamage() { return Math.max(0, damage.get()+tempDamage); }

    public boolean isCompanion() {
        return companionStats !=null;
    }

    public boolean isPet() {
        return stats !=null;
    }

    public boolean isMonster() {
        return monsterStats !=null;
    }

    public boolean isWeapon() {
        return weaponStats !=null;
    }

    /**
     * A queued pendingSkill wins once and is then cleared; otherwise the weighted pool picks. An
     * empty pool (the swordsman before he learned an active skill) picks none (0).
     */
    public int nextSkill() {
        if(pendingSkill !=0) {
            selectedSkill = pendingSkill;
            pendingSkill = 0;
        } else {
            selectedSkill = skillPicker.getTotalWeight() > 0 ? skillPicker.pick() : 0;
        }

        return selectedSkill;
    }

    public void clearSelectedSkill() {
        selectedSkill = 0;
    }

    /**
     * Needs monsterStats to be set. It scales the raw table damage that setMonster stored by the
     * artifact's monster damage decrease: dmgValue 1000 with a 0.2 decrease stores 800.
     */
    public void refreshMonsterDamage() {
        ArtifactStateResolver artifact = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        this.damage.set((long) (monsterStats.dmgValue * (1 - artifact.monsterDmgDecrease)));
    }

    /**
     * Needs stats to be set by setPet. It recomputes damage and crit from every bonus source each
     * time, so rerunning it does not stack bonuses.
     */
    public void refreshPetStats() {
        PetAbilityCalculator abilityCalculator = ServiceLocator.get().getInstance(PetAbilityCalculator.class);
        ArtifactStateResolver artifact = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
        PetAbilityCalculator.PetAbilityPlus ability = abilityCalculator.getAbilityPlus(this.stats.petId);
        PetTeamStats.TeamBonus teamBonus = ServiceLocator.get().getInstance(PetTeamStats.class).forPet(this.stats.petId);
        SuperOrbResolver.SuperOrb superOrb = ServiceLocator.get().getInstance(SuperOrbResolver.class).forUnit(this.stats.petId);
        GemPowerManager gems = ServiceLocator.get().getInstance(GemPowerManager.class);
        EpicArtifactStateResolver epicArtifact = ServiceLocator.get().getInstance(EpicArtifactStateResolver.class);
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SynergyManager synergy = ServiceLocator.get().getInstance(SynergyManager.class);

        // extra bonuses while the boost is active
        boolean boosted = profile.playerData.isCourageActive();
        float critPowerBoost = 0;
        float damageBoost;
        if (boosted) {
            damageBoost = 1.5f;
        } else {
            damageBoost = 0;
        }
        float critChanceBoost;
        if (boosted) {
            critChanceBoost = 0.03f;
        } else {
            critChanceBoost = 0;
        }
        if (boosted) {
            critPowerBoost = 3.0f;
        }

        // Bonuses add to a base multiplier of 1: baseDamage 100 with only the boost active gives
        // 100 * 2.5 = 250, and the long cast drops any fraction.
        this.damage.set((long) (this.stats.baseDamage * (ability.dmg + 1.0f + artifact.petDmgAdded + teamBonus.damageBonus + gems.getState(this.stats.petId).damage + damageBoost)));
        PetTable2.PetLevel stats = this.stats;
        // Crit chance and crit power are sums of flat bonuses, with the boost adding 0.03 and 3.0;
        // gems raise crit power but not crit chance.
        this.baseAttack = stats.critChance + ability.criticalChance + artifact.petCriChanceAdded + teamBonus.critChance + critChanceBoost;
        this.bonusAttack = stats.critDamage + ability.criticalDmg + artifact.petCriDmgAdded + teamBonus.critPower + gems.getState(this.stats.petId).criDmg + critPowerBoost;
        this.baseDefense = ability.dodgeChance;
        // A super orb adds its damage on top, scaled by 1 plus the team damage bonus times the
        // synergy multiplier: orb 50, bonus 0.2 and multiplier 2 add 50 * 1.4 = 70.
        if (superOrb != null) {
            this.damage.add((long) (superOrb.damage * (teamBonus.damageBonus * synergy.orbMultiplier + 1.0f)));
        }
    }

    public void refreshWeaponStats() {
        // Only a weapon state can refresh; the early return leaves every field as it was.
        if (weaponStats == null) {
            System.err.println("this player is not a swordman.");
            return;
        }
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        TowerConfigs towerConfigs = profile.getSwordman();
        SwordsmanStats swordsman = ServiceLocator.get().getInstance(SwordsmanStats.class);
        // Refreshing the swordsman's aggregated stats first makes the values read below current.
        swordsman.refresh();
        PetTeamStats.TeamBonus teamBonus = ServiceLocator.get().getInstance(PetTeamStats.class).forSwordsman();
        // The orb lookup is keyed by 3000, the same number setWeapon gives skillId.
        SuperOrbResolver.SuperOrb superOrb = ServiceLocator.get().getInstance(SuperOrbResolver.class).forUnit(3000);
        SynergyManager synergy = ServiceLocator.get().getInstance(SynergyManager.class);

        // The row comes from the profile's current swordsman level and replaces whatever row was
        // set, so a level-up is picked up here.
        this.weaponStats = towerConfigs.getByLevel(profile.playerData.swordsman.getLevel());
        TowerConfigs.TowerLevel level = this.weaponStats;
        this.timer = level.cooldown;
        this.delay = level.speed + swordsman.delayBonus;
        this.spriteType = level.level;
        // Fixed bases add 0.01 crit chance and 2.0 crit power, so with no other bonus a crit deals
        // three times a normal roll.
        this.baseAttack = swordsman.critChance + 0.01f + teamBonus.critChance;
        this.bonusAttack = swordsman.critPower + 2.0f + teamBonus.critPower;
        this.baseDefense = swordsman.defense;
        this.damage.set((long) (level.damage * (swordsman.damageBonus + 1.0f + teamBonus.damageBonus)));
        if (superOrb != null) {
            this.damage.add((long) (superOrb.damage * (teamBonus.damageBonus * synergy.orbMultiplier + 1.0f)));
        }
        // Adds to the pool without clearing it; a skill already there takes its new weight.
        this.skillPicker.addAll(swordsman.skillPool());
    }

    /**
     * Restores pool defaults, including the move and idle animation names and the 40 attack range.
     * It clears the skill pool and the rage lists that setters append to, and ends with
     * resetTemporaryModifiers.
     */
    @Override
    public void reset() {
        this.skillId = 0;
        this.pendingSkill =0;
        this.damageValues.clear();
        this.hitCounts.clear();
        this.statusFlags = 0;
        this.slot = 0;
        this.selectedSkill =0;
        this.tempDefense = 0;
        this.lastDamage = 0;
        this.recoverTimer = 0;
        this.tempHeal = 0;
        this.tempShield = 0;
        this.shotCount=0;
        this.maxShots = 0;
        this.target = null;
        this.invincible = false;
        this.spriteType =0;
        this.scale = 0;
        this.stats = null;
        this.monsterStats = null;
        this.skillEffect = null;
        this.skillSound = null;
        this.animation = null;
        this.missAnimation = null;
        this.moveAnimation = "move";
        this.idleAnimation = "idle";
        this.bonusAttack = 0;
        this.baseDefense = 0;
        this.baseAttack = 0;
        this.shieldAmount = 0;
        this.absorbRatio = 0;
        this.comboTimer = 0;
        shieldRatio = 0;
        guardRatio = 0;
        this.damage.set(0);
        this.attackRange = 40;
        this.skillPicker.clear();
        this.priority = 0;
        this.isEnemy = false;
        this.resetTemporaryModifiers();
    }

    public void setScale(float s) {
        this.scale = s;
    }

    /**
     * True if any bit of status is set, so a mask of several flags matches when only one of them
     * is present.
     */
    public boolean hasStatus(int status) {
        return (status&this.statusFlags)!=0;
    }

    /**
     * A fresh roll times 1 plus crit power: a roll of 100 with bonusAttack 2 gives 300.
     */
    public float getCriticalDamage() {
        return rollDamage()*(1+getBonusAttack());
    }

    /** The name most skills use for getCriticalDamage. */
    public float getCritDamage() {
        return getCriticalDamage();
    }

    /** The name most skills use for rollDamage: a hit before any crit. */
    public float getRawDamage() {
        return rollDamage();
    }

    public void removeStatus(int status) {
        // Subtracting only the bits that are set clears them: flags 0x41 with status 0x40 leave
        // 0x01, and removing a flag that is not set subtracts 0.
        this.statusFlags -= (status&this.statusFlags);
    }
    /**
     * Fills a pet from its level row and the profile's pet info; the pet info supplies the skill
     * pool, sounds, behaviour and attack names.
     */
    public void setPet(PetTable2.PetLevel stats) {
        PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);

        PetTable2.PetInfo pet = playerData.pets.getPet(stats.petId);
        PetSkillTable.SkillEntry skillEntry = playerData.badges.getEntry(pet.petId);
        int sp = 0;
        if(playerData.playerData.hasBadge(skillEntry.petId)) {
            sp += skillEntry.spAdd;
        }

        this.skillId = pet.petId +0;
        this.stats = stats;
        // Timer comes from cooldown, delay from star and sprite type from level, as the other
        // setters do from their own rows.
        this.timer = stats.cooldown;
        this.delay = stats.star;
        this.spriteType = stats.level;

        boolean canRage = pet.postAttack;

        this.companionStats = null;
        this.monsterStats = null;

        this.weaponStats = null;

        this.skillEffect = pet.deathSfx;
        this.skillSound = pet.attackSfx;
        this.stateType = 1;

        // Clearing before adding keeps a reused state from holding the previous unit's skills.
        this.skillPicker.clear();
        this.skillPicker.addAll(pet.skillIds, pet.skillChances);

        animationId = pet.behavior;

        this.animations.clear();
        this.animations.addAll(pet.attackNames);
    }

    /**
     * Stores the raw table damage, which refreshMonsterDamage later reduces by the artifact
     * decrease. stateType reads group, so group must be set before this call.
     */
    public void setMonster(MonsterTable.MonsterSpawnInfo monsterInfo) {
        PlayerProfile playerData = ServiceLocator.get().getInstance(PlayerProfile.class);
        MonsterTable.MonsterInfo info = playerData.monsters.getMonster(monsterInfo.monsterId);

        this.skillId = info.id +1000;

        this.monsterStats = monsterInfo;
        this.damage.set(monsterInfo.dmgValue);
        this.timer = monsterInfo.c;
        this.delay = monsterInfo.spawnCount;
        this.spriteType = monsterInfo.level;
        this.shotCount = info.intervalSkillId;
        this.maxShots = info.interval;

        this.baseAttack = monsterInfo.critRate;
        this.bonusAttack =2.f;
        this.skillEffect = info.deadSfx;
        this.skillSound = info.attackSfx;
        this.stateType = group == 0 ? 3: 2;

        this.animations.clear();
        this.animations.addAll(info.attackAnims);
        this.skillPicker.clear();
        this.skillPicker.addAll(info.skillIds, info.skillChances);

        animationId = info.behavior;

        this.stats = null;
        this.companionStats = null;
        this.weaponStats = null;

        // Elite monsters get status bit 0x40 on top of any flags already set.
        if(info.elite) addStatus(0x40);
        switch (info.id) {
            case 45:
                baseDefense = 0.8f;
                this.missAnimation ="miss";
                break;
            case 61:
                float curLvl = playerData.playerData.getHeroLevel();
                // Monster 61's timer shrinks as hero level rises but never drops below 0.03: level
                // 0 gives 0.4, level 200000 gives 0.2, and the floor is reached near level 2.47
                // million.
                this.timer = Math.max(0.4f / (1.f + curLvl/200000f), 0.03f);
                break;
        }
    }

    /**
     * The passed row is set first so that refreshWeaponStats passes its null check. It is then
     * replaced by the row for the profile's current level, and timer, delay and spriteType are
     * overwritten by the refresh.
     */
    public void setWeapon(TowerConfigs.TowerLevel stats) {

        this.skillId = 3000;

        this.weaponStats = stats;
        this.timer = stats.cooldown;
        this.delay = stats.speed;
        this.spriteType = stats.level;

        this.monsterStats = null;
        this.companionStats = null;
        this.stats = null;

        this.skillEffect = null;
        this.skillSound = null;
        // The weapon's reach is 60 instead of the default 40.
        this.attackRange = 60f;
        this.stateType = 4;

        this.animationId = 101;

        refreshWeaponStats();

        this.animations.clear();
        this.animations.add("attack1");
        this.animations.add("attack2");
    }

    public void addStatus(int status) {
        this.statusFlags |= status;
    }

    /** The name EntityFactory uses for addStatus. */
    public void addFlag(int status) {
        addStatus(status);
    }

    /**
     * enableRageSkills lets the table's rage package add random extra thresholds; damage takes the
     * same artifact decrease that refreshMonsterDamage applies.
     */
    public void setCompanion(UnitTable.UnitInfo info, boolean enableRageSkills) {
        ArtifactStateResolver artifact = ServiceLocator.get().getInstance(ArtifactStateResolver.class);

        this.skillId = info.id + 2000;
        this.companionStats = info;
        this.damage.set((long) (info.dmg * (1-artifact.monsterDmgDecrease)));
        this.timer = info.cd;
        this.delay = info.spd;
        this.spriteType = info.level;
        this.stateType = 3;

        this.animationId = info.behavior;

        this.baseAttack = info.criChance;
        this.bonusAttack = info.criDmg;

        this.animations.clear();
        this.animations.addAll(info.attackAnims);

        this.maxShots = info.interval;
        this.shotCount = info.intervalSkillId;

        this.skillPicker.clear();
        this.skillPicker.addAll(info.skillIds, info.skillChances);

        switch (info.id) {
            case 4:
                this.animation ="idle";
                this.addStatus(0x1);
                break;
            case 158:
                this.attackRange = 200f;
                break;

        }

        // These are appended, not replaced, so the lists must be empty from reset; they stay
        // parallel, with one skill per threshold.
        this.damageValues.addAll(this.companionStats.rageHp);
        this.hitCounts.addAll(this.companionStats.rageSkills);

        if(info.ragePkg!=0 && enableRageSkills) {
            EnemyGroupTable.EnemyGroup nodes = ServiceLocator.get().getInstance(PlayerProfile.class).rageSkills.getGroup(info.ragePkg);
            if(nodes != null) {
                // Each of the group's count entries draws a threshold between minHp and maxHp and
                // picks a skill from its skillSet.
                for (int i = 0; i < nodes.count; ++i) {
                    float r = RandomUtil.randomFloatRange(nodes.minHp, nodes.maxHp);

                    NEXT: {
                        for (int p = 0; p < damageValues.size; p++) {
                            // r goes before the first value not above it: with [0.8, 0.5], r = 0.6
                            // lands at index 1, giving [0.8, 0.6, 0.5].
                            if (r >= damageValues.get(p)) {
                                // keep descending order
                                damageValues.insert(p, r);
                                hitCounts.insert(p, nodes.skillSet.pick());
                                break NEXT;
                            }
                        }

                        // No value at or below r was found, so r goes last: r = 0.3 after the list
                        // above is appended at the end.
                        damageValues.add(r);
                        hitCounts.add(nodes.skillSet.pick());
                    }
                }
            }
        }
        this.stats = null;
        this.monsterStats = null;
    }

    /**
     * The boosted attack of talent skills: only the crit path is raised, by the fraction boost
     * (0.2 makes a crit deal 1.2 times its normal amount); ordinary hits ignore it.
     */
    public float rollAttack(float boost){
        if(RandomUtil.randomBooleanChance(getBaseAttack()))
            return getCriticalDamage()*(1+boost);
        else
            return rollDamage();
    }
}
