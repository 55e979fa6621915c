/*
 * Keeps a character's pools of dialogue lines, one list per battle moment, plus a list of skin
 * entries. Each set method appends to a pool, and the matching get method draws one line from it
 * at random using a Random the caller supplies, so sharing one Random controls the sequence.
 */
package isy.hina.battle.mld;

import miroTo.StringInt;

import java.util.ArrayList;
import java.util.Random;

public class CharaBaseData {
	// base
	private ArrayList<String> talk_TURNSTART = new ArrayList<String>();
	private ArrayList<String> talk_TIMEUPCLOSE = new ArrayList<String>();
	private ArrayList<String> talk_ENEMYTURNSTART = new ArrayList<String>();
	private ArrayList<String> talk_TIMEUP = new ArrayList<String>();
	private ArrayList<String> talk_WAITENEMY = new ArrayList<String>();
	private ArrayList<String> talk_ENEMYTIMEUP = new ArrayList<String>();
	private ArrayList<String> talk_LASTTURNSTART = new ArrayList<String>();
	private ArrayList<String> talk_WIN = new ArrayList<String>();
	private ArrayList<String> talk_LOSE = new ArrayList<String>();
	private ArrayList<String> talk_DRAW = new ArrayList<String>();
	// skins
	private ArrayList<StringInt> skinDetail = new ArrayList<StringInt>();

	public void setTalk_TURNSTART(String talk) {
		talk_TURNSTART.add(talk);
	}
	/**
	 * Picks uniformly: with three lines, nextInt(3) yields 0, 1 or 2. On an empty pool nextInt(0)
	 * throws IllegalArgumentException, so every pool a caller reads must be filled first; the same
	 * holds for each getter below.
	 */
	public String getTalk_TURNSTART(Random rd) {
		return talk_TURNSTART.get(rd.nextInt(talk_TURNSTART.size()));
	}
	public void settalk_TIMEUPCLOSE(String talk) {
		talk_TIMEUPCLOSE.add(talk);
	}
	public String gettalk_TIMEUPCLOSE(Random rd) {
		return talk_TIMEUPCLOSE.get(rd.nextInt(talk_TIMEUPCLOSE.size()));
	}
	public void settalk_ENEMYTURNSTART(String talk) {
		talk_ENEMYTURNSTART.add(talk);
	}
	public String gettalk_ENEMYTURNSTART(Random rd) {
		return talk_ENEMYTURNSTART.get(rd.nextInt(talk_ENEMYTURNSTART.size()));
	}
	public void settalk_TIMEUP(String talk) {
		talk_TIMEUP.add(talk);
	}
	public String gettalk_TIMEUP(Random rd) {
		return talk_TIMEUP.get(rd.nextInt(talk_TIMEUP.size()));
	}
	public void settalk_WAITENEMY(String talk) {
		talk_WAITENEMY.add(talk);
	}
	public String gettalk_WAITENEMY(Random rd) {
		return talk_WAITENEMY.get(rd.nextInt(talk_WAITENEMY.size()));
	}
	public void settalk_ENEMYTIMEUP(String talk) {
		talk_ENEMYTIMEUP.add(talk);
	}
	public String gettalk_ENEMYTIMEUP(Random rd) {
		return talk_ENEMYTIMEUP.get(rd.nextInt(talk_ENEMYTIMEUP.size()));
	}
	public void settalk_LASTTURNSTART(String talk) {
		talk_LASTTURNSTART.add(talk);
	}
	public String gettalk_LASTTURNSTART(Random rd) {
		return talk_LASTTURNSTART.get(rd.nextInt(talk_LASTTURNSTART.size()));
	}
	public void settalk_WIN(String talk) {
		talk_WIN.add(talk);
	}
	public String gettalk_WIN(Random rd) {
		return talk_WIN.get(rd.nextInt(talk_WIN.size()));
	}
	public void settalk_LOSE(String talk) {
		talk_LOSE.add(talk);
	}
	public String gettalk_LOSE(Random rd) {
		return talk_LOSE.get(rd.nextInt(talk_LOSE.size()));
	}
	public void settalk_DRAW(String talk) {
		talk_DRAW.add(talk);
	}
	public String gettalk_DRAW(Random rd) {
		return talk_DRAW.get(rd.nextInt(talk_DRAW.size()));
	}

	/**
	 * Appends like the talk setters, so the skin order is the order of calls.
	 */
	public void setSkinDetail(StringInt si) {
		skinDetail.add(si);
	}
	/**
	 * Returns the live list rather than a copy, so changes the caller makes show up here.
	 */
	public ArrayList<StringInt> getSkinDetail() {
		return skinDetail;
	}

}
