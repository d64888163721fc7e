/*
 * Null-tolerant emptiness checks, plus a width count in which wide characters count double.
 */
package app.util;

public class StringUtils {
	 public static boolean isEmpty(String str) {
	        return str == null || str.isEmpty();
	    }
	 public static boolean isBlank(String str) {  
	        return (str == null || str.trim().length() == 0);  
	    }
	 public static int getDisplayLength(String str) {
				int length = 0;
				for (int i = 0; i < str.length(); i++) {
					String temp = str.substring(i, i + 1);
					// Each character from U+0391 to U+FFE5, such as CJK text, adds 2 and any other
					// adds 1, so "ab中" measures 4. Null input throws.
					if (temp.matches("[\u0391-\uffe5]"))
						length += 2;
					else
						length++;
				}
				return length;
		}
}
