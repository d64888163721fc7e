/*
 * Computes an MD5 digest of a stream or a libGDX file and formats it as 32 lowercase hex
 * characters.
 */
package app.util;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	
	    public static byte[] computeMd5(InputStream is) throws Exception{

	    byte[] buffer = new byte[1024];
	    MessageDigest md5 = MessageDigest.getInstance("MD5");
	    int numRead = 0;
	    // Reads 1 KB at a time until read returns -1, then closes the stream.
	    do {
	        numRead = is.read(buffer);
	        if (numRead > 0) {
	            md5.update(buffer, 0, numRead);
	        }
	    } while (numRead != -1);
	    is.close();
	    return md5.digest();
	    }
	    public static String computeFileMd5(FileHandle file){
	    	String md5="";
	    	try {
				byte[] calculateMD5 = computeMd5(file.read());
		        for (int i = 0; i < calculateMD5.length; i++) {  
		            // Adding 0x100 forces three hex digits and substring(1) drops the first, so
		            // byte 0x0A gives "10a" and then "0a". On an exception, whatever was built so
		            // far is returned.
		            md5 += Integer.toString( ( calculateMD5[i] &   0xff) + 0x100, 16).substring( 1);  
		        } 
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return md5;
	    }

	
}
