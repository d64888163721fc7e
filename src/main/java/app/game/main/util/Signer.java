package app.game.main.util;

import app.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Signature of a server reply: the lower-case hex MD5 of the UTF-8 text (ServerInstructions signs
 * data + session id and compares it with the reply's "sign").
 */
public class Signer {

	public static String sign(String text) {
		try {
			byte[] digest = Md5Util.computeMd5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// every byte gives two: 0x0a gives "10a", then "0a".
				hex.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException("MD5 not available", e);
		}
	}
}
