/*
 * Maps each background-music constant to its asset name; for example, TITLE maps to bgm_title.
 */
package miroTo;

public enum MUSICS{
	TITLE { public String getName() { return "bgm_title";}},
	CAMP{ public String getName() { return "bgm_Normal1";}};
	public abstract String getName();
}
