/*
 * Lists the box skins with a price and a display name for each, plus getTile() for laying them out
 * in a grid.
 */
package isy.hina.battle.mld;

import miroTo.Intint;

public enum ENUM_BOXSKIN {

	NORMAL {
		public int getPrice() { return 0; }
		public String getName() { return "ノーマル"; }
	},
	DANBALL ()  {
		public int getPrice() { return 0; }
		public String getName() { return "ダンボール"; }
	},
	PITEM ()  {
		public int getPrice() { return 5000; }
		public String getName() { return "パワーアップ"; }
	},
	HINAFACE {
		public int getPrice() { return 5089; }
		public String getName() { return "雛フェイス"; }
	},
	WARNCOLOR {
		public int getPrice() { return 4500; }
		public String getName() { return "警告色"; }
	},
	FEMTOFIBER {
		public int getPrice() { return 5000; }
		public String getName() { return "フェムトファイバー"; }
	},
	PRESENT {
		public int getPrice() { return 3500; }
		public String getName() { return "プレゼントボックス"; }
	},
	RAINBOW {
		public int getPrice() { return 4000; }
		public String getName() { return "レインボー"; }
	};

	public abstract int getPrice();
	public abstract String getName();

	/**
	 * Same scheme as the ball skins but four columns wide: the 8 constants give x = 4 and y = (7 /
	 * 4) + 1 = 2, so adding a ninth constant adds a third row.
	 */
	public static Intint getTile(){
		int x,y;
		if( ENUM_BOXSKIN.values().length < 4 ) { x = ENUM_BOXSKIN.values().length; }
		else { x = 4; }
		y = ((ENUM_BOXSKIN.values().length - 1) / 4) + 1;
    	return new Intint(x, y);
	}

}
