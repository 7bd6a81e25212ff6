/*
 * Wraps an InputStream with a LIFO stack of pushed-back bytes, so a parser can read ahead and
 * return what it did not use; read and peek take from the stack first.
 */
package jfr.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class StackInputStream {

  // InputStream to read from:
  protected InputStream in_stream;

  // stack of read elements:
  protected Stack in_stack;

  public StackInputStream (InputStream in) {
    in_stream=in;
    in_stack=new Stack();
  }

  public int read()
    throws IOException {
    if(!in_stack.empty()){
      return ((Integer)in_stack.pop()).intValue();
    }
    else{
      return in_stream.read();
    }
  }
  
  public int peek()
    throws IOException {
    if(!in_stack.empty()){
      return ((Integer)in_stack.peek()).intValue();
    }
    else{
      int value=in_stream.read();
      if(value!=-1)
	in_stack.push(new Integer(value));
      return value;
    }
  }

  public void pushBack(int value) {
    // -1 is never stored, so end of stream always comes from the stream itself.
    if(value!=-1){
      in_stack.push(new Integer(value));
    }
  }

  public void close()
    throws IOException {
    in_stream.close();
    in_stream=null;
    in_stack=null;
  }
}
