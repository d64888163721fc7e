/*
 * Exercises GameUtil's helpers: shortening large numbers with K, M and B suffixes, loading string
 * tables for a language with the English base file as fallback, and checking the player's money
 * against its ledger. The string test writes its property files into a JUnit temporary directory.
 * After each test the language id is set back to 0 and the strings are reloaded, so no table
 * loaded here carries over to later tests.
 */
package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.GameState;
import app.util.SecureLong;
import com.badlogic.gdx.files.FileHandle;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pure rules of GameUtil: short numbers, string lookup and formatting, the currency check. */
class GameUtilTest {

    @TempDir
    Path dir;

    @AfterEach
    void forgetStrings() {
        GameState.languageId = 0;
        GameUtil.reloadStrings();
    }

    @Test
    void largeNumbersShortenToOneTruncatedDecimal() {
        assertEquals("999", GameUtil.formatNumberShort(999));
        assertEquals("1K", GameUtil.formatNumberShort(1000));
        // 120,299 is 120.299K; the decimal is cut rather than rounded, giving 120.2K, and
        // 1,999,999 likewise gives 1.9M rather than 2.0M.
        assertEquals("120.2K", GameUtil.formatNumberShort(120_299));
        // A zero decimal is dropped: 140K, not 140.0K.
        assertEquals("140K", GameUtil.formatNumberShort(140_000));
        assertEquals("1.9M", GameUtil.formatNumberShort(1_999_999));
        assertEquals("110M", GameUtil.formatNumberShort(110_000_000));
        assertEquals("2.5B", GameUtil.formatNumberShort(2_500_000_000L));
        assertEquals("-1.5K", GameUtil.formatNumberShort(-1_500));
        assertEquals("1,234,567", GameUtil.formatWithCommas(1_234_567));
    }

    @Test
    void stringsOfTheChosenLanguageWithArgumentsAndMissingKeys() throws Exception {
        write("strings.properties", "text_ok=OK\ntip_get_something=Got {0}!\ntext_only_en=English only\n");
        write("strings_zh.properties", "text_ok=确定\ntip_get_something=获得{0}！\n");
        GameState.languageId = 2;
        // The handle names the base path without a suffix; the assertions below show that language
        // id 2 reads the _zh file over the base one.
        GameUtil.loadStrings(new FileHandle(new File(dir.toFile(), "strings")), 2);

        assertEquals("确定", GameUtil.getText("text_ok"));
        assertEquals("获得金币 1.2K！", GameUtil.formatText("tip_get_something", "金币 " + GameUtil.formatNumberShort(1234)));
        assertEquals("获得7！", GameUtil.format("tip_get_something", new Object[] {7}));
        // a key the language file lacks comes from the English base file
        assertEquals("English only", GameUtil.localize("text_only_en"));
        // a key no file has is shown as the key, with or without arguments
        assertEquals("tip_no_such_key", GameUtil.getText("tip_no_such_key"));
        assertEquals("tip_no_such_key", GameUtil.formatText("tip_no_such_key", 3, "x"));
    }

    @Test
    void currencyCheckRefusesABalanceItsLedgerDoesNotExplain() throws Exception {
        PlayerData data = new PlayerData();
        // addMoney changes the balance and its ledger together, so the check passes.
        data.addMoney(800, 3);
        assertTrue(GameUtil.checkCurrencyConsistent(data));

        // a memory editor raises the balance without a ledger entry
        Field money = PlayerData.class.getDeclaredField("money");
        // The balance is a private SecureLong; raising it by reflection skips addMoney, so the
        // ledger no longer accounts for it.
        money.setAccessible(true);
        ((SecureLong) money.get(data)).add(5000);
        assertFalse(GameUtil.checkCurrencyConsistent(data));
        // A null PlayerData counts as inconsistent rather than throwing.
        assertFalse(GameUtil.checkCurrencyConsistent(null));
    }

    private void write(String name, String text) throws Exception {
        Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }
}
