package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.assets.GameConfig2;
import org.junit.jupiter.api.Test;

/** The data tables and server replies are DES hex under the keys the code holds. */
class DesHexCodecTest {
    @Test
    void tableTextRoundTripsUnderTheAssetKey() {
        // The non-ASCII character makes the round trip cover multi-byte text, not only ASCII.
        String json = "[{\"id\":1,\"name\":\"龙\"}]";
        String hex = DesHexCodec.desEncryptToHex(json, GameConfig2.decodedSecond);
        // The hex must differ from the plain text, and decrypting it under the same key must give
        // the text back.
        assertNotEquals(json, hex);
        assertEquals(json, DesHexCodec.desDecryptFromHex(hex, GameConfig2.decodedSecond));
    }
}
