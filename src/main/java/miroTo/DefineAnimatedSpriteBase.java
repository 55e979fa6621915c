package miroTo;

/**
 * A tiled texture: its name, the asset code, and its tiles (x columns, y rows).
 */
public class DefineAnimatedSpriteBase {
	public String name;
	public String code;
	public Intint tiles;
	public DefineAnimatedSpriteBase(String pname, String pcode, Intint ptiles){
		this.name = pname;
		this.code = pcode;
		this.tiles = ptiles;
	}
}
