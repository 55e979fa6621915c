/*
 * Pairs a string with an int in public mutable fields.
 */
package miroTo;

public class StringInt {
	public String s;
	public int num;
	public StringInt(String ps, int pnum){
		this.s = ps;
		this.num = pnum;
	}
}
