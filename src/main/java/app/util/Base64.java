/*
 * Converts bytes to and from Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet and '='
 * padding, with two lookup tables filled in static blocks. encode writes four characters per three
 * input bytes and pads a trailing one- or two-byte group. decode drops spaces, tabs, CR and LF,
 * then returns null for a length not divisible by four, any character outside the alphabet, or
 * padding whose unused bits are nonzero. Null input gives null and empty input gives an empty
 * result in both directions.
 */
package app.util;

public final class Base64 {
	private static final char[] encodeTable = new char[64];
	
	static {
		char c = 'A';
        for (int i = 0; i <= 25; i++)
        {
        	encodeTable[i] = c++;
        }
        c = 'a';
        for (int i = 26; i <= 51; i++)
        {
        	encodeTable[i] = c++;
        }
        c = '0';
        for (int i = 52; i <= 61; i++)
        {
        	encodeTable[i] = c++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
	}
	
	/**
	 * Indexed by ASCII code, with -1 for characters outside the alphabet, including '='.
	 * isBase64Char checks for a value below 128 first, so no lookup goes out of range.
	 */
	private static final byte[] decodeTable = new byte[128];
	
	static {
		for (int i = 0; i < 128; i++)
        {
        	decodeTable[i] = -1;
        }
        
        for (int i = 'A'; i <= 'Z'; i++)
        {
        	decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a', j = 26; i <= 'z'; i++, j++)
        {
        	decodeTable[i] = (byte) (j);
        }
        for (int i = '0', j = 52; i <= '9'; i++, j++)
        {
        	decodeTable[i] = (byte) (j);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
	}
	
	private static boolean isBase64Char(char ch) {
		return ch < 128 && (decodeTable[ch] != -1);
	}
	
	public static String encode(byte[] data) {
		if(data == null) {
			return null;
		}
		int bitLength = (data.length) * 8;
		if(bitLength == 0) {
			return "";
		}
		// remain is 0, 8 or 16 bits for zero, one or two leftover bytes. For example, 5 bytes are
		// 40 bits, which gives one full group, a remain of 16 and 8 output characters.
		int remain = (bitLength % 24);// divide 3;
		int quotient = (bitLength / 24);// divide 3;
		
		char [] out = new char [(remain != 0 ? quotient + 1 : quotient) * 4];
		int i = 0;// dataIndex
		int j = 0;// outIndex
		
		// full 3-byte groups; a trailing partial group is padded below
		for(int k=0;k<quotient; k++) {
			// Bytes stay signed, so each shift is masked to drop sign bits: 0xF0 is -16, -16 >> 2
			// is -4, and masking with 0x3f gives the wanted 60.
			byte i3 = (byte) (data[i++] & 0xff);
			byte i2 = (byte) (data[i++] & 0xff);
			byte i1 = (byte) (data[i++] & 0xff);
   		
			byte o1 = (byte) ((i3 >> 2) & 0x3f);// out[j]
			byte o2 = (byte) (((i3 & 0x03) << 4) | ((i2 >> 4) & 0x0f));// out[j+1]
			byte o3 = (byte) (((i2 & 0x0f) << 2) | ((i1 >> 6) & 0x03));// out[j+2]
			byte o4 = (byte) (i1 & 0x3F);// out[j+3]
			
			out[j++] = encodeTable[o1];
			out[j++] = encodeTable[o2];
			out[j++] = encodeTable[o3];
			out[j++] = encodeTable[o4];
		}
		// A single leftover byte yields two characters and '=='; two leftover bytes yield three
		// characters and one '='.
		if(remain == 8) {
			byte i3 = (byte) (data[i++] & 0xff);
			
			byte o1 = (byte) ((i3 >> 2) & 0x3f);// out[j]
			byte o2 = (byte) ((i3 & 0x03) << 4);// out[j+1]
			
			out[j++] = encodeTable[o1];
			out[j++] = encodeTable[o2];
			out[j++] = '=';
			out[j++] = '=';
		}
		else if (remain == 16) {
			byte i3 = (byte)(data[i++] & 0xFF); 
            byte i2 = (byte)(data[i++] & 0xFF); 
   		
			byte o1 = (byte) ((i3 >> 2) & 0x3f);// out[j]
			byte o2 = (byte) (((i3 & 0x03) << 4) | ((i2 >> 4) & 0x0f));// out[j+1]
			byte o3 = (byte) ((i2 & 0x0f) << 2);// out[j+2]
			
			out[j++] = encodeTable[o1];
			out[j++] = encodeTable[o2];
			out[j++] = encodeTable[o3];
			out[j++] = '=';// out[j+3];
		}
		
		return new String(out);	
	}
	public static byte[] decode(String payload) {
		byte[] outArray = null;
		if(payload == null) {
			return null;
		}
		char[] out = payload.toCharArray();
		
		// Whitespace is squeezed out in place, so afterwards only the first stripCount characters
		// are meaningful.
		int stripCount = stripWhitespace(out);
		if (stripCount % 4 != 0)
		{
			return null;
		}

		int count = stripCount / 4;
		if (count == 0)
		{
			return new byte[0];
		}

		byte[] temp = new byte[count * 3];
		
		int k = 0;
		int i = 0;
		int j = 0;

		// Every group except the last must be four alphabet characters; '=' here is rejected like
		// any other invalid character.
		for (; k < count - 1; k++)
		{
			char i1 = out[i++];
            if (!isBase64Char(i1))
            {
            	// decoding error
              return null;
            }
            char i2 = out[i++];
            if (!isBase64Char(i2))
            {
            	// decoding error
              return null;
            }
            char i3 = out[i++];
            if (!isBase64Char(i3))
            {
            	// decoding error
              return null;
            }
            char i4 = out[i++];
            if (!isBase64Char(i4))
            {
            	// decoding error
               return null;
            }

            byte b1 = decodeTable[i1];
            byte b2 = decodeTable[i2];
            byte b3 = decodeTable[i3];
            byte b4 = decodeTable[i4];

            // Table values run from 0 to 63 and are never negative, so these right shifts need no
            // mask. The byte cast drops any bits shifted past eight.
            temp[j++] = (byte) ((b1 << 2) | (b2 >> 4));// out[j]
            temp[j++] = (byte) (((b2 & 0x0f) << 4) | ((b3 >> 2) & 0x0f));// out[j+1] 
            temp[j++] = (byte) (b3 << 6 | b4);// out[j+2]
		}
		
		// last group, which may carry padding
		char i1 = out[i++];
		if (isBase64Char(i1)) {
			char i2 = out[i++];
			if (isBase64Char(i2)) {
				byte b1 = decodeTable[i1];
				byte b2 = decodeTable[i2];
				char i3 = out[i];
				char i4 = out[i + 1];
				
				if(isBase64Char(i3) && isBase64Char(i4)) {
					byte b3 = decodeTable[i3];
					byte b4 = decodeTable[i4];
					temp[j++] = (byte)((b1 << 2) | (b2 >> 4));// out[j]
					temp[j++] = (byte) (((b2 & 0x0f) << 4) | ((b3 >> 2) & 0x0f));// out[j+1] 
					temp[j++] = (byte) (b4 | b3 << 6);// out[j+2]
					return temp;
				}
				if(isPadding(i3) && isPadding(i4)) {
					// Bits left unused by the padding must be zero. 'QQ==' passes and decodes to
					// the single byte 65, while 'QR==' fails.
					if ((b2 & 0x0f) != 0) {
						// decoding error
						return null;
					}
					
					// j equals k * 3 here because each full group added three bytes, so the copy
					// keeps every earlier byte.
					int size = k * 3;
					byte[] out2 = new byte[size + 1];
					System.arraycopy(temp, 0, out2, 0, size);
					out2[j] = (byte)((b1 << 2) | (b2 >> 4));
					return out2;
				}
				if(!isPadding(i3) && isPadding(i4)) {
					byte b3 = decodeTable[i3];
					if ((b3 & 0x03) != 0) {
						// decoding error
						return null;
					}
					
					int size = k * 3;
					outArray = new byte[size + 2];
					System.arraycopy(temp, 0, outArray, 0, size);
					outArray[j] = (byte)((b1 << 2) | (b2 >> 4));
					outArray[j + 1] = (byte)(((b3 >> 2) & 0x0f) | ((b2 & 0x0f) << 4));
				}
			}
		}

		return outArray;
	}

	private static int stripWhitespace(char[] data) {
		if (data == null)
        {
          return 0;
        }

        int size = data.length;
        int index = 0;

        for (int i = 0; i < size; i++)
        {
        	if (!isWhitespace(data[i]))
            {
        		data[index++] = data[i];
            }
        }
        
        return index;
	}

	private static boolean isPadding(char c) {
		return (c == '=');
	}
	
	private static boolean isWhitespace(char c) {
		return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
	}
}
