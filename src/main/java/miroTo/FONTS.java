/*
 * Each constant supplies a font file name and a point size; both constants use the same file, at
 * sizes 18 and 20.
 */
package miroTo;

public enum FONTS{
	FONT_K18 { @Override	public String getFontName() { return "keifont.ttf";} public int getFontSize(){return 18;}},
	FONT_K20 { @Override	public String getFontName() { return "keifont.ttf";} public int getFontSize(){return 20;}};
	public abstract String getFontName();
	public abstract int getFontSize();
}
