/*
 * Describes four characters as enum constants, each overriding seven abstract methods to give its
 * display name, a code string, a price, and a long and a short text for each of its two spells, A
 * and B. The static get maps a full display name back to a constant and falls back to NITORI when
 * nothing matches.
 */
package isy.hina.battle.mld;

import miroTo.StringBoolean;

public enum ENUM_CHARACTER {
	/**
	 * NITORI, SUIKA and REMILIA all return a price of 0. NITORI is also the constant that get
	 * returns when no name matches.
	 */
	NITORI{
		/**@return にとり	 */
		public String getName(){ return "河城にとり";}
		/**@return 相手に送るコード	 */
		public String getCode(){ return "nitori";}
		/**@return 購入価格	 */
		public int getPrice(){ return 0;}
		/**@return Aの詳細	 */
		public String getSpellAInfo() {
			return "【にとりボム】\n" +
			       "上空からボムを投下。\n" +
			       "雛ちゃん以外の何かにヒット時\n" +
			       "爆発し中程度の衝撃を与える。\n" +
			       "最終ターンまたは小型物にヒット時\n" +
			       "オブジェクトを破壊できる。";
		}
		/**@return Bの詳細	 */
		public String getSpellBInfo() {
			return "【カモフラボックス】\n" +
			       "上空から専用ボックスを投下。\n" +
			       "雛ちゃん以外の何かに\n" +
			       "ヒットするとそれを半透明にし\n" +
			       "相手から見えなくさせる\n" +
			       "（自分の画面では半透明）。";
		}
		/**@return Aの詳細短縮	 */
		public StringBoolean getSpellAShortInfo() {
			return new StringBoolean("【にとりボム】\n" +
                       				 "タッチ位置上空から落下\n" +
                       				 "何かに触れると爆発し\n" +
                       				 "衝撃を与える\n" +
                       				 "最終ターンor小型物は\n" +
                       				 "ヒット時に破壊できる", true);
		}
		/**@return Bの詳細短縮	 */
		public StringBoolean getSpellBShortInfo() {
			return new StringBoolean("【カモフラボックス】\n" +
			   						 "タッチ位置上空から落下\n" +
			   						 "触れた雛ちゃん以外の\n" +
			   						 "オブジェクトを透明にする\n" +
			   						 "（自画面では半透明）", true);
		}
	},

	SUIKA{
		/**@return 萃香	 */
		public String getName(){ return "伊吹萃香";}
		/**@return 相手に送るコード	 */
		public String getCode(){ return "suika";}
		/**@return 購入価格	 */
		public int getPrice(){ return 0;}
		/**@return Aの詳細	 */
		public String getSpellAInfo() {
			return "【大岩投げ】\n" +
			       "タッチ位置に近い方の\n" +
			       "左右端から判定と質量の\n" +
			       "大きな岩を投げる。";
		}
		/**@return Bの詳細	 */
		public String getSpellBInfo() {
			return "【伊吹建設】\n" +
			       "上空から柱を投下、何かに当たると\n" +
			       "それを叩き落とし柱が固定される。\n" +
			       "ヒット物が固定オブジェクトだった\n" +
			       "場合その固定を解除する。\n" +
			       "このスペルは二回使用できる。";
		}
		/**@return Aの詳細短縮	 */
		public StringBoolean getSpellAShortInfo() {
			// The flag passed with this short text is false. It is the only short-info flag among
			// the four constants that is not true.
			return new StringBoolean("【大岩投げ】\n" +
					                 "タッチ位置の真横\n" +
					                 "近い方の左右端から発射", false);
		}
		/**@return Bの詳細短縮	 */
		public StringBoolean getSpellBShortInfo() {
			// Spell B's texts here and spell A's texts for KOISHI both say the spell can be used
			// twice. That limit is only stated in these strings and is not enforced by this enum.
			return new StringBoolean("【伊吹建設】\n" +
					                 "タッチ位置上空から落下\n" +
					                 "何かに当たるとそれを\n" +
					                 "叩き落とし柱をその場に固定する\n" +
					                 "固定物にヒットするとその固定を解除\n" +
					                 "二回使用可能", true);
		}
	},

