/*
 * Loads pet definitions and their per-level stat rows from two JSON arrays, attaches each level
 * row to the pet named by its petId, and sorts each pet's rows by ascending level. A pet's
 * levelCounter is a count: 0 means not owned, and n selects levels index n - 1 as the current row.
 * The stat getters combine that row, or the next one, with bonus values read from shared services
 * obtained through ServiceLocator. load also records the total base hp and damage so that verify
 * can later recompute and compare them.
 */
package app.data.table;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.GemPowerManager;
import app.artifact.PetAbilityCalculator;
import app.artifact.SuperOrbResolver;
import app.assets.EventRouter;
import app.assets.SoundPlayer2;
import app.util.SecureInt;
import app.util.UiUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

import java.util.Comparator;

public class PetTable2 {
    /**
     * One row of the level table; each row is attached to the pet whose id matches petId.
     */
    public static final class PetLevel implements Json.Serializable {
        /**
         * load looks up the PetInfo with this id and adds the row to its levels, so the pet must
         * appear in the pet array.
         */
        public int petId;
        public int resId;
        public int level;

        public long baseDamage;

        public long baseHp;

        public int star;

        public float cooldown;

        public long levelUpCost;

        public int skillId;
        public float critDamage, critChance;
        public int debuff;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue arg1) {
            petId = arg1.getInt("pd");
            resId = arg1.getInt("rd");
            level = arg1.getInt("l");
            baseDamage = arg1.getLong("d");
            baseHp = arg1.getLong("h");
            star = arg1.getInt("s");
            cooldown = arg1.getFloat("c");
            levelUpCost = arg1.getLong("lu");
            skillId = arg1.getInt("sk");
            // The value under "re" is read and dropped. The key must still be present, because
            // JsonValue.getInt without a default throws IllegalArgumentException for a missing
            // child.
            arg1.getInt("re");
            critDamage = arg1.getFloat("crd");
            critChance = arg1.getFloat("crc");
            debuff = arg1.getInt("db");

        }

    }

    public static class PetInfo implements Json.Serializable {
        public int petId;
        public int hatchCount;
        public int petType;
        public float energy;
        public int talentSkill;

        public String name, egg;
        public Array<String> attackNames;
        public int starLevel;

        public int heroBullet, bulletChance, unlockPrestige;

        public boolean postAttack;
        public String attackSfx, deathSfx;

        public String contractName, contractIcon;
        public int behavior;
        public int[] skillIds, skillChances;

        public IntArray talentElements;
        public int levelTrigger120, levelTrigger180;

        /**
         * 0 means the pet is not owned. A value n makes levels.get(n - 1) the current row and
         * levels.get(n) the next one.
         */
        public SecureInt levelCounter = new SecureInt(0);

        /**
         * Empty until load appends rows. load then sorts them by level, so index order matches
         * level order.
         */
        public Array<PetLevel> levels = new Array<PetLevel>();

        @Override
        public void write(Json json) {

        }

        /**
         * Returns a critical-hit chance: the current row's critChance plus the artifact, ability
         * and gem bonuses, added directly. Through Math.max, an unowned pet (counter 0) still uses
         * levels index 0, and a pet with no level rows makes levels.get throw.
         */
        public float getAttackPower() {
            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);
            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);

            PetInfo myPet = this;
            PetLevel myPetLevel = myPet.levels.get(Math.max(0, myPet.levelCounter.getValue() - 1));

            GemPowerManager petGemStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petGemStateManager.getState(petId);// gem

            return myPetLevel.critChance + artifactStateResolver.petCriChanceAdded + petAbility.criticalChance + petEquipState.criChance;
        }

        /**
         * Multiplies the current row's baseDamage by one plus the summed bonus fractions, and the
         * cast truncates toward zero. For example, baseDamage 100 with bonuses 0.2, 0.1, 0 and
         * 0.05 gives 100 × 1.35 = 135. Counter 0 falls back to levels index 0, as in
         * getAttackPower.
         */
        public long getDamageOutput() {
            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);

            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);
            PetInfo myPet = this;
            PetLevel myPetLevel = myPet.levels.get(Math.max(0, myPet.levelCounter.getValue() - 1));
            SuperOrbResolver superOrbStateManager = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);

            GemPowerManager petEquipStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petEquipStateManager.getState(petId);// gem

            return (long) (myPetLevel.baseDamage * (petAbility.dmg + 1 + artifactStateResolver.petDmgAdded + superOrbStateManager.dragonDmg + petEquipState.damage));
        }

        /**
         * Follows the same scheme as getDamageOutput but uses baseHp and the hp bonuses, and also
         * adds battleState.hitTimer into the multiplier.
         */
        public long getHealthOutput() {
            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);

            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);
            PetInfo myPet = this;
            PetLevel myPetLevel = myPet.levels.get(Math.max(0, myPet.levelCounter.getValue() - 1));
            BattleState battleState = ServiceLocator.getInjector().getInstance(BattleState.class);
            SuperOrbResolver superOrbStateManager = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);

            GemPowerManager petEquipStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petEquipStateManager.getState(petId);// gem

            return (long) (myPetLevel.baseHp * (petAbility.hp + 1 + artifactStateResolver.petHpAdded + battleState.hitTimer + petEquipState.hp + superOrbStateManager.dragonHp));
        }

        /**
         * Divides damage by the current row's cooldown and returns 0 for an unowned pet. Damage
         * 135 with cooldown 1.5 gives 90. A cooldown of 0 makes the float quotient infinite, which
         * the cast turns into Long.MAX_VALUE.
         */
        public long getFireRate() {
            if (!isOwned()) return 0;
            float cooldown = getCurrentLevel().cooldown;
            return (long) (this.getDamageOutput() / cooldown);
        }

        /**
         * Applies the getDamageOutput formula to the next row. It returns 0 when there is no next
         * row, that is, when the pet is unowned or already at its last row.
         */
        public long getNextDamageOutput() {
            PetLevel myPetLevel = this.getNextLevel();
            if (myPetLevel == null) {
                return 0;
            }
            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);

            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);
            SuperOrbResolver superOrbStateManager = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);
            GemPowerManager petEquipStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petEquipStateManager.getState(petId);// gem

            return (long) (myPetLevel.baseDamage * (petAbility.dmg + 1 + artifactStateResolver.petDmgAdded + superOrbStateManager.dragonDmg + petEquipState.damage));
        }

        /**
         * Divides next-level damage by the next row's cooldown. An unowned pet and a pet at its
         * last row both give 0.
         */
        public long getNextFireRate() {
            if (!isOwned()) {
                return 0;
            }
            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);

            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);
            PetLevel myNextPetLevel = this.getNextLevel();
            SuperOrbResolver superOrbStateManager = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);
            GemPowerManager petEquipStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petEquipStateManager.getState(petId);// gem

            if (myNextPetLevel == null) return 0;
            // The division applies to the whole product, so baseDamage 200 with multiplier 1.35
            // and cooldown 2 gives 270 / 2 = 135.
            return (long) (myNextPetLevel.baseDamage * (petAbility.dmg + 1 + artifactStateResolver.petDmgAdded + superOrbStateManager.dragonDmg + petEquipState.damage) / myNextPetLevel.cooldown);
        }

        /**
         * Next-row counterpart of getHealthOutput with the same additive terms. It returns 0 when
         * there is no next row.
         */
        public long getNextHealthOutput() {
            PetLevel myNextPetLevel = this.getNextLevel();
            if (myNextPetLevel == null) return 0;

            PetAbilityCalculator petAbilityCalculator = ServiceLocator.getInjector().getInstance(PetAbilityCalculator.class);
            ArtifactStateResolver artifactStateResolver = ServiceLocator.getInjector().getInstance(ArtifactStateResolver.class);

            PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petId);
            BattleState battleState = ServiceLocator.getInjector().getInstance(BattleState.class);
            SuperOrbResolver superOrbStateManager = ServiceLocator.getInjector().getInstance(SuperOrbResolver.class);
            GemPowerManager petEquipStateManager = ServiceLocator.getInjector().getInstance(GemPowerManager.class);
            GemPowerManager.GemPowerState petEquipState = petEquipStateManager.getState(petId);// gem

            return (long) (myNextPetLevel.baseHp * (petAbility.hp + 1 + artifactStateResolver.petHpAdded + battleState.hitTimer + superOrbStateManager.dragonHp + petEquipState.hp));
        }

        /**
         * A counter of n selects levels index n as the next row. With three rows, counter 1 gives
         * index 1. Counter 3 gives null because no row follows, and counter 0 gives null because
         * an unowned pet has no next level.
         */
        public PetLevel getNextLevel() {
            int levelIndex = levelCounter.getValue();
            if (levelIndex != 0 && levelIndex < levels.size) {
                PetLevel nextLevel = levels.get(levelIndex);
                return nextLevel;
            }
            return null;
        }

        /**
         * Counter n maps to levels index n - 1. It returns null for 0 (not owned) or for a counter
         * larger than the row count.
         */
        public PetLevel getCurrentLevel() {
            int lvIndex = levelCounter.getValue();
            if (lvIndex != 0 && lvIndex <= levels.size) {
                PetLevel result = levels.get(lvIndex - 1);
                return result;
            }
            return null;
        }

        public boolean isOwned() {
            return levelCounter.getValue() > 0;
        }

        /**
         * Advances one level only when a next row exists, so it cannot make an unowned pet owned;
         * setLevel is needed for that. Reaching exactly 50 also dispatches event 5 through
         * EventRouter. Each successful step plays the level-up sound and posts 1007 on the
         * EventBus before returning true.
         */
        public boolean tryLevelUp() {
            if (this.getNextLevel() != null) {
                levelCounter.add(1);
                if (levelCounter.getValue() == 50) {
                    ServiceLocator.getInjector().getInstance(EventRouter.class).dispatchEvent(5, 1L);
                }
                ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_levelup_dragon.mp3");

                ServiceLocator.getInjector().getInstance(EventBus.class).post(1007, null);
                return true;
            }
            return false;
        }

        /**
         * The move, critical_hit, idle and summon_cost_coef keys are read and discarded. They must
         * still be present, because these getters throw when a key is missing.
         */
        @Override
        public void read(Json json, JsonValue arg1) {
            petId = arg1.getInt("id");
            petType = arg1.getInt("type");
            hatchCount = arg1.getInt("hatch");
            energy = arg1.getFloat("energy");
            talentSkill = arg1.getInt("talent_skill");

            name = arg1.getString("name");
            arg1.getString("move");
            egg = arg1.getString("egg");
            arg1.getString("critical_hit");

            arg1.getString("idle");
            starLevel = arg1.getInt("star_level");
            heroBullet = arg1.getInt("hero_bullet");
            bulletChance = arg1.getInt("bullet_chance");
            unlockPrestige = arg1.getInt("unlock_prestige");
            postAttack = arg1.getBoolean("post_attack");

            String attackString = arg1.getString("attack");
            // attack holds a JSON array of strings inside a string, so it is parsed a second time
            // before being wrapped in a libGDX Array. skill_ids, skill_chances and talent_elements
            // are handled the same way.
            attackNames = new Array<String>(json.fromJson(String[].class, attackString));
            deathSfx = UiUtils.resolveSfx(arg1.getString("sfx_dead"));

            attackSfx = UiUtils.resolveSfx(arg1.getString("sfx_attack"));
            contractName = arg1.getString("contract_name");
            contractIcon = arg1.getString("contract_icon");
            behavior = arg1.getInt("behavior");
            skillIds = json.fromJson(int[].class, arg1.getString("skill_ids"));
            skillChances = json.fromJson(int[].class, arg1.getString("skill_chances"));
            talentElements = new IntArray(json.fromJson(int[].class, arg1.getString("talent_elements")));
            arg1.getFloat("summon_cost_coef");
            levelTrigger120 = arg1.getInt("level_trigger_120");
            levelTrigger180 = arg1.getInt("level_trigger_180");
        }

        /**
         * Writes the counter directly without a range check. Callers must keep it between 0 and
         * levels.size, because a larger value makes getCurrentLevel return null.
         */
        public void setLevel(int lvl) {
            this.levelCounter.setValue(lvl);
        }

    }

    /**
     * Sum of baseHp over every level row read by load, kept for verify.
     */
    long totalHp;

    long totalDamage;

    /**
     * Pets keyed by id. When an id repeats in the pet array, the map keeps the last pet.
     */
    IntMap<PetInfo> pets = new IntMap<PetTable2.PetInfo>();

    private PetTable2() {
    }

    //initialize
    public static PetTable2 load(String infoJson, String levelJson, Json json, JsonReader reader) {
        // Pets must be read before level rows, because each row is attached by looking up its pet.
        // A row whose petId has no pet makes pets.get return null, and the add throws
        // NullPointerException.
        PetTable2 result = new PetTable2();

        //read all pets
        JsonValue petArray = reader.parse(infoJson);
        for (int i = 0; i < petArray.size; i++) {
            PetInfo petInfo = json.readValue(PetInfo.class, petArray.get(i));
            result.pets.put(petInfo.petId, petInfo);
        }

        JsonValue levelArray = reader.parse(levelJson);

        for (int i = 0; i < levelArray.size; i++) {
            PetLevel levelInfo = json.readValue(PetLevel.class, levelArray.get(i));
            // These totals are summed in row order, while verify sums pet by pet. Long addition
            // wraps modulo 2^64 and the result does not depend on order, so the two sums still
            // agree even if one overflows.
            result.totalHp += levelInfo.baseHp;
            result.totalDamage += levelInfo.baseDamage;
            result.pets.get(levelInfo.petId).levels.add(levelInfo);
        }

        // Sorts ascending by level so that levels index n - 1 holds the row for counter n,
        // provided the levels run 1, 2, 3 without gaps.
        Comparator<PetLevel> petLevelSorter = new Comparator<PetLevel>() {
            @Override
            public int compare(PetLevel o1, PetLevel o2) {
                if (o1.level > o2.level)
                    return 1;
                if (o1.level < o2.level)
                    return -1;
                return 0;
            }
        };

        for (PetInfo petInfo : result.pets.values()) {
            petInfo.levels.sort(petLevelSorter);
        }

        return result;
    }


    public IntMap<PetInfo> getPets() {
        return pets;
    }

    /**
     * Returns null for an unknown id.
     */
    public PetInfo getPet(int id) {
        return pets.get(id);
    }

    /**
     * Recomputes both base sums from the rows now attached to the pets and compares them with the
     * totals from load. Any difference is reported through GameUtil.uploadUserMachine, and then
     * throw null raises a NullPointerException, so the caller gets a failure instead of a return.
     */
    public void verify() {
        long sumAtk = 0;
        long sumHp = 0;
        for (PetInfo petInfo : pets.values()) {
            for (int i = 0; i < petInfo.levels.size; i++) {
                PetLevel petLevel = petInfo.levels.get(i);
                sumAtk += petLevel.baseDamage;
                sumHp += petLevel.baseHp;
            }
        }

        if (!(sumAtk == totalDamage && sumHp == totalHp)) {
            GameUtil.uploadUserMachine("pet data has been modified.");
            throw null;
        }
    }

}
