package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.GemBag.GemInfo;
import app.assets.PlayerProfile;
import di.ServiceLocator;
import game.skill.Synthesizer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.GameHarness;

/** The forge of the main menu: gems put on and forged, slots, attribute removal, sale (synthesis: SynthesisScreenJobsTest). */
class ForgeJobsTest {

    PlayerProfile profile;
    PlayerData data;
    GemBag bag;

    @BeforeEach
    void newGame() {
        profile = GameHarness.newProfile();
        data = profile.playerData;
        bag = data.gemModel;
    }

    @Test
    void aGemIsPutOnTheHeroForgedAndTakenOff() {
        GemInfo gem = bag.createGem(1, 0);
        assertEquals(-1, bag.getEquipPosition(gem));

        bag.heroEquipped = gem.id; // PetPickDialog, the hero card
        ServiceLocator.get().getInstance(GemPowerManager.class).refreshStates();
        assertEquals(0, bag.getEquipPosition(gem));
        assertTrue(bag.equipToForging(gem));
        assertTrue(bag.isForging(gem));

        assertTrue(bag.unequipGem(gem));
        assertTrue(bag.removeForging(gem));
        assertEquals(-1, bag.getEquipPosition(gem));
        assertTrue(bag.isForgingEmpty());
    }

    @Test
    void forgeSlotsAreBoughtWithDiamondsUpToTheSlotsThereAre() {
        int[] prices = profile.gameConfig.unlockForgeSlotCost;
        data.addDiamondSrc(10_000, 0);
        // ForgeView: the price of the next slot is indexed by the slots already open
        while (bag.maxForge < prices.length) {
            assertTrue(data.spendDiamond(prices[bag.maxForge], 11));
            bag.maxForge += 1;
        }
        assertEquals(bag.forging.length, bag.maxForge);
        for (int i = 0; i < bag.maxForge; i++) {
            assertTrue(bag.equipToForging(bag.createGem(1, 0)));
        }
        assertFalse(bag.equipToForging(bag.createGem(1, 0)));
    }

    @Test
    void removingAnAttributeCostsDiamondsFragmentsAndItems() {
        GemInfo gem = bag.createGem(1, 0);
        while (gem.getAttrs().size == 0) gem = bag.createGem(1, 0);
        int attrs = gem.getAttrs().size;
        data.addDiamondSrc(100, 0);
        data.addFragment(50);
        data.addItem(5002, 40);
        data.addItem(5003, 30);

        // RemoveGemDialog's confirm: the four costs, then the attribute
        assertTrue(data.spendDiamond(100, 18));
        assertTrue(data.spendFragment(50));
        assertTrue(data.consumeItem(5002, 40));
        assertTrue(data.consumeItem(5003, 30));
        Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
        assertTrue(synthesizer.removeItem(gem, gem.getAttrAt(0)));
        assertEquals(attrs - 1, gem.getAttrs().size);
        assertFalse(data.spendFragment(1));
        assertFalse(data.consumeItem(5002, 1));
    }

    @Test
    void anAppraisedGemSellsForItsValueInDiamonds() {
        GemInfo gem = bag.createGem(1, 0);
        Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
        int value = synthesizer.calcValue(gem);
        int diamonds = data.getDiamond();

        assertTrue(value > 0 && data.canAddDiamond(value));
        assertTrue(bag.removeGem(gem)); // GemTrader's sale
        data.addDiamond(value, 6);
        assertEquals(diamonds + value, data.getDiamond());
        assertFalse(bag.removeGem(gem));
        assertTrue(data.consistAll());
    }
}
