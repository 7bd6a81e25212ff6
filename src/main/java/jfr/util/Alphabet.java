/*
 * Represents a set of character codes from 0 to 255 as a BitSet, and uses it to build, combine and
 * test character classes and then scan text. The add and sub methods change the set in place and
 * return this, so calls can be chained. The span, skip, trim and clean methods keep, stop at or
 * drop characters of a StackInputStream or String by membership. The stream methods push the first
 * non-matching value back, so the next read sees it.
 */
package jfr.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

public class Alphabet {
    protected static int max_value = 255;
    protected static int min_value = 0;
    protected static int capacity = max_value-min_value;
    protected static BitSet empty_alphabet=new BitSet(capacity);
    protected static BitSet full_alphabet=new BitSet(capacity);

    static{
	//create full alphabet:
	for(int i=min_value;i<=max_value;i++){
	    // Sets bits min_value through max_value inclusive (256 bits), so invert can flip every
	    // legal code with one XOR.
	    full_alphabet.set(i);
	}
    }


    /**
     * Bit i is set when character code i is in the set; these methods only set bits between
     * min_value and max_value.
     */
    protected BitSet buffer;

    //---------------------------------------------
    // constructors:
    //---------------------------------------------

    public Alphabet() {
	buffer = new BitSet(capacity);
    }

    public Alphabet(char c) throws AlphabetOutOfRange {
	int value = c;
	if (value > max_value || value < min_value){
	    throw new AlphabetOutOfRange();
	}
	buffer = new BitSet(capacity);
	buffer.set(value);
    }
    
    
    /**
     * Bounds may come in either order and are swapped first, so ('z','a') gives the same 26 codes
     * 97 to 122 as ('a','z'); both ends are included.
     */
    public Alphabet(char c_start, char c_end) throws AlphabetOutOfRange {
	int v_start = c_start;
	int v_end = c_end;
	if (v_start>v_end){
	    int i = v_start;
	    v_start = v_end;
	    v_end = i;
	}
	if(v_start > max_value || v_start < min_value || v_end>max_value){
	    throw new AlphabetOutOfRange();
	}
	buffer = new BitSet(capacity);
	for (int i=v_start; i<=v_end; i++){
	    buffer.set(i);
	}
    }
    
    
    public Alphabet(String s) throws AlphabetOutOfRange {
	buffer = new BitSet(capacity);
	for (int i=0; i<s.length(); i++){
	    int value = s.charAt(i);
	    if (value > max_value || value < min_value){
		throw new AlphabetOutOfRange();
	    }
	    buffer.set(value);
	}
    }
    
    
    public Alphabet(Alphabet alphabet) throws AlphabetIncompatible {
	if (this.min_value != alphabet.min_value ||
	    this.max_value != alphabet.max_value){
		throw new AlphabetIncompatible();
	    }
	// Copies the bits, so later changes to either alphabet do not affect the other.
	this.buffer = (BitSet) alphabet.buffer.clone();
    }
    
    
    //---------------------------------------------
    // public methods:
    //---------------------------------------------
    
