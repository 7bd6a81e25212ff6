package jfr.html;

// ---- ParserHostNotFound ------------------------------------------------
//
// An exception object thrown by the parser methods (parseDoc) 
// when the specified host is not found.
//

public class ParserHostNotFound extends ParserException{
	ParserHostNotFound(){}

	/**
	 * The message is the page URL string, as passed by parseDoc for unknown hosts.
	 */
	ParserHostNotFound(String url_string){
		super(url_string);
	}
}
