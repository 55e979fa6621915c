/*
 * Holds the player's settings, money and unlock flags for characters, box and ball skins,
 * per-character skins and titles, and turns numeric settings into display labels. Each setter that
 * takes isSave writes the new value through SPUtil.save_common when isSave is true, under a fixed
 * key or a key with the index appended; otherwise the change lives only in memory. The constructor
 * sets defaults, but the per-character skin and title arrays stay unsized until prepare() runs
 * against malink.gd.
 */
package isy.hina.battle.mld;

import miroTo.MultiSceneActivity;
import miroTo.SPUtil;

public class PlayerData {
	/**
	 * Sound-effect volume level, default 3; getst_se gives 0, 1 and 2 their own labels and shows
	 * every other value with the maximum label, and vol_bgm below follows the same scheme.
	 */
	public int vol_se;
	public int vol_bgm;
	public boolean isOpeningEnd;
	public int intAD;
	public boolean onGame;
	public boolean firsttime;
	public boolean isData;

	public boolean useReward;

	//文字送り速度
	public int talkspd;

	private boolean[] charaUseFlag;												//キャラ使用フラグ
	private boolean[] useBoxSkinFlag = new boolean[ENUM_BOXSKIN.values().length];		//box使用スキンフラグ
	private boolean[] useBallSkinFlag = new boolean[ENUM_BALLSKIN.values().length];	//ball使用スキンフラグ
	/**
	 * The outer array has one slot per character, but each row stays null until prepare(), so the
	 * per-character skin accessors throw NullPointerException before then.
	 */
	private boolean[][] cskinUseFlag = new boolean[ENUM_CHARACTER.values().length][];	//キャラ使用スキンフラグ
	/**
	 * Null until prepare() sizes it from the title data count.
	 */
	private boolean[] titleUseFlag;														//称号使用フラグ

	public CustomizeData cud;				//ボール等カスタマイズ用データ

	private MultiSceneActivity	malink;

	private int money;

	private boolean		sendPcode;			//コード送信済みか
	private boolean		battleAfter;		//戦闘後メニューを表示
	private int			cancelBtPosNum;		//キャンセルボタンを表示する場所

	///////////////////////////////////////////////////////////////////////////
	//ここから下はsetter/getter
	///////////////////////////////////////////////////////////////////////////
	public int getMoney() {
		return money;
	}

	/**
	 * Clamps into 0..99999 before saving, so 120000 stores 99999 and -5 stores 0; the saved value
	 * is always the clamped one.
	 */
	public void setMoney(int money,boolean isSave) {
		this.money = money;
		if(this.money>=99999){
			this.money = 99999;
		}
		if(this.money<=0){
			this.money = 0;
		}

		if(isSave){
			SPUtil.getInstance(malink).save_common(this.money, "money");
		}
	}

	/**
	 * Applies only the upper bound: 99990 plus 50 gives 99999.
	 */
	public void plusMoney(int mon,boolean isSave){
		this.money = this.money + mon;
		if(this.money>=99999){
			this.money = 99999;
		}

		if(isSave){
			SPUtil.getInstance(malink).save_common(this.money, "money");
		}
	}