    //---------------------------------------------
    // logical ADD,SUB and operations:
    //---------------------------------------------
    
    
    public Alphabet add(char c) throws AlphabetOutOfRange {
	int value = c;
	if (value > max_value || value < min_value){
	    throw new AlphabetOutOfRange();
	}
	buffer.set(value);
	return this;
    }
    
    
    public Alphabet add(char c_start, char c_end) throws AlphabetOutOfRange {
	int v_start = c_start;
	int v_end = c_end;
	if (v_start>v_end){
	    int i = v_start;
	    v_start = v_end;
	    v_end = i;
	}
	if(v_start > max_value || v_start < min_value || v_end>max_value){
	    throw new AlphabetOutOfRange();
	}
	for (int i=v_start; i<=v_end; i++){
	    buffer.set(i);
	}
	return this;
    }
    
    
    /**
     * If a character is out of range, the ones before it have already been added when the
     * exception is thrown.
     */
    public Alphabet add(String s) throws AlphabetOutOfRange {
	for (int i=0; i<s.length(); i++){
	    int value = s.charAt(i);
	    if (value > max_value || value < min_value){
		throw new AlphabetOutOfRange();
	    }
	    buffer.set(value);
	}
	return this;
    }
    
    
    public Alphabet add(Alphabet alphabet) throws AlphabetIncompatible {
	if (this.min_value != alphabet.min_value ||
	    this.max_value != alphabet.max_value){
		throw new AlphabetIncompatible();
	    }
	buffer.or(alphabet.buffer);
	return this;
    }
    
    
    public Alphabet sub(char c) throws AlphabetOutOfRange {
	int value = c;
	if (value > max_value || value < min_value){
	    throw new AlphabetOutOfRange();
	}
	buffer.clear(value);
	return this;
    }
    
    
    public Alphabet sub(char c_start, char c_end) throws AlphabetOutOfRange {
	int v_start = c_start;
	int v_end = c_end;
	if (v_start>v_end){
	    int i = v_start;
	    v_start = v_end;
	    v_end = i;
	}
	if(v_start > max_value || v_start < min_value || v_end>max_value){
	    throw new AlphabetOutOfRange();
	}
	for (int i=v_start; i<=v_end; i++){
	    buffer.clear(i);
	}
	return this;
    }
    
    
    public Alphabet sub(String s) throws AlphabetOutOfRange {
	for (int i=0; i<s.length(); i++){
	    int value = s.charAt(i);
	    if (value > max_value || value < min_value){
		throw new AlphabetOutOfRange();
	    }
	    buffer.clear(value);
	}
	return this;
    }
    
    
    public Alphabet sub(Alphabet alphabet) throws AlphabetIncompatible {
	if (this.min_value != alphabet.min_value ||
	    this.max_value != alphabet.max_value){
		throw new AlphabetIncompatible();
	    }
	// Removes by AND with the complement, worked on a copy so the argument is left unchanged; e.g.
	// {a,b,c} minus {b} ANDs with every code except b, leaving {a,c}.
	Alphabet a_inv = new Alphabet(alphabet);
	a_inv.invert();
	this.buffer.and(a_inv.buffer);
	return this;
    }
    
    //---------------------------------------------
    // class tests:
    //---------------------------------------------
    
    public boolean contains(char c){
	// Out-of-range codes answer false instead of throwing, unlike add and sub.
	int value = c;
	if (value > max_value || value < min_value){
	    return false;
	}
	return buffer.get(value);
    }
    
    
    /**
     * True only when every code in the inclusive range is present; a range reaching past 255
     * answers false.
     */
    public boolean contains(char c_start, char c_end) {
	int v_start = c_start;
	int v_end = c_end;
	if (v_start>v_end){
	    int i = v_start;
	    v_start = v_end;
	    v_end = i;
	}
	if(v_start > max_value || v_start < min_value || v_end>max_value){
	    return false;
	}
	for (int i=v_start; i<=v_end; i++){
	    if (!buffer.get(i)) return false;
	}
	return true;
    }
    
    
    public boolean contains(String s){
	int value;
	for (int i=0; i<s.length(); i++){
	    value = s.charAt(i);
	    if (value > max_value ||
		value < min_value ||
		!buffer.get(value)) return false;
	}
	return true;
    }
    
    
    public boolean contains(Alphabet alphabet) throws AlphabetIncompatible {
	if (this.min_value != alphabet.min_value ||
	    this.max_value != alphabet.max_value){
		throw new AlphabetIncompatible();
	    }
	// Subset test: true when every code in the argument is also here, so the empty alphabet is
	// contained in any alphabet.
	for (int i=min_value; i<=max_value; i++){
	    if (alphabet.buffer.get(i) && !buffer.get(i))
		return false;
	}
	return true;
    }
    
    //---------------------------------------------
    // other methods:
    //---------------------------------------------
    
    public Alphabet clear(){
	// AND with the empty set clears every bit.
	buffer.and(empty_alphabet);
	return this;
    }
    
    
    // logical inversion:
    public Alphabet invert() {
	// XOR with the full set flips each code from 0 to 255, so inverting twice restores the set.
	buffer.xor(full_alphabet);
	return this;
    }
    
    
    //---------------------------------------------
    // stream-handling and parsing:
    //---------------------------------------------
    
