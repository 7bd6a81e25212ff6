package jfr.html;

// ---- ParserProblem --------------------------------------------------
//
// An exception object thrown by the parser methods (parseDoc) 
// when some general problem arises while parsing the web page.
//

public class ParserProblem extends ParserException{

	/**
	 * parseDoc uses this when a stream or output file cannot be opened.
	 */
	ParserProblem(String message){
		super(message);
	}
}
