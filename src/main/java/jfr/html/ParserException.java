package jfr.html;

// ---- ParserException ---------------------------------------------
//
// An exception object thrown by the parser methods (parseDoc)
//

public class ParserException extends Exception{
	/**
	 * Package-private constructors mean only classes in this package can create parser exceptions.
	 */
	ParserException(){
	}

	ParserException(String msg){
		super(msg);
	}
}