	REMILIA{
		/**@return レミリア	 */
		public String getName(){ return "レミリア・スカーレット";}
		/**@return 相手に送るコード	 */
		public String getCode(){ return "remilia";}
		/**@return 購入価格	 */
		public int getPrice(){ return 0;}
		/**@return Aの詳細	 */
		public String getSpellAInfo() {
			return "【スピアザグングニル】\n" +
			       "上空から高速で真下に向かって\n" +
			       "グングニルを射出する。";
		}
		/**@return Bの詳細	 */
		public String getSpellBInfo() {
			return "【紅の霧】\n" +
			       "上空から専用ボックスを投下。\n" +
			       "何かにヒットするとその場から\n" +
			       "紅い霧を噴射し\n" +
			       "相手の画面を妨害する\n" +
			       "（自分の画面では薄くなる）。";
		}
		/**@return Aの詳細短縮	 */
		public StringBoolean getSpellAShortInfo() {
			return new StringBoolean("【スピアザグングニル】\n" +
                       				 "タッチ位置上空から\n" +
                       				 "高速で槍を射出", true);
		}
		/**@return Bの詳細短縮	 */
		public StringBoolean getSpellBShortInfo() {
			return new StringBoolean("【紅の霧】\n" +
			   					     "タッチ位置上空からボックス落下\n" +
			   					     "着弾時に霧を噴射し\n" +
			   					     "相手の画面を妨害する", true);
		}
	},

	/**
	 * KOISHI is the only constant with a nonzero price, 26000.
	 */
	KOISHI{
		/**@return こいし	 */
		public String getName(){ return "古明地こいし";}
		/**@return 相手に送るコード	 */
		public String getCode(){ return "koishi";}
		/**@return 購入価格	 */
		public int getPrice(){ return 26000;}
		/**@return Aの詳細	 */
		public String getSpellAInfo() {
			return "【無意識ボックス】\n" +
			       "上空から専用ボックスを投下。\n" +
			       "何かにヒットするとその場から\n" +
			       "左右のどちらかにボックスが\n" +
			       "吹っ飛んでいく。\n" +
			       "このスペルは二回使用できる。";
		}
		/**@return Bの詳細	 */
		public String getSpellBInfo() {
			return "【こいしアタック】\n" +
			       "タッチ位置に近い方の左右端から\n" +
			       "こいしが飛んでいく。\n" +
			       "ターン終了時に消滅。\n" +
			       "ターンが経過するにつれ\n" +
			       "速度が増加する。";
		}
		/**@return Aの詳細短縮	 */
		public StringBoolean getSpellAShortInfo() {
			return new StringBoolean("【無意識ボックス】\n" +
                       				 "タッチ位置上空から落下\n" +
                       				 "何かに触れると左右の\n" +
                       				 "どちらかに吹っ飛ぶ\n" +
                       				 "二回使用可能", true);
		}
		/**@return Bの詳細短縮	 */
		public StringBoolean getSpellBShortInfo() {
			return new StringBoolean("【こいしアタック】\n" +
			   						 "タッチ位置の真横\n" +
			   						 "近い方の左右端から\n" +
			   						 "こいしを射出する\n" +
			   						 "ターンが経過するほど\n" +
			   						 "速度が増加", true);
		}
	}


/**
 * This semicolon ends the constant list. Any constant added before it must override all seven
 * abstract methods declared below, or the enum will not compile.
 */
;

	/**
	 * 文字列名からENUMを取得
	 * @param str 文字列名
	 * @return 一致するENUM（見つからなければNITORI）
	 */
	public static ENUM_CHARACTER get(String str){
		// Constants are checked in declaration order, so with duplicate display names the first
		// one would win.
		for( int i=0 ; i < ENUM_CHARACTER.values().length ; i++ ){
			// Only getName is compared, never getCode. For example, get("伊吹萃香") returns SUIKA, but
			// get("suika") finds no match and returns NITORI. A null str makes every equals call
			// false, so it also returns NITORI.
			if( ENUM_CHARACTER.values()[i].getName().equals(str) ){ return ENUM_CHARACTER.values()[i];}
		}
		// Unknown or null input is never reported as an error. Callers cannot tell a real NITORI
		// match from this fallback.
		return NITORI;
	}

	public abstract String getName();
	/**
	 * The code is the short lowercase key, such as "nitori" or "koishi", that each constant's own
	 * comment says is sent to the opponent. It is distinct from the display name that get matches
	 * on.
	 */
	public abstract String getCode();
	public abstract int getPrice();
	public abstract String getSpellAInfo();
	public abstract String getSpellBInfo();
	/**
	 * Both short-info methods bundle their text with a boolean in a StringBoolean.
	 */
	public abstract StringBoolean getSpellAShortInfo();
	public abstract StringBoolean getSpellBShortInfo();
}
