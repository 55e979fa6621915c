/*
 * Pairs a string with a boolean in public mutable fields.
 */
package miroTo;

public class StringBoolean {
	public String s;
	public boolean b;
	public StringBoolean(String ps, boolean pb){
		this.s = ps;
		this.b = pb;
	}
}
