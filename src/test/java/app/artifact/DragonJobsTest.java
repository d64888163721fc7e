package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.UnlockableTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.GameHarness;

/** The dragon tab: eggs hatching, level-up, skill unlock, the battle team and badges. */
class DragonJobsTest {

    PlayerProfile profile;
    PlayerData data;

    @BeforeEach
    void newGame() {
        profile = GameHarness.newProfile();
        data = profile.playerData;
    }

    @Test
    void aBoughtEggHatchesWhenItsIncubationHasRunDown() {
        PetTable2.PetInfo pet = profile.pets.getPet(2);
        // EggPurchaseDialog.completePurchase
        data.setDragonLevel(pet.petId, 0);
        data.startIncubation(pet.petId, pet.hatchCount);
        assertFalse(pet.isOwned());

        data.update(pet.hatchCount - 1);
        assertTrue(data.getIncubationTime(pet.petId) > 0);
        data.update(1);
        assertEquals(0, data.getPendingHatches() - 1);
        data.finishIncubation(pet.petId); // the egg card of the dragon tab
        assertTrue(pet.isOwned());
        assertEquals(1, pet.levelCounter.getValue());
    }

    @Test
    void aDragonLevelsUpForItsLevelCostUntilItsLastLevel() {
        PetTable2.PetInfo pet = profile.pets.getPet(1); // a new game owns dragon 1
        long cost = pet.getCurrentLevel().levelUpCost;
        data.addMoney(cost - data.getMoney(), 3);

        // LevelUpScreen: pay, then level up
        assertTrue(data.spendMoney(cost, 1));
        assertTrue(pet.tryLevelUp());
        data.levelUpDragon(pet.petId);
        assertEquals(2, pet.levelCounter.getValue());
        assertEquals(2, data.getDragonLevelRaw(pet.petId));
        assertFalse(data.spendMoney(pet.getCurrentLevel().levelUpCost, 1));

        while (pet.tryLevelUp()) {
            data.levelUpDragon(pet.petId);
        }
        assertEquals(pet.levels.size, pet.levelCounter.getValue());
    }

    @Test
    void dragonSkillsUnlockWithGoldenFragmentsOrDiamonds() {
        UnlockableTable.UnlockableInfo byFragments = profile.nanaSkills.getInfo(1);
        UnlockableTable.UnlockableInfo byDiamonds = profile.nanaSkills.getInfo(3);
        assertFalse(data.spendFragment(byFragments.unlockFragment));

        data.addFragment(byFragments.unlockFragment);
        assertTrue(data.spendFragment(byFragments.unlockFragment));
        data.addNanSk(byFragments);
        data.addDiamondSrc(byDiamonds.unlockDiamond, 0);
        assertTrue(data.spendDiamond(byDiamonds.unlockDiamond, 9));
        data.addNanSk(byDiamonds);

        assertTrue(data.hasNanSk(1) && data.hasNanSk(3));
        assertFalse(data.hasNanSk(2));
        assertEquals(0, data.getFragment());
    }

    @Test
    void theTeamsBadgesAreCheckedAndABadgeRaisesTheDragonsLevelCap() {
        StageStats stats = di.ServiceLocator.get().getInstance(StageStats.class);
        // PetSelectDialog3: slots 1-3 and the assistant
        data.top = 1;
        data.bottom = 1;
        assertTrue(data.isSelectedHero(1));
        assertTrue(data.hasEmptySlot()); // a team dragon without its badge

        assertEquals(120, stats.stageScores.get(1, 0));
        assertTrue(data.addBadge(1));
        assertFalse(data.addBadge(1));
        assertTrue(data.hasBadge(1));
        assertEquals(180, stats.stageScores.get(1, 0));
        assertFalse(data.hasEmptySlot());
    }
}
