package miroTo;

/**
 * Name under which a scene looks a texture up, and the asset code it is loaded from.
 */
public class TextureCode {
	public String name;
	public String code;
	public TextureCode(String pname, String pcode){
		this.name = pname;
		this.code = pcode;
	}
}
