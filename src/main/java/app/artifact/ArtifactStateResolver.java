/*
 * Sums the levelled artifacts of the current player profile into public bonus fields, dividing
 * each table parameter by 100, so a stored 25 becomes 0.25. resolve is the only entry point. It
 * zeroes every field through resetStats, then takes one of two paths. In foreign land only
 * artifact 15 counts; otherwise it walks all artifacts and accumulates their parameters by type.
 * The fields hold the result of the last resolve until the next call. The normal path also sets a
 * long-press duration on the battle InputController.
 */
package app.artifact;

import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle2.InputController;
import app.data.table.ArtifactTable;
import di.ServiceLocator;

public class ArtifactStateResolver {
    public float moneyBonus;
    public float monsterDmgDecrease;
    public float monsterHpDecrease;
    public float energyBonusPerSec;
    public float energyBonusHeroAttack;
    public float farmBonus;
    public float bombProbAdded;
    public float fireRateAdded;
    public float fireRateBonus;
    public float heroDmgAdded;
    public float heroHpAdded;
    public float heroCriChanceAdded;
    public float heroCriDmgAdded;
    /**
     * Reciprocal of the type-14 parameter rather than a percentage: a parameter of 4 gives 0.25.
     */
    public float heroCooldownFactor;
    public float petDmgAdded;
    public float petHpAdded;
    public float petCriChanceAdded;
    public float petCriDmgAdded;
    public float heroLevelupMoneyDecrease;
    public float petLevelupMoneyDecrease;
    public float eggInbucationDecrease;
    public float prestigeBonus;
    public float bossBonus;
    /**
     * Besides its own use, it scales the long-press duration set at the end of resolve's normal
     * path.
     */
    public float bossDecrease;

    /**
     * Clears every field so that resolve's += steps start from zero; without this, a second
     * resolve would count every artifact twice.
     */
    private void resetStats() {
        moneyBonus = 0;
        monsterHpDecrease = 0;
        monsterDmgDecrease = 0;
        energyBonusPerSec = 0;
        energyBonusHeroAttack = 0;
        farmBonus = 0;
        bombProbAdded = 0;
        fireRateAdded = 0;
        fireRateBonus = 0;
        heroDmgAdded = 0;
        heroHpAdded = 0;
        heroCriChanceAdded = 0;
        heroCriDmgAdded = 0;
        heroCooldownFactor = 0;
        petDmgAdded = 0;
        petHpAdded = 0;
        petCriChanceAdded = 0;
        petCriDmgAdded = 0;
        heroLevelupMoneyDecrease = 0;
        petLevelupMoneyDecrease = 0;
        eggInbucationDecrease = 0;
        prestigeBonus = 0;
        bossBonus = 0;
        bossDecrease = 0;
    }

