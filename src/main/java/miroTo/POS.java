/*
 * A mutable float x/y pair, zero by default.
 */
package miroTo;

public class POS{
	public float x;
	public float y;
	public POS(){
		this.x = 0;
		this.y = 0;
	}
	public POS(float tx,float ty){
		this.x = tx;
		this.y = ty;
	}
	/**
	 * Reads only indices 0 and 1; an array shorter than two elements throws.
	 */
	public POS(float[] f){
		this.x = f[0];
		this.y = f[1];
	}
	public void set(float tx,float ty){
		this.x = tx;
		this.y = ty;
	}
	public void set(float[] f){
		this.x = f[0];
		this.y = f[1];
	}
	public void set(POS p){
		this.x = p.x;
		this.y = p.y;
	}
}
