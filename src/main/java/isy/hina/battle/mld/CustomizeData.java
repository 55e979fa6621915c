/*
 * Holds the player's saved customization: name, access key, win count, selected character,
 * per-character skin indices, title, and box and ball skins. Each setter updates memory and, when
 * its save flag is true, also writes the value through SPUtil under a fixed key; passing false
 * changes only the in-memory value.
 */
package isy.hina.battle.mld;

import miroTo.MultiSceneActivity;
import miroTo.SPUtil;

public class CustomizeData {

	private String playerName;
	private String accessKey;
	private int wins;
	/**
	 * One skin index per ENUM_CHARACTER constant, indexed by the id callers pass; an id outside 0
	 * to count−1 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] charaSkin = new int[ENUM_CHARACTER.values().length];
	private ENUM_CHARACTER selChara;
	private String title;
	private int boxSkin;
	private int ballSkin;
	
	private MultiSceneActivity malink;

	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName,boolean save) {
		this.playerName = playerName;
		if(save)SPUtil.getInstance(malink).save_common(this.playerName,"playerName");
	}
	public String getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(String accessKey,boolean save) {
		this.accessKey = accessKey;
		if(save)SPUtil.getInstance(malink).save_common(this.accessKey,"accessKey");
	}
	public int getWins() {
		return wins;
	}
	public void setWins(int wins,boolean save) {
		this.wins = wins;
		if(save)SPUtil.getInstance(malink).save_common(this.wins,"wins");
	}
	public ENUM_CHARACTER getSelChara() {
		return selChara;
	}
	public void setSelChara(ENUM_CHARACTER selChara,boolean save) {
		this.selChara = selChara;
		// Stored as the character's getName() string, not its ordinal.
		if(save)SPUtil.getInstance(malink).save_common(this.selChara.getName(),"selChara");
	}
	public CustomizeData(MultiSceneActivity pma){
		this.malink = pma;
		playerName="";
		accessKey = "";
		wins=0;
		selChara=ENUM_CHARACTER.NITORI;
		for(int i=0;i<charaSkin.length;i++)charaSkin[i] = 0;
		title="";
		boxSkin=0;
		ballSkin=0;
	}
	public int getCharaSkin(int charaid) {
		return charaSkin[charaid];
	}
	public void setCharaSkin(int charaid,int charaSkin,boolean save) {
		this.charaSkin[charaid] = charaSkin;
		// Each character gets its own key, so id 2 saves under "charaSkin_2".
		if(save)SPUtil.getInstance(malink).save_common(this.charaSkin[charaid],"charaSkin_"+charaid);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title,boolean save) {
		this.title = title;
		if(save)SPUtil.getInstance(malink).save_common(this.title,"title");
	}
	public int getBoxSkin() {
		return boxSkin;
	}
	public void setBoxSkin(int boxskin,boolean save) {
		this.boxSkin = boxskin;
		if(save)SPUtil.getInstance(malink).save_common(this.boxSkin,"boxSkin");
	}
	public int getBallSkin() {
		return ballSkin;
	}
	public void setBallSkin(int ballskin,boolean save) {
		this.ballSkin = ballskin;
		if(save)SPUtil.getInstance(malink).save_common(this.ballSkin,"ballSkin");
	}

}
