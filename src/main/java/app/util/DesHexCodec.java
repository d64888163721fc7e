/*
 * Encrypts text with DES and carries the ciphertext as lowercase hex, and reverses the process.
 * Text becomes UTF-8 bytes, and the key string's UTF-8 bytes build a DES key in desCipher.
 * bytesToHex and hexToBytes convert between raw bytes and two hex characters per byte. Checked
 * encoding and crypto exceptions are rethrown as unchecked RuntimeExceptions. A static block also
 * fills a Base64 alphabet and a reverse lookup table.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密工具类
 */
public class DesHexCodec
{
    /**
     * 换行符
     */
    static {
		System.getProperty("line.separator");
	}
    /**
     * 二进制转十六进制
     */
    public static char[] bytesToHex(byte[] bytes)
    {
        int num = bytes.length;
        char[] ch = new char[num * 2];
        int index = 0;
        for (int i = 0; i < num; i++)
        {
            // The high nibble is masked and shifted first, so byte -1 (0xFF) gives 'f','f' and
            // 0x0A gives '0','a'. The & keeps sign extension out of the index.
            ch[index++] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
            ch[index++] = HEX_CHARS[bytes[i] & 0x0F];
        }
        return ch;
    }

    /**
     * 将文本经过DES加密后再转成十六进制
     */
    public static String desEncryptToHex(String msgs, String key)
    {
        try
        {
            byte[] bts = desCipher(msgs.getBytes("utf-8"), key.getBytes("utf-8"), Cipher.ENCRYPT_MODE);
            return new String(bytesToHex(bts));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("编码不支持");
        }
    }

    /**
     * 十六进制转二进制
     */
    public static byte[] hexToBytes(char[] ch)
    {
        // Two characters make one byte, so with an odd length the last character is ignored.
        // Example: 'a','7' gives high 0xA0 and low 0x07, which combine to 0xA7.
        int len = ch.length / 2;
        byte[] bts = new byte[len];
        for (int i = 0, index = 0; i < len; i++)
        {
            byte high = (byte)(hexDigitValue(ch[index++]) << 4);
            byte low = hexDigitValue(ch[index++]);
            bts[i] = (byte)(high | low);
        }
        return bts;
    }

    /**
     * 十六进制转数值
     */
    private static byte hexDigitValue(char hex) {
    	// This is a linear search over HEX_CHARS; any character that is not found, including
    	// uppercase 'A' to 'F', leaves the value 0.
    	byte digit = 0;
        for (int i = 0; i < HEX_CHARS.length; i++) {
            if (hex == HEX_CHARS[i]) {
                digit = (byte) i;
                break;
            }
        }
        return digit;
    }

    /**
     * 将十六进制数据解码之后再经过DES解密
     */
    public static String desDecryptFromHex(String msgs, String key)
    {
        // The hex must come from desEncryptToHex with the same key string; the decrypted bytes are
        // read back as UTF-8.
        byte[] bts = hexToBytes(msgs.toCharArray());
        byte[] keyBts;
        try
        {
            keyBts = key.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("编码不支持");
        }

        try
        {
            return new String(desCipher(bts, keyBts, Cipher.DECRYPT_MODE), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("编码不支持");
        }
    }

    /**
     * DES加密/解密
     */
    private static byte[] desCipher(byte[] srcData, byte[] key, int mode)
    {
        SecureRandom random = new SecureRandom();
        try
        {
            // DESKeySpec takes the first 8 key bytes and throws InvalidKeyException for a key
            // shorter than 8 bytes, which surfaces here as a RuntimeException; any bytes past the
            // eighth are ignored.
            DESKeySpec deskey = new DESKeySpec(key);
            SecretKeyFactory g = SecretKeyFactory.getInstance("DES");
            SecretKey secertKey = g.generateSecret(deskey);
            // The bare name DES leaves mode and padding to the provider's defaults, so both
            // directions must run on providers with the same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, secertKey, random);
            return cipher.doFinal(srcData);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("环境不支持此加密算法");
        }
        catch (InvalidKeySpecException e)
        {
            throw new RuntimeException("无效的加密参数");
        }
        catch (NoSuchPaddingException e)
        {
            throw new RuntimeException("环境不支持此填充机制");
        }
        catch (InvalidKeyException e)
        {
            throw new RuntimeException("无效的加密参数");
        }
        catch (IllegalBlockSizeException e)
        {
            throw new RuntimeException("无效的加密源数据");
        }
        catch (BadPaddingException e)
        {
            throw new RuntimeException("环境不支持此填充机制");
        }
        
    }

    /**
     * 字节转十六进制的字符集
     */
    private static final char[] HEX_CHARS =
        {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    /**
     * Base64编码字符集
     */
    private static char[] BASE64_CHARS =new char[64];

    /**
     * Base64解码表
     */
    private static byte[] base64DecodeTable;

    /**
     * Fills the 64-character Base64 alphabet (A to Z, a to z, 0 to 9, '+', '/') and a 128-entry
     * ASCII decode table. In that table, non-alphabet entries hold 0xff and each alphabet
     * character maps to its index.
     */
    static
    {
        int index = 0;
        for (char c = 'A'; c <= 'Z'; c++)
        {
            BASE64_CHARS[index++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++)
        {
            BASE64_CHARS[index++] = c;
        }
        for (char c = '0'; c <= '9'; c++)
        {
            BASE64_CHARS[index++] = c;
        }
        BASE64_CHARS[index++] = '+';
        BASE64_CHARS[index] = '/';

        base64DecodeTable = new byte[128];
        for (int i = 0; i < base64DecodeTable.length; i++)
        {
            base64DecodeTable[i] = (byte)0xff;
        }
        for (index = 0; index < 64; index++)
        {
            base64DecodeTable[BASE64_CHARS[index]] = (byte)index;
        }
    }
}
