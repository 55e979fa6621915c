/*
 * Holds one stage object's name, position, weight and shape flags, and offers static lookups that
 * turn an object's name into a sprite code and decide whether the object can be broken. Weight is
 * kept as a string, and all fields start empty, zero or false until the setters fill them.
 */
package isy.hina.battle.mld;

public class StagePartsData {

	/////オブジェクトの名前
	private String name="";
	//px
	private int px=0;
	//py
	private int py=0;
	//重量
	private String weight="";
	//固定オブジェか？
	private boolean fix=false;
	//横を小さくする
	private boolean widthMinus=false;
	//縦を小さくする
	private boolean heigthMinus=false;

	////////////
	//ここまでが主な情報
	///////////


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPx() {
		return px;
	}
	public int getPy() {
		return py;
	}
	public void setPx(int px) {
		this.px = px;
	}
	public void setPy(int py) {
		this.py = py;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public boolean isFix() {
		return fix;
	}
	public void setFix(boolean fix) {
		this.fix = fix;
	}
	public boolean isWidthMinus() {
		return widthMinus;
	}
	public void setWidthMinus(boolean widthMinus) {
		this.widthMinus = widthMinus;
	}
	public boolean isHeigthMinus() {
		return heigthMinus;
	}
	public void setHeigthMinus(boolean heigthMinus) {
		this.heigthMinus = heigthMinus;
	}

	//オブジェクト名称からコードを生成
	public static String getObjCode(String objname){

		//該当なしはボックスコード
		String code = "sp_objbox";

		// Comparison is exact on the full string, so names with extra spaces miss; unmatched
		// names, including the box name itself, yield sp_objbox, and a null name throws
		// NullPointerException from equals.
		if(objname.equals("足場")){
			code = "sp_minibox";
		}else if(objname.equals("箱")){
			code = "sp_objbox";
		}else if(objname.equals("長床")){
			code = "sp_longerbox_hor";
		}else if(objname.equals("超長床")){
			code = "sp_longestfloor";
		}else if(objname.equals("雛")){
			code = "sp_hina";
		}else if(objname.equals("テーブル")){
			code = "sp_table";
		}else if(objname.equals("タンス")){
			code = "sp_tansu";
		}else if(objname.equals("お宝")){
			code = "sp_otakara";
		}else if(objname.equals("三角屋根")){
			code = "sp_yane";
		}else if(objname.equals("長足場")){
			code = "sp_fix_middle_hor";
		}else if(objname.equals("長足場縦")){
			code = "sp_fix_middle_ver";
		}else if(objname.equals("中床")){
			code = "sp_middlefloor";
		}

		return code;

	}

	///objnameから壊せるかチェック
	public static boolean isObjectBreakable(String objname){

		//動かせないobjectは壊れないとする
		boolean isBreak = true;

		// The five names checked here return false; every other name, unknown ones included,
		// returns true, and a null name throws NullPointerException.
		if(objname.equals("長足場")){
			isBreak =false;
		}else if(objname.equals("長足場縦")){
			isBreak =false;
		}else if(objname.equals("三角屋根")){
			isBreak =false;
		}else if(objname.equals("長床")){
			isBreak =false;
		}else if(objname.equals("超長床")){
			isBreak =false;
		}

		return isBreak;
	}

}
