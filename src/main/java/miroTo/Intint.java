/*
 * A mutable integer x/y pair, zero by default.
 */
package miroTo;

//include POINT X AND POINT Y

public class Intint{
	public int x;
	public int y;
	public Intint(){
		this.x = 0;
		this.y = 0;
	}
	public Intint(int px,int py){
		this.x = px;
		this.y = py;
	}
	/**
	 * Copies the fields, so later changes to ii do not affect this pair.
	 */
	public void set(Intint ii){
		this.x = ii.x;
		this.y = ii.y;
	}
	public void set(int px,int py){
		this.x = px;
		this.y = py;
	}
}
