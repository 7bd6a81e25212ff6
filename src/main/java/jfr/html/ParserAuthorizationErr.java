package jfr.html;

// ---- ParserAuthorizationErr ------------------------------------------------
//
// An exception object thrown by the parser methods (parseDoc) 
// when authorization for accessing the page/home has failed.
//

public class ParserAuthorizationErr extends ParserException{
	/**
	 * The no-argument form carries no message, so callers can only tell the failure by type.
	 */
	ParserAuthorizationErr(){
	}

	ParserAuthorizationErr(String url_string){
		super(url_string);
	}
}
