/*
 * Encrypts or decrypts byte arrays with an RSA public key, given as Base64 text of an
 * X.509-encoded key, using PKCS#1 v1.5 padding. Data longer than one RSA block is processed block
 * by block, and the outputs are joined in order.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

	/**
	 * 使用公钥解密
	 */
	public static byte[] decryptByPublicKey(byte[] encryptedData, String publicKeyText) throws Exception {
		 
	   
		//Use X509 PublicKey
	    byte[] keyBytes = Base64.decode(publicKeyText);
	    // Public-key decryption recovers data that was encrypted with the matching private key.
	    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    PublicKey publicKey = keyFactory.generatePublic(keySpec);
	    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    
	    
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
       
        int inputLen = encryptedData.length;
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    int offSet = 0;
	    byte[] cache;
	    int i = 0;
	    // 对数据分段进行解密
	    while (inputLen - offSet > 0) {
	       // 128 bytes is the ciphertext block size of a 1024-bit key, so the input must be whole
	       // 128-byte blocks made with such a key. offSet is recomputed as i*128 after each block.
	       if (inputLen - offSet > 128) {
	    	    //当解密块内容长度大于128字节  
	    	   cache = cipher.doFinal(encryptedData, offSet, 128);
	       } else {
	          cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
	       }
	       out.write(cache, 0, cache.length);
	       i++;
	       offSet = i * 128;
	    }
	    byte[] decryptedData = out.toByteArray();
	    out.close();
	    return decryptedData;
	}
	
	
	/**
	 * 使用公钥加密
	 */
	public static byte[] encryptByPublicKey(byte[] data, String publicKeyText) throws Exception {
	    //base64编码的公钥  
	    byte[] keyBytes = Base64.decode(publicKeyText);  
	    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);  
	    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
	    
	    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    
	    cipher.init(Cipher.ENCRYPT_MODE, publicKey);  
	    int inputLen = data.length;
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    int offSet = 0;
	    byte[] cache;
	    int i = 0;
	    // 对数据分段加密
	    while (inputLen - offSet > 0) {
	       // 117 is 128 minus the 11 bytes that PKCS#1 padding needs. Example: 300 bytes are split
	       // into 117, 117 and 66, and each becomes a 128-byte block, so 384 bytes come out.
	       if (inputLen - offSet > 117) {
	          cache = cipher.doFinal(data, offSet, 117);
	       } else {
	          cache = cipher.doFinal(data, offSet, inputLen - offSet);
	       }
	       out.write(cache, 0, cache.length);
	       i++;
	       offSet = i * 117;
	    }
	    byte[] encryptedData = out.toByteArray();
	    out.close();

	    return encryptedData;  
	}



}