    // read while characters from stream are in alphabet:
    // pushes first character not in the alphabet back to the stream.
    // writes the read characters to out (ignored, if out = null)
    // returns the longest String read from the stream
    // made of characters in the alphabet:
    public String span(StackInputStream in, DataOutputStream out)
	throws IOException{
	StringBuffer result=new StringBuffer();
	// value keeps the raw int so that -1 for end of stream is told apart from a character; the
	// char cast is only used for the membership test.
	int value=in.read();
	char c=(char)value;
	while (value!=-1 && contains(c)){
	    result.append(c);
	    value=in.read();
	    c=(char)value;
	}
	// Returns the stopping value to the stream; pushBack ignores -1, so at end of stream nothing
	// is pushed. With a digit alphabet and input "12a", this returns "12" and the next read gives
	// 'a'.
	in.pushBack(value);
	String result_string=result.toString();
	if (out!=null){
	    out.writeBytes(result_string);
	}
	return result_string;
    }
    public String span(StackInputStream in)
	throws IOException{
	return span(in, null);
    }
    
    
    public String span(String source){
	StringBuffer result=new StringBuffer();
	for(int i=0;i<source.length();i++){
	    char c=source.charAt(i);
	    if(!contains(c))
		break;
	    result.append(c);
	}
	return result.toString();
    }
    
    
    public int skip(StackInputStream in, DataOutputStream out)
	throws IOException{
	// Same loop as span, but each matching byte is written as it is read and nothing is collected;
	// the returned value is the first code not in the set, or -1, and it stays pushed back for the
	// next read.
	int value=in.read();
	char c=(char)value;
	while (value!=-1 && contains(c)){
	    if(out!=null){
		out.writeByte(value);
	    }
	    value=in.read();
	    c=(char)value;
	}
	in.pushBack(value);
	return value;
    }
    public int skip(StackInputStream in)
	throws IOException{
	return skip(in, null);
    }


    /**
     * Returns the tail starting at the first character not in the set, or "" when every character
     * is in it.
     */
    public String trimLeft(String source){
	for (int i=0; i<source.length(); i++){
	    if(!contains(source.charAt(i)))
		return source.substring(i);
	}
	return "";
    }
    
    public String trimRight(String source){
	int source_length=source.length();
	if (source_length==0)
	    return source;
	// Scans backward; i+1 makes the kept prefix end on the last character not in the set.
	for (int i=source.length()-1; i>=0; i--){
	    if(!contains(source.charAt(i)))
		return source.substring(0,i+1);
	}
	return "";
    }
    
    public String trim(String source){
	int source_length=source.length();
	if (source_length==0)
	    return source;
	// Both indexes stay 0 when every character is in the set, which the end_index<=start_index
	// test turns into "". With alphabet " " and "  ab ", start is 2 and end is 4, giving "ab".
	int start_index=0;
	for (int i=0; i<source.length(); i++){
	    if(!contains(source.charAt(i))){
		start_index=i;
		break;
	    }
	}
	int end_index=0;
	for (int i=source.length()-1; i>=0; i--){
	    if(!contains(source.charAt(i))){
		end_index=i+1;
		break;
	    }
	}
	if (end_index<=start_index)
	    return "";
	return source.substring(start_index,end_index);
    }

    /**
     * Drops every character in the set and keeps the rest in order.
     */
    public String clean(String source){
	StringBuffer result=new StringBuffer();
	int source_length=source.length();
	for(int i=0; i<source_length; i++){
	    char c=source.charAt(i);
	    if(!contains(c)){
		result.append(c);
	    }
	}
	return result.toString();
    }
    
    /**
     * Keeps the length, replacing each character in the set with replacement.
     */
    public String clean(String source, char replacement){
	StringBuffer result=new StringBuffer();
	int source_length=source.length();
	for(int i=0; i<source_length; i++){
	    char c=source.charAt(i);
	    if(contains(c)){
		c=replacement;
	    }
	    result.append(c);
	}
	return result.toString();
    }

    
}