    /**
     * Needs a PlayerProfile registered in the ServiceLocator. On the normal path it also needs a
     * GameScreen whose engine has an InputController system.
     */
    public void resolve() {
        resetStats();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        // This path returns before the type loop and before the long-press update. All other
        // fields stay zero, and the InputController keeps whatever duration it had.
        if (profile.playerData.foreignLand) {
            // only artifact 15 applies
            ArtifactTable.ArtifactInfo aif = profile.artifacts.getById(15);
            // Level 0 means the artifact is not levelled, so bossBonus and bossDecrease stay 0.
            if (aif.level > 0) {
                bossBonus = aif.getPrevParam1() / 100.0f;
                bossDecrease = aif.getPrevParam2() / 100.0f;
            }
            return;
        }

        for (ArtifactTable.ArtifactInfo aif : profile.artifacts.getArtifacts().values()) {
            // An unlevelled artifact adds nothing here, matching the level check on the
            // foreign-land path.
            if (aif.level == 0) {
                continue;
            }
            // Artifacts of the same type add up with +=: two type-5 artifacts with parameters 10
            // and 15 give moneyBonus 0.25. Types outside 1 to 15 are ignored.
            switch (aif.type) {
                case 1: // hp,dmg,cridmg,crichance
                    heroHpAdded += aif.getPrevParam1() / 100f;
                    heroDmgAdded += aif.getPrevParam2() / 100f;
                    heroCriDmgAdded += aif.getPrevParam3() / 100f;
                    heroCriChanceAdded += aif.getPrevParam4() / 100f;
                    break;
                case 2: // reduce monster dmg
                    monsterDmgDecrease += aif.getPrevParam1() / 100f;
                    break;
                case 3: // bomb probability
                    bombProbAdded += aif.getPrevParam1() / 100f;
                    break;
                case 4: // egg incubation time
                    eggInbucationDecrease += aif.getPrevParam1() / 100f;
                    break;
                case 5: // money bonus
                    moneyBonus += aif.getPrevParam1() / 100f;
                    break;
                case 6: // pet
                    petHpAdded += aif.getPrevParam1() / 100f;
                    petDmgAdded += aif.getPrevParam2() / 100f;
                    petCriDmgAdded += aif.getPrevParam3() / 100f;
                    petCriChanceAdded += aif.getPrevParam4() / 100f;
                    break;
                case 7: // reduce monster hp
                    monsterHpDecrease += aif.getPrevParam1() / 100f;
                    break;
                case 8: // reduce money spend on hero levelup
                    heroLevelupMoneyDecrease += aif.getPrevParam1() / 100f;
                    break;
                case 9: // reduce money spend on pet upgrade
                    petLevelupMoneyDecrease += aif.getPrevParam1() / 100f;
                    break;
                case 10: // energy bonus per second, hero attack energy bonus
                    energyBonusPerSec += aif.getPrevParam1() / 100f;
                    energyBonusHeroAttack += aif.getPrevParam2() / 100f;
                    break;
                case 11: // fire rate
                    fireRateAdded += aif.getPrevParam1() / 100f;
                    fireRateBonus += aif.getPrevParam2() / 100f;
                    break;
                case 12: // farm
                    farmBonus += aif.getPrevParam1() / 100f;
                    break;
                case 13: // prestige
                    prestigeBonus += aif.getPrevParam1() / 100f;
                    break;
                case 14:
                    // Assigns instead of adding and skips the /100, so a later type-14 artifact
                    // replaces an earlier one. This is float division, so a parameter of 0 yields
                    // Infinity rather than an exception.
                    heroCooldownFactor = 1.0f / aif.getPrevParam1();
                    break;
                case 15:
                    // Assigned, not summed, so only the last type-15 artifact met in iteration
                    // counts.
                    bossBonus = aif.getPrevParam1() / 100f;
                    bossDecrease = aif.getPrevParam2() / 100f;
                    break;
            }
        }

        // Reached only on the normal path. The base long press of 0.5 is scaled by 1 -
        // bossDecrease: a bossDecrease of 0.2 gives 0.5 * 0.8 = 0.4, and 0 keeps 0.5.
        InputController ic = ServiceLocator.get().getInstance(GameScreen.class).engine.getSystem(InputController.class);

        // long-press duration shrinks with bossDecrease
        ic.setLongPressDuration(0.5f * (1 - bossDecrease));
    }

    @Override
    public String toString() {
        return "ArtifactStateResolver [" +
                "moneyBonus=" + moneyBonus +
                ", monsterDmgDecrease=" + monsterDmgDecrease +
                ", monsterHpDecrease=" + monsterHpDecrease +
                ", energyBonusPerSec=" + energyBonusPerSec +
                ", energyBonusHeroAttack=" + energyBonusHeroAttack +
                ", farmBonus=" + farmBonus +
                ", bombProbAdded=" + bombProbAdded +

                ", heroDmgAdded=" + heroDmgAdded +
                ", heroHpAdded=" + heroHpAdded +
                ", heroCriChanceAdded=" + heroCriChanceAdded +
                ", heroCriDmgAdded=" + heroCriDmgAdded +

                ", petDmgAdded=" + petDmgAdded +
                ", petHpAdded=" + petHpAdded +
                ", petCriChanceAdded=" + petCriChanceAdded +
                ", petCriDmgAdded=" + petCriDmgAdded +

                ", heroLevelupMoneyDecrease=" + heroLevelupMoneyDecrease +
                ", petLevelupMoneyDecrease=" + petLevelupMoneyDecrease +
                ", eggInbucationDecrease=" + eggInbucationDecrease +
                ", prestigeBonus=" + prestigeBonus +
                ']';
    }
}
