/*
 * Turns the forged quantity into six stat bonuses: hero and dragon damage, hp and crit damage.
 * Each stat has a coefficient table; thresholdAt maps a step to the forge count it needs, findStep
 * picks the highest step reached, and each step is worth 1%. init must run first because it sets
 * gameData; updateSteps caches steps and the nearest next threshold, and updatePercents reports
 * progress inside each current step, recomputing steps once that threshold is reached. forUnit
 * turns the damage fractions into flat damage for one unit.
 */
package app.artifact;

import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import app.assets.PlayerProfile;
import app.util.SecureLong;
import di.EventBus;
import di.ServiceLocator;

public class SuperOrbResolver {

    /**
     * Bonus fractions, each equal to its step times 0.01.
     */
    public float heroDmg;
    public float heroHp;
    public float heroCriDmg;
    public float dragonDmg;
    public float dragonHp;
    public float dragonCriDmg;
    public PlayerProfile gameData;

    /**
     * Smallest forge count at which any of the six stats reaches its next step; updatePercents
     * compares against it to skip recomputation.
     */
    private long nextThreshold;

    public int heroDmgStep, heroHpStep, heroCriDmgStep, dragonDmgStep, dragonHpStep, dragonCriDmgStep;
    public float heroDmgPercent, heroHpPercent, heroCriDmgPercent, dragonDmgPercent, dragonHpPercent, dragonCriDmgPercent;
    /**
     * Coefficients a, b, c, d of the formula in thresholdAt; for this table step 1 needs
     * 5000+1000+500+50 = 6550.
     */
    float heroDmgTable[] = { 5000f, 1000f, 500f, 50f };
    float heroHpTable[] = { 5000f, 1500f, 600f, 70f };
    float heroCriDmgTable[] = { 50000f, 2000f, 1000f, 60f };

    float dragonDmgTable[] = { 30000f, 1500f, 1000f, 70f };
    float dragonHpTable[] = { 60000f, 10000f, 1000f, 80f };
    float dragonCriDmgTable[] = { 10000f, 1000f, 100f, 30f };
    /**
     * Copy of the forge quantity taken in init; the step and percent code reads playerData
     * directly instead.
     */
    public SecureLong forgeQuantity = new SecureLong();

    public void init() {
        gameData = ServiceLocator.getInstance().getInstance(PlayerProfile.class);
        forgeQuantity.setValue(gameData.playerData.getForgeQuantity());
        updateSteps();
        updatePercents();
    }

    public void updateSteps() {
        long forge = gameData.playerData.getForgeQuantity();

        heroDmgStep = findStep(heroDmgTable, forge);
        heroDmg = heroDmgStep * 0.01f;// 每档提升1%
        float cap = Float.MAX_VALUE;
        cap = Math.min(thresholdAt(heroDmgTable, heroDmgStep + 1), cap);

        heroHpStep = findStep(heroHpTable, forge);
        heroHp = heroHpStep * 0.01f;// 每档提升1%
        cap = Math.min(thresholdAt(heroHpTable, heroHpStep + 1), cap);

        heroCriDmgStep = findStep(heroCriDmgTable, forge);
        heroCriDmg = heroCriDmgStep * 0.01f;// 每档提升1%
        cap = Math.min(thresholdAt(heroCriDmgTable, heroCriDmgStep + 1), cap);

        dragonDmgStep = findStep(dragonDmgTable, forge);
        dragonDmg = dragonDmgStep * 0.01f;// 每档提升1%
        cap = Math.min(thresholdAt(dragonDmgTable, dragonDmgStep + 1), cap);

        dragonHpStep = findStep(dragonHpTable, forge);
        dragonHp = dragonHpStep * 0.01f;// 每档提升1%
        cap = Math.min(thresholdAt(dragonHpTable, dragonHpStep + 1), cap);

        dragonCriDmgStep = findStep(dragonCriDmgTable, forge);
        dragonCriDmg = dragonCriDmgStep * 0.01f;// 每档提升1%
        cap = Math.min(thresholdAt(dragonCriDmgTable, dragonCriDmgStep + 1), cap);
        // Casting the minimum to long gives the first forge count at which recomputation is due.
        nextThreshold = (long)cap;
    }

