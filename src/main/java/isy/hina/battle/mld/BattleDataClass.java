/*
 * Holds one player's battle profile (name, chosen character, three skin indices, win count and
 * title) as plain mutable fields. The constructor calls reset(), so a new instance starts with the
 * same defaults that a reset gives.
 */
package isy.hina.battle.mld;

public class BattleDataClass {

	private String playerName;
	private ENUM_CHARACTER chara;
	private int charaSkinNumber;
	private int boxSkinNumber;
	private int ballSkinNumber;
	private int wins;
	private String title;

	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public ENUM_CHARACTER getChara() {
		return chara;
	}
	public void setChara(ENUM_CHARACTER chara) {
		this.chara = chara;
	}
	public int getCharaSkinNumber() {
		return charaSkinNumber;
	}
	public void setCharaSkinNumber(int charaSkinNumber) {
		this.charaSkinNumber = charaSkinNumber;
	}
	public int getBoxSkinNumber() {
		return boxSkinNumber;
	}
	public void setBoxSkinNumber(int boxSkinNumber) {
		this.boxSkinNumber = boxSkinNumber;
	}
	public int getBallSkinNumber() {
		return ballSkinNumber;
	}
	public void setBallSkinNumber(int ballSkinNumber) {
		this.ballSkinNumber = ballSkinNumber;
	}
	public int getWins() {
		return wins;
	}
	public void setWins(int wins) {
		this.wins = wins;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public BattleDataClass(){
		reset();
	}

	/**
	 * Restores the defaults: empty strings rather than null for name and title, NITORI as the
	 * character, and zero for every skin index and for the win count, so callers can read any
	 * field without a null check.
	 */
	public void reset(){
		playerName="";
		chara=ENUM_CHARACTER.NITORI;
		charaSkinNumber=0;
		boxSkinNumber=0;
		ballSkinNumber=0;
		wins=0;
		title="";
	}

}
