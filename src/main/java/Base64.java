/**
 * Converts between bytes and the standard Base64 alphabet with '=' padding. Two static tables are
 * built at class load: one maps each 6-bit value to its character, and the other maps ASCII codes
 * back to those values. Encoding packs each group of up to three bytes into four characters.
 * Decoding strips trailing '=' and unpacks each four characters into up to three bytes, returning
 * null on malformed input. Strings become bytes and back through the platform default charset.
 */
public class Base64 {

	private static char[] encodingTable = new char[64];
	
	// Load the encoding table
	static {
	    // Slots fill in alphabet order: 'A' to 'Z' give 0 to 25, 'a' to 'z' give 26 to 51, '0' to
	    // '9' give 52 to 61, then '+' is 62 and '/' is 63.
	    int i = 0;
	    for (char letter = 'A'; letter <= 'Z'; letter++) 
	    		{ encodingTable[i++] = letter; }
	    for (char letter = 'a'; letter <= 'z'; letter++) 
	    		{ encodingTable[i++] = letter; }
	    for (char letter = '0'; letter <= '9'; letter++) 
	    		{ encodingTable[i++] = letter; }
	    encodingTable[i++] = '+';
	    encodingTable[i++] = '/';
	}
    
    private static byte[] decodingTable;
    
    // Load the decoding table
    static {
    	// Only ASCII codes are covered, and every entry starts at -1, so any character outside the
    	// alphabet, '=' included, is rejected when decoding; the static blocks run in textual
    	// order, so encodingTable is already filled here.
    	decodingTable = new byte[128];
        for (int i = 0; i < decodingTable.length; i++) 
        	{ decodingTable[i] = -1; }
        for (int i = 0; i < encodingTable.length; i++) 
        	{ decodingTable[encodingTable[i]] = (byte) i; }
    }
    
    public static String encodeString(String input) {
    	return new String(encode(input.getBytes()));
    }

    public static String encode(byte[] input) {
        return encode(input, input.length);
    }

    public static String encode(byte[] input, int inputLength) {
        // outputSize counts the data characters and paddedOutputSize the padded length; for 5 input bytes
        // they are 7 and 8, so one '=' ends the output.
        int outputSize = (inputLength*4 + 2) / 3; // Length in # of used chars, without '=' padding
        int paddedOutputSize = (inputLength + 2) / 3 * 4;

        char[] output = new char[paddedOutputSize];
    
        int ip = 0;
        int op = 0;
        while (ip < inputLength) {
            int i0 = input[ip++] & 0xff;
            // A missing second or third byte counts as 0, so the unused low bits of the last data
            // character are zero.
            int i1 = ip < inputLength ? input[ip++] & 0xff : 0;
            int i2 = ip < inputLength ? input[ip++] & 0xff : 0;
            
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;

            output[op++] = encodingTable[o0];
            output[op++] = encodingTable[o1];
            // Positions at or past outputSize are padding; one input byte gives outputSize 2 and
            // padded size 4, so the output ends in "==".
            output[op] = op < outputSize ? encodingTable[o2] : '=';
            op++; 
            output[op] = op < outputSize ? encodingTable[o3] : '=';
            op++; 
        }
        return new String(output);
    }
    
    public static String decodeString(String input) {
    	return new String(decode(input));
    }

    public static String decode(String input) {
        return decode(input.toCharArray());
    }

    public static String decode(char[] input)
    {    
    	int inputLength = input.length;
        if (inputLength%4 != 0) 
        	// Force string length to be multiple of four characters.
        	return null;   
        
        // Handle trailing padding characters
        while (inputLength > 0 && input[inputLength-1] == '=') inputLength--;
    
        // Four characters carry three bytes; 8 characters ending in one '=' leave 7 after
        // stripping, and 7*3/4 gives 5 bytes.
        int outputLength = inputLength * 3 / 4;
        byte[] output = new byte[outputLength];
    
        int ip = 0;
        int op = 0;
        while (ip < inputLength) {
            int i0 = input[ip++];
            int i1 = input[ip++];
            // A missing third or fourth character stands in as 'A', value 0, and the
            // op<outputLength checks below drop the bytes it would add.
            int i2 = ip < inputLength ? input[ip++] : 'A';
            int i3 = ip < inputLength ? input[ip++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)  {
                return null;
            }
            int b0 = decodingTable[i0];
            int b1 = decodingTable[i1];
            int b2 = decodingTable[i2];
            int b3 = decodingTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                return null;
            }
    
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            output[op++] = (byte)o0;
            if (op<outputLength) output[op++] = (byte)o1;
            if (op<outputLength) output[op++] = (byte)o2;
        }
    
        return new String(output);
    }
}