    public void updatePercents() {
        long forge = gameData.playerData.getForgeQuantity();

        // Posts event 1049 after the steps change, before the percents are recomputed against the
        // new steps.
        if (forge >= nextThreshold) {
            updateSteps();
            ServiceLocator.getInstance().getInstance(EventBus.class).post(1049, null);
        }

        long lo, hi;
        lo = thresholdAt(heroDmgTable, heroDmgStep);
        hi = thresholdAt(heroDmgTable, heroDmgStep + 1);
        // Example: forge 10000 at hero damage step 1 gives lo 6550 and hi 14112, so 3450*100/7562
        // is about 45.6.
        heroDmgPercent = (forge - lo) * 100f / (hi - lo);
        lo = thresholdAt(heroHpTable, heroHpStep);
        hi = thresholdAt(heroHpTable, heroHpStep + 1);
        heroHpPercent = (forge - lo) * 100f / (hi - lo);
        lo = thresholdAt(heroCriDmgTable, heroCriDmgStep);
        hi = thresholdAt(heroCriDmgTable, heroCriDmgStep + 1);
        heroCriDmgPercent = (forge - lo) * 100f / (hi - lo);
        lo = thresholdAt(dragonDmgTable, dragonDmgStep);
        hi = thresholdAt(dragonDmgTable, dragonDmgStep + 1);
        dragonDmgPercent = (forge - lo) * 100f / (hi - lo);
        lo = thresholdAt(dragonHpTable, dragonHpStep);
        hi = thresholdAt(dragonHpTable, dragonHpStep + 1);
        dragonHpPercent = (forge - lo) * 100f / (hi - lo);
        lo = thresholdAt(dragonCriDmgTable, dragonCriDmgStep);
        hi = thresholdAt(dragonCriDmgTable, dragonCriDmgStep + 1);
        dragonCriDmgPercent = (forge - lo) * 100f / (hi - lo);
    }

    /**
     * The flat damage the super orb adds to a unit (pet id, or 3000 for the swordsman's weapon):
     * its damage share (dragonDmg for pets, heroDmg for the weapon) of the unit's base damage at
     * its current level. Null while no super orb is forged or the unit is unknown.
     */
    public SuperOrb forUnit(int unitId) {
        // A forge quantity of 0 or less leaves every stat at step 0, so no orb is returned rather
        // than a zero-damage one.
        if (gameData == null || gameData.playerData.getForgeQuantity() <= 0) {
            return null;
        }
        long base;
        float share;
        if (unitId == 3000) {
            TowerConfigs.TowerLevel level = gameData.getSwordman().getByLevel(gameData.playerData.swordsman.getLevel());
            if (level == null) {
                return null;
            }
            base = level.damage;
            share = heroDmg;
        } else {
            PetTable2.PetInfo pet = gameData.pets.getPet(unitId);
            PetTable2.PetLevel level = pet == null ? null : pet.getCurrentLevel();
            if (level == null) {
                return null;
            }
            base = (long) level.baseDamage;
            share = dragonDmg;
        }
        SuperOrb orb = new SuperOrb();
        // Truncates toward zero: a pet with base damage 2000 at dragon step 3 (share 0.03) gets
        // 60.
        orb.damage = (long) (base * share);
        return orb;
    }

    /** Flat damage a super orb adds to one unit. */
    public static final class SuperOrb {
        public long damage;
    }

    @Override
    public String toString() {
        return "SuperOrbResolver [heroDmg=" + heroDmg + ", heroHp=" + heroHp + ", heroCriDmg=" + heroCriDmg
                + ", dragonDmg=" + dragonDmg + ", dragonHp=" + dragonHp + ", dragonCriDmg=" + dragonCriDmg
                + ", nextThreshold=" + nextThreshold + ", heroDmgStep=" + heroDmgStep + ", heroHpStep=" + heroHpStep
                + ", heroCriDmgStep=" + heroCriDmgStep + ", dragonDmgStep=" + dragonDmgStep + ", dragonHpStep="
                + dragonHpStep + ", dragonCriDmgStep=" + dragonCriDmgStep + ", heroDmgPercent=" + heroDmgPercent
                + ", heroHpPercent=" + heroHpPercent + ", heroCriDmgPercent=" + heroCriDmgPercent
                + ", dragonDmgPercent=" + dragonDmgPercent + ", dragonHpPercent=" + dragonHpPercent
                + ", dragonCriDmgPercent=" + dragonCriDmgPercent + ", forgeQuantity=" + forgeQuantity + "]";
    }

    /**
     * Returns the largest step whose threshold is at most forge, assuming thresholds grow with
     * step. It jumps 100 steps while forge exceeds the threshold 100 ahead, then walks one step at
     * a time until forge falls below a threshold. Example with the hero damage table: forge 6549
     * returns 0; forge 6550 stops at threshold(2) = 14112 and returns 1.
     */
    private int findStep(float table[], long forge) {
        int step, i;
        long lo;
        step = 1;
        lo = thresholdAt(table, step);
        i = 0;// 0: 100倍查找， 1: 1倍查找
        if (forge < lo) {
            return 0;
        } else {
            while (forge >= lo) {
                if (i == 0) { // 找100倍
                    long du = thresholdAt(table, step + 100);
                    if (forge > du) {
                        step += 100;
                        lo = du;
                    } else {
                        i = 1;
                    }
                } else {
                    lo = thresholdAt(table, ++step);
                }
            }
        }
        return step - 1;
    }

    /**
     * Step 0 always maps to 0, so progress through the first step starts from zero.
     */
    private long thresholdAt(float table[], int step) {
        // y =a*t+ (t^1.2) * b + (t^1.5) * c + (t^3)*d
        return Math.round(
                table[0] * step + Math.pow(step, 1.2f) * table[1] + Math.pow(step, 1.5f) * table[2]
                        + Math.pow(step, 3) * table[3]);
    }

}
