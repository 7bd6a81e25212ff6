package jfr.html;

// ---- ParserPageNotFound ------------------------------------------------
//
// An exception object thrown by the parser methods (parseDoc) 
// when the specified page is not found.
//

public class ParserPageNotFound extends ParserException{
	ParserPageNotFound(){}

	/**
	 * parseDoc passes the page URL, possibly after stripping a default page name.
	 */
	ParserPageNotFound(String url_string){
		super(url_string);
	}
}
