package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** PlayerData keeps currencies in SecureInt/SecureLong: spending and earning, and a poked value. */
class SecureIntTest {

    @Test
    void spendingAndEarningKeepTheAmount() {
        SecureInt fragments = new SecureInt(10);
        fragments.sub(3);
        fragments.add(5);
        assertEquals(12, fragments.get());

        // The value is above int range: 1,000,000,000,000 − 1 must come back exactly, so
        // SecureLong keeps the full long.
        SecureLong coins = new SecureLong(1_000_000_000_000L);
        coins.sub(1L);
        assertEquals(999_999_999_999L, coins.get());
    }

    @Test
    void editingTheStoredFieldIsCaught() {
        SecureInt diamonds = new SecureInt(500);
        diamonds.value += 1000; // a memory editor changing the field
        // A raw change to value is detected on the next get, which throws instead of returning
        // 1500.
        assertThrows(RuntimeException.class, diamonds::get);
    }
}
