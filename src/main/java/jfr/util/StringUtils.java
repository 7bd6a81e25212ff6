package jfr.util;

public class StringUtils {

    public static int countOccurrences(String s, char c) {
	// An empty string has no occurrences.
	if (s.length() == 0)
	    return 0;
	int index = s.indexOf(c);
	int result = 0;
	while (index >= 0) {
	    result++;
	    index = s.indexOf(c, index+1);
	}
	return result;
    }
    
    public static String[] tokenizeString (String s, char token) {
	// n separators give n+1 parts; for example "a,,b" with ',' gives "a", "", "b".
	int part_count = countOccurrences (s, token) + 1;
	String result[] = new String[part_count];
	if (part_count == 1) {
	    result[0] = s;
	    return result;
	}
	int last_index = 0;
	for (int i=0; i<part_count-1; i++){
	    // The search starts after the previous separator, so each call finds the next one in
	    // order.
	    int token_index = s.indexOf(token, last_index);
	    result[i]=s.substring(last_index, token_index);
	    last_index = token_index+1;
	}
	result[part_count-1] = s.substring(last_index);
	return result;
    }


    // compresses a string to a given maximum length. The compressed string
    // is a prefix and a suffix of the original string, separated by "..."
    // in the middle. If the original string is not longer than the
    // maximum length, the original string is returned:
     public static String compressString (String source, int max_length) {
	if (source.length() <= max_length)
	    return source;
	if (max_length <= 0)
	    return "";
	// Three characters are left for "...". For example max_length 10 gives half_length 3, so the
	// result is 9 characters long.
	int half_length = (max_length - 3) / 2;
	if (half_length <= 0)
	    return source.substring(0, max_length);
	return source.substring(0, half_length)+"..."+
		source.substring (source.length() - half_length);
     }

    public static String decodeEncodedCharacters (
	    String str, boolean decode_control_chars) {
	int length = str.length();
	// A string shorter than 3 cannot contain a complete %XX code.
	if (length < 3)
	    return str;
	StringBuffer result = new StringBuffer ();
	for (int i=0; i<length; i++) {
	    char character = str.charAt (i);
	    // A full %XX needs the '%' followed by two more characters.
	    if (character == '%' && (i+2<length)) {
		String code_string = str.substring (i+1, i+3);
		try {
		    int value = Integer.parseInt (code_string, 16);
		    // Values 0 to 31 stay encoded, with their two hex characters, unless
		    // decode_control_chars is set.
		    if (value > 31 || decode_control_chars) {
			character = (char)value;
			i+=2;
		    }
		} catch (NumberFormatException e) {
		    // not a hex code: keep the '%' as it is
		}
	    }
	    result.append (character);
	}
	return result.toString();
    }


}
