package miroTo;

/**
 * Two strings, kept in s[0] and s[1].
 */
public class StringString {
	public String[] s = new String[2];
	public StringString(String s0, String s1){
		this.s[0] = s0;
		this.s[1] = s1;
	}
}
