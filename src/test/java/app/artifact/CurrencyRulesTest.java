package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.util.SecureInt;
import app.util.SecureLong;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;
import testsupport.GameHarness;

/** The ledger rule every price of the menus rests on: a balance its ledger does not explain cannot be spent. */
class CurrencyRulesTest {

    @Test
    void aSpendIsRefusedWhenTheBalanceDisagreesWithItsLedger() throws Exception {
        PlayerData data = GameHarness.newProfile().playerData;
        data.addDiamondSrc(100, 0);
        data.addPinkDiamond(100, 0);
        // The honest spends pass first, so the refusals below come from the raised balances alone.
        assertTrue(data.spendMoney(100, 1) && data.spendDiamond(10, 5) && data.spendPinkDiamond(10, 4));

        // a memory editor raises balances without a ledger entry
        ((SecureLong) field("money").get(data)).add(5000);
        ((SecureInt) field("diamond").get(data)).add(5000);
        ((SecureInt) field("pinkDiamond").get(data)).add(5000);
        // Read after the raise, so the checks show that a refused spend leaves each balance as it
        // was.
        long money = data.getMoney();
        int diamonds = data.getDiamond();
        assertFalse(data.spendMoney(100, 1));
        assertFalse(data.spendDiamond(10, 5));
        assertFalse(data.spendPinkDiamond(10, 4));
        assertEquals(money, data.getMoney());
        assertEquals(diamonds, data.getDiamond());
        // The whole profile now fails its ledger check, not just the three spends.
        assertFalse(data.consistAll());
        assertFalse(data.spendDiamond(0, 5)); // nothing is no spend
    }

    private static Field field(String name) throws Exception {
        Field f = PlayerData.class.getDeclaredField(name);
        // Lets get read the field whatever its declared access.
        f.setAccessible(true);
        return f;
    }
}