	/**
	 * Applies only the lower bound: 30 minus 100 leaves 0.
	 */
	public void minusMoney(int mon,boolean isSave){
		this.money = money - mon;
		if(this.money<=0){
			this.money = 0;
		}

		if(isSave){
			SPUtil.getInstance(malink).save_common(this.money, "money");
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//setterゲッター終わり
	///////////////////////////////////////////////////////////////////////////

	public PlayerData(MultiSceneActivity malink){
		this.malink=malink;

		///	音量	///
		vol_se = 3;
		vol_bgm = 2;

		///	オープニング	///
		isOpeningEnd = false;
		//広告
		intAD = 0;
		//ゲーム中
		onGame = false;
		firsttime = true;
		isData = false;
		useReward = false;

		//文字送り速度
		talkspd = 0;

		cud = new CustomizeData(this.malink);

		///お金///
		money = 0;

		///キャラ使用///
		charaUseFlag = new boolean[ENUM_CHARACTER.values().length];
		for (int i = 0; i < charaUseFlag.length; i++) {
			charaUseFlag[i] = false;
		}
		// Characters 0 to 2 start unlocked, so ENUM_CHARACTER needs at least three values or this
		// throws ArrayIndexOutOfBoundsException.
		charaUseFlag[0] = true;
		charaUseFlag[1] = true;
		charaUseFlag[2] = true;

		///box使用スキン///
		for (int i = 0; i < useBoxSkinFlag.length; i++) {
			useBoxSkinFlag[i] = false;
		}
		// Box and ball skins 0 and 1 start usable, so both enums need at least two values.
		useBoxSkinFlag[0] = true;
		useBoxSkinFlag[1] = true;
		///ボール使用スキン///
		for (int i = 0; i < useBallSkinFlag.length; i++) {
			useBallSkinFlag[i] = false;
		}
		useBallSkinFlag[0] = true;
		useBallSkinFlag[1] = true;

		sendPcode = false;
		battleAfter = true;
		cancelBtPosNum = 0;
		///キャラ別スキン///　prepareで初期化

	}

	//キャラ使用//
	public void setCharaUseFlag(int chara,boolean bool,boolean isSave){
		charaUseFlag[chara] = bool;

		if(isSave){
			// The key carries the index, e.g. chara 2 saves under charaUseFlag_2, so each flag is
			// stored separately.
			SPUtil.getInstance(malink).save_common(charaUseFlag[chara], "charaUseFlag_"+chara);
		}
	}

	public boolean getCharaUseFlag(int chara){
		return charaUseFlag[chara];
	}

	//使用スキン//
	public void setUseBoxSkinFlag(int num,boolean bool,boolean isSave){
		useBoxSkinFlag[num] = bool;

		if(isSave){
			SPUtil.getInstance(malink).save_common(useBoxSkinFlag[num], "useBoxSkinFlag_"+num);
		}
	}

	public boolean getUseBoxSkinFlag(int num){
		return useBoxSkinFlag[num];
	}

	//ボールスキン//
	public void setUseBallSkinFlag(int num,boolean bool,boolean isSave){
		useBallSkinFlag[num] = bool;

		if(isSave){
			SPUtil.getInstance(malink).save_common(useBallSkinFlag[num], "useBallSkinFlag_"+num);
		}
	}

	public boolean getUseBallSkinFlag(int num){
		return useBallSkinFlag[num];
	}

	//キャラ別スキン//　2次元BOOL配列
	public void setCskinUseFlag(int chara,int num,boolean bool,boolean isSave){
		cskinUseFlag[chara][num] = bool;

		if(isSave){
			// The key joins both indices, e.g. character 1, skin 3 saves as cskinUseFlag_1_3.
			SPUtil.getInstance(malink).save_common(cskinUseFlag[chara][num], "cskinUseFlag_"+chara+"_"+num);
		}
	}

	public boolean getCskinUseFlag(int chara,int num){
		return cskinUseFlag[chara][num];
	}

	/**
	 * Returns the live array, so changes made through it alter this object without being saved.
	 */
	public boolean[][] getCskinUseFlag(){
		return cskinUseFlag;
	}

	//称号使用//
	public void setTitleUseFlag(int num,boolean bool,boolean isSave){
		titleUseFlag[num] = bool;

		if(isSave){
			SPUtil.getInstance(malink).save_common(titleUseFlag[num],"titleUseFlag_"+num);
		}
	}

	public boolean getTitleUseFlag(int num){
		return titleUseFlag[num];
	}

	public boolean[] getTitleUseFlag(){
		return titleUseFlag;
	}

	public boolean isSendPcode() {
		return sendPcode;
	}

	public void setSendPcode(boolean bool,boolean isSave) {
		sendPcode = bool;
		if(isSave){
			SPUtil.getInstance(malink).save_common(sendPcode, "sendPcode");
		}
	}

	public boolean isBattleAfter() {
		return battleAfter;
	}

	public void setBattleAfter(boolean bool,boolean isSave) {
		battleAfter = bool;
		if(isSave){
			SPUtil.getInstance(malink).save_common(battleAfter, "battleAfter");
		}
	}
	public int getCancelBtPosNum() {
		return cancelBtPosNum;
	}

	public void setCancelBtPosNum(int cancelBtPosNum,boolean isSave) {
		this.cancelBtPosNum = cancelBtPosNum;
		if(isSave){
			SPUtil.getInstance(malink).save_common(this.cancelBtPosNum, "cancelBtPosNum");
		}

	}

	/**
	 * Must run after malink.gd is loaded, since row sizes come from each character's skin list and
	 * from the title list; calling it again replaces every skin and title flag with the defaults,
	 * without saving.
	 */
	public void prepare(){
		///キャラ別スキン///
		for(int i=0;i<ENUM_CHARACTER.values().length;i++){
			cskinUseFlag[i] = new boolean[malink.gd.getCD(ENUM_CHARACTER.values()[i]).getSkinDetail().size()];
			for(int k=0;k<cskinUseFlag[i].length;k++){
				//先頭のみtrueで他falseで初期化
				if(k==0){
					// Skin 0 of every character starts usable, matching the constructor's defaults
					// for box and ball skins.
					cskinUseFlag[i][k] = true;
				}else{
					cskinUseFlag[i][k] = false;
				}
			}
		}
		//称号
		titleUseFlag = new boolean[malink.gd.getTitleData().size()];
		for(int i=0;i<titleUseFlag.length;i++){
			titleUseFlag[i] = false;
		}
	}

	//文字送り速度(1文字あたりの秒数)
	public float getTalkSpeedF(){
		// Seconds per character: 0 gives 0.03, 1 gives 0.02, 2 gives 0.01, and any other value
		// falls back to 0.03.
		float talkp = 0.03f;
		if(talkspd == 0){
			talkp = 0.03f;
		}else if(talkspd == 1){
			talkp = 0.02f;
		}else if(talkspd == 2){
			talkp = 0.01f;
		}

		return talkp;
	}

	///音量の文字列表現
	public String getst_bgm(){
		String get = "無音";
		if(vol_bgm == 0){
			get = "無音";
		}else if(vol_bgm == 1){
			get = "小さめ";
		}else if(vol_bgm == 2){
			get = "大きめ";
		}else{
			get = "最大";
		}
		return get;
	}

	public String getst_se(){
		String get = "無音";
		if(vol_se == 0){
			get = "無音";
		}else if(vol_se == 1){
			get = "小さめ";
		}else if(vol_se == 2){
			get = "大きめ";
		}else{
			get = "最大";
		}
		return get;
	}

	/**
	 * 0 is normal speed, 1 faster, and every other value, negatives included, gets the fastest
	 * label.
	 */
	public String getst_talkspd(){
		String get = "通常";
		if(talkspd == 0){
			get = "通常";
		}else if(talkspd == 1){
			get = "速め";
		}else{
			get = "最速";
		}
		return get;
	}

	/**
	 * Labels the cancel button position: 0 and 1 are bottom-left variants, any other value is the
	 * centre.
	 */
	public String getst_cancelPos(){
		String get = "左下";
		if(cancelBtPosNum == 0){
			get = "左下";
		}else if(cancelBtPosNum == 1){
			get = "左下やや右";
		}else{
			get = "中央";
		}
		return get;
	}

}
