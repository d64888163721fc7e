/*
 * Checks that Signer.sign equals an MD5 computed directly with MessageDigest over the same
 * data-plus-session text, which is how a signed reply's sign is compared.
 */
package app.game.main.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.util.DesHexCodec;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

/** ServerInstructions accepts a signed reply only when Signer.sign(data + sessionId) equals its "sign". */
class SignerTest {

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits, and signum
        // 1 keeps the digest positive.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    void signMatchesTheReplySignatureAndRejectsChangedData() throws Exception {
        String data = DesHexCodec.desEncryptToHex("{\"code\":0,\"time\":1700000000000}", "device-0001");
        String sessionId = "session-42";
        String sign = md5Hex(data + sessionId);

        assertEquals(sign, Signer.sign(data + sessionId));
        // String.replace swaps every occurrence of the first character, so the data always changes
        // and its signature must differ.
        assertNotEquals(sign, Signer.sign(data.replace(data.charAt(0), data.charAt(0) == 'a' ? 'b' : 'a') + sessionId));
        // Empty input must give the standard MD5 digest of zero bytes.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Signer.sign(""));
    }
}
