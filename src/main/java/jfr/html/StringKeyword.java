package jfr.html;

//---- StringKeyword -------------------------------------------------------
//
// StringKeyword is an internal storage class for the parser to associate
// a string with a Keyword.

public class StringKeyword extends Keyword{
	/**
	 * The kind is always KW_STRING; s holds the quoted text without quotes.
	 */
	public StringKeyword(String s){
		super(Parser.KW_STRING, s);
	}
}
