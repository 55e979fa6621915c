/*
 * Holds an integer that can be written to storage through SPUtil under its save key after each
 * change, when save is true. It starts at 0, and nothing here reads the stored value back.
 */
package miroTo;

public class IntCase{
	private int val;
	private MultiSceneActivity malink;
	private String savename;
	private int max,min;
	public int getVal(){return val;}
	public IntCase(MultiSceneActivity pma,String psavename,int pmin,int pmax){
		this.malink = pma;
		this.savename = psavename;
		this.max = pmax;
		this.min = pmin;
	}
	public void setVal(int n,boolean save){
		this.val = n;
		if(save)SPUtil.getInstance(malink).save_common(val, savename);
	}
	public void plusVal(int n,boolean save){
		this.val += n;
		// A max of -1 turns off the upper cap; for example, with max 10 and val 8, plusVal(5)
		// gives 13, which is clamped to 10.
		if(this.max != -1 && this.val > max)this.val = max;
		if(save)SPUtil.getInstance(malink).save_common(val, savename);
	}
	public void minusVal(int n,boolean save){
		this.val -= n;
		if(this.max != -9 && this.val < min)this.val = min;
		if(save)SPUtil.getInstance(malink).save_common(val, savename);
	}
}
