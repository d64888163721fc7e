/*
 * Decodes Base64 text and XORs each byte with the key bytes, repeated cyclically; an empty key
 * throws.
 */
package app.util;

public class XorCipher {
	public String xorDecrypt(String text,String key){
		return new String(xorBytes(Base64.decode(text),key.getBytes()));
	}
	private byte[] xorBytes(byte[]data,byte[]key){
		byte[]out=new byte[data.length];
		for(int i=0;i<data.length;i++){
			out[i]=(byte) (data[i]^key[i%key.length]);
		}
		return out;
	}
}
