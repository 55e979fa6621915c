/*
 * Lists the ball skins, each constant supplying its price and its display name. getTile() sizes a
 * selection grid from how many constants exist.
 */
package isy.hina.battle.mld;

import miroTo.Intint;

public enum ENUM_BALLSKIN {

	NORMAL {
		public int getPrice() { return 0; }
		public String getName() { return "ノーマル"; }
	},
	ONMYO ()  {
		public int getPrice() { return 0; }
		public String getName() { return "陰陽玉"; }
	},
	MOCHI ()  {
		public int getPrice() { return 5000; }
		public String getName() { return "紺珠伝タイトルの餅"; }
	},
	SOCCER ()  {
		public int getPrice() { return 4000; }
		public String getName() { return "サッカーボール"; }
	},
	BOWLING ()  {
		public int getPrice() { return 5000; }
		public String getName() { return "ボウリングの玉"; }
	},
	YAKUBALL {
		public int getPrice() { return 5089; }
		public String getName() { return "厄ボール"; }
	},
	THIRDEYE {
		public int getPrice() { return 6000; }
		public String getName() { return "サードアイ"; }
	},
	TIRE {
		public int getPrice() { return 4500; }
		public String getName() { return "車のタイヤ"; }
	},
	NOENTRY {
		public int getPrice() { return 5000; }
		public String getName() { return "進入禁止"; }
	},
	THIRDEYECLOSE ()  {
		public int getPrice() { return 6514; }
		public String getName() { return "サードアイ（閉）"; }
	};
	
	public abstract int getPrice();
	public abstract String getName();

	/**
	 * Columns cap at 5 and rows round up: with the 10 constants here, x is 5 and y is (9 / 5) + 1
	 * = 2; with 3 constants the grid would be 3 by 1.
	 */
	public static Intint getTile(){
		int x,y;
		if(ENUM_BALLSKIN.values().length < 5) { x = ENUM_BALLSKIN.values().length; }
		else { x = 5; }
		y = ((ENUM_BALLSKIN.values().length - 1) / 5) + 1;
    	return new Intint(x, y);
	}

}
