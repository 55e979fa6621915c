/*
 * Holds the shared game state for one activity: sound effects, fonts, per-character base data,
 * title strings, stage layouts and the battle data of both sides. The constructor reads the stage
 * CSVs right away. preLoad_Exception must run before LoadData, because LoadData and the character
 * and title readers call getFont, which reads the map that only preLoad_Exception creates.
 * LoadData fills se in SOUNDS ordinal order so pse can index it by ordinal, pre-renders glyphs
 * into the fonts, then parses the character and title CSVs. Each reader catches its exceptions and
 * prints them instead of passing them on.
 */
package isy.hina.battle.mld;

import miroTo.BZMediaPlayer;
import miroTo.BaseScene;
import miroTo.FONTS;
import miroTo.MultiSceneActivity;
import miroTo.Print;
import miroTo.SOUNDS;
import miroTo.StringInt;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class GameData {
	private MultiSceneActivity ma;
	public ArrayList<Sound> se;
	public BZMediaPlayer bzm;
	private ArrayList<String> titleData;
	final public int getRewardPoint=1500;
	/**
	 * Indexed by ENUM_CHARACTER ordinal; an entry stays null until readCharaBaseData opens that
	 * character's file, so a character whose CSV is missing keeps a null entry.
	 */
	private CharaBaseData[] cd = new CharaBaseData[ENUM_CHARACTER.values().length];
	final public int price_title=2000;
	public final int BattleVersion=3;

	public boolean keepBGM;

	public boolean callingIntAD;//广告表示中
	public boolean isDemo;
	public boolean gotReward;//广告报酬获得
	private HashMap<FONTS, Font> fonts;
	public CharaBaseData getCD(ENUM_CHARACTER ec){
		return cd[ec.ordinal()];
	}
	/**
	 * Picks the character from the player or enemy battle data and returns its base data, which
	 * exists only after LoadData.
	 */
	public CharaBaseData getCD(boolean isplayer){
		if(isplayer){
			return cd[bdc_player.getChara().ordinal()];
		}else{
			return cd[bdc_enemy.getChara().ordinal()];
		}

	}
	/**
	 * titleData is created in readTitleData, so these accessors need LoadData to have run first.
	 */
	public void setTitleData(String data){
		titleData.add(data);
	}
	public String getTitleData(int pos){
		return titleData.get(pos);
	}
	public ArrayList<String> getTitleData(){
		return titleData;
	}
	public boolean isOldServer(){
		return false;
	}
	public BattleDataClass bdc_player;
	public BattleDataClass bdc_enemy;
	private ArrayList<ArrayList<StagePartsData>> stage;
	public ArrayList<ArrayList<StagePartsData>> getStage(){
		return stage;
	}
	public boolean isPlayerMatch;
	public boolean sawInformation;
	/**
	 * Stage data is read here because it needs no fonts; sounds, fonts and character data are
	 * loaded later through preLoad_Exception and LoadData.
	 */
	public GameData( MultiSceneActivity activity){
		ma = activity;
		se = new ArrayList<Sound>();
		bzm = new BZMediaPlayer(activity);

		callingIntAD = false;
		isDemo = false;
		gotReward = false;
		keepBGM = false;
		bdc_player = new BattleDataClass();
		bdc_enemy = new BattleDataClass();
		stage = new ArrayList<ArrayList<StagePartsData>>();
		readStageData(ma);
		isPlayerMatch = false;
		sawInformation = false;
	}

	/**
	 * Each sound is tried as .ogg, then as .wav; if both fail, null is added so list positions
	 * still match SOUNDS ordinals. For example, if the third sound has neither file, se.get(2) is
	 * null and pse skips it.
	 */
	public void LoadData(){
		Log.d("gd","sound loading");
		for(int i=0;i<SOUNDS.values().length ;i++){
			try{
				Sound so = SoundFactory.createSoundFromAsset(ma.getSoundManager(), ma, "se_" + SOUNDS.values()[i].getName() + ".ogg");
				se.add(so);
			}catch(Exception e){
				e.printStackTrace();
				try{
					Sound so = SoundFactory.createSoundFromAsset(ma.getSoundManager(), ma, "se_" + SOUNDS.values()[i].getName() + ".wav");
					se.add(so);
				}catch (Exception e2) {
					e2.printStackTrace();
				Log.d("ae","cant find this file:"+SOUNDS.values()[i].getName());
					se.add(null);
				}
			}
		}
		// Pre-renders common glyph sets into the FONT_K20 atlas so later text does not need glyphs
		// added while it is drawn.
		standardLetterpacks(getFont(FONTS.FONT_K20));

		getFont(FONTS.FONT_K20).prepareLetters("中対戦段位等関係比較的段位近場合選択指定間方式時勝利数加算得通常少対戦相手名入力検索中待違更新確戻所持開始入力稼状況見同期通信発生戦績発表終了画面元戻位置上空落下".toCharArray());
		getFont(FONTS.FONT_K20).prepareLetters("真横近方左右端勝利発射一撃必殺粘節約自滅合計獲得金額円昇格".toCharArray());
		// Spell descriptions go into FONT_K20 and the short spell labels into FONT_K18, matching
		// the fonts they are drawn with.
		for(int j=0;j<ENUM_CHARACTER.values().length;j++){
			getFont(FONTS.FONT_K20).prepareLetters(ENUM_CHARACTER.values()[j].getSpellAInfo().toCharArray());
			getFont(FONTS.FONT_K20).prepareLetters(ENUM_CHARACTER.values()[j].getSpellBInfo().toCharArray());
			getFont(FONTS.FONT_K18).prepareLetters(ENUM_CHARACTER.values()[j].getSpellAShortInfo().s.toCharArray());
			getFont(FONTS.FONT_K18).prepareLetters(ENUM_CHARACTER.values()[j].getSpellBShortInfo().s.toCharArray());
		}

		LoadedFirst = false;
		for(int i=0;i<ENUM_CHARACTER.values().length;i++){
			readCharaBaseData(ma,ENUM_CHARACTER.values()[i]);
		}
		readTitleData(ma);
	}
	public void createFont(FONTS font){
		ITexture FontTexture;
		Font fnt;
		// Each font gets its own 1024x1024 bilinear atlas, which limits how many prepared glyphs
		// fit.
		FontTexture = new BitmapTextureAtlas(ma.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		// Antialiasing is on and the colour -1 is opaque white as an ARGB int.
		fnt = FontFactory.createFromAsset(ma.getFontManager(), FontTexture, ma.getAssets(), "fonts/"+font.getFontName(), font.getFontSize(),true,-1);
		fnt.load();
		fonts.put(font, fnt);
	}
	public Font getFont(FONTS font){
		return fonts.get(font);
	}
	public void extraLoading(MultiSceneActivity ma,final BaseScene bs){

	}
	/**
	 * Rebuilds the whole font map with one font per FONTS value, so calling it again replaces
	 * every font.
	 */
	public void preLoad_Exception(){
		fonts = new HashMap<FONTS, Font>();
		for(int i=0;i<FONTS.values().length;i++){
			createFont(FONTS.values()[i]);
		}

	}

	private void standardLetterpacks(Font font){
		font.prepareLetters("あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽぁぃぅぇぉゃゅょっ".toCharArray());
		font.prepareLetters("アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲンガギグゲゴザジズゼゾダヂヅデドバビブベボパピプペポーァィゥェォャュョッ".toCharArray());
		font.prepareLetters("ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ".toCharArray());
		font.prepareLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.+-*/×「」[]()（）【】☆!?！？…～,、。\\￥:;：；".toCharArray());
	}
	/**
	 * Looks the sound up by ordinal; a null placeholder is skipped, and any exception, such as an
	 * out-of-range index before LoadData, is swallowed so a failed sound never interrupts play.
	 */
	public void pse(SOUNDS s){
		try{
			Sound ts= se.get(s.ordinal());
			if(ts!=null)ts.play();
		}catch(Exception e){

		}
	}
	/**
	 * Applies the vol_se level from the activity's pd to every loaded sound, skipping null
	 * placeholders.
	 */
	public void setVol_se(){
		Log.d("ae","gd:sesize:"+se.size());
		for(int i=0;i<se.size();i++){
			if(se.get(i)!=null)se.get(i).setVolume(getVolume(ma.pd.vol_se));
		}
	}
	/**
	 * Maps level 0 to 0, 1 to 0.4, 2 to 0.8, and any other value, negatives included, to full
	 * volume 1.
	 */
	public float getVolume(int level){
		return (level==0?			0:(level==1?0.4f:(level==2?0.8f:1f)));
	}
    private void readCharaBaseData(MultiSceneActivity ma,ENUM_CHARACTER ec) {
		AssetManager as = ma.getResources().getAssets();
		try {
			InputStream stream_in = as.open("data/"+"charadata"+"_"+ec.getCode()+".csv");
			BufferedReader br = new BufferedReader(
					new InputStreamReader(stream_in, "UTF-8"));
			String line = "";
			int cc=0;//行数のカウント用
			cd[ec.ordinal()] = new CharaBaseData();
			boolean skinMode=false;
			while ((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line,",");

				  // データ取り出し

				if(skinMode){
					String stname=st.nextToken();
					int price = Integer.parseInt(st.nextToken());
					cd[ec.ordinal()].setSkinDetail(new StringInt(stname,price));
				}else{
					// This check consumes the first column, so on talk rows the first column is
					// only a label and the talk loops store the columns after it.
					if(st.nextToken().contains("SKIN")){
						skinMode=true;
						continue;
					}
                    if (cc == 0) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].setTalk_TURNSTART(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 1) {
                        while (st.hasMoreTokens()) {
                            String ps = st.nextToken().replaceAll("@n", "\n");
                            cd[ec.ordinal()].settalk_ENEMYTURNSTART(ps);
                            getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
                        }
                    } else if (cc == 2) {
                        while (st.hasMoreTokens()) {
                            String ps = st.nextToken().replaceAll("@n", "\n");
                            cd[ec.ordinal()].settalk_TIMEUPCLOSE(ps);
                            getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
                        }
                    } else if (cc == 3) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_TIMEUP(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 4) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_WAITENEMY(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 5) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_ENEMYTIMEUP(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 6) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_LASTTURNSTART(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 7) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_WIN(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 8) {
                        while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_LOSE(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
                    } else if (cc == 9) {
						while (st.hasMoreTokens()) {
							String ps = st.nextToken().replaceAll("@n", "\n");
							cd[ec.ordinal()].settalk_DRAW(ps);
							getFont(FONTS.FONT_K20).prepareLetters(ps.toCharArray());
						}
					}

					cc++;
				}
			}
			// A parse error, such as a non-numeric skin price, skips this close and leaves the
			// rows already read in place.
			br.close();
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
    /**
     * Keeps only the first column of each line. An empty line throws when its token is read, which
     * ends reading but keeps the titles read before it.
     */
    private void readTitleData(MultiSceneActivity ma) {
		AssetManager as = ma.getResources().getAssets();
		titleData = new ArrayList<String>();
		try {
			InputStream stream_in = as.open("data/"+"titledata"+".csv");
			BufferedReader br = new BufferedReader(
					new InputStreamReader(stream_in, "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line,",");

				  // データ取り出し

				String title=st.nextToken();
				getFont(FONTS.FONT_K20).prepareLetters(title.toCharArray());
				titleData.add(title);
			}
			br.close();
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}
    /**
     * Files are read as stagedata_0, stagedata_1 and so on; the failed open of the first missing
     * number is the normal way out of the loop. If _0 and _1 exist and _2 does not, stage ends
     * with two lists. A parse error in any file ends the loop too, that file's list is not added,
     * and later files are not read.
     */
    private void readStageData(MultiSceneActivity ma) {
		AssetManager as = ma.getResources().getAssets();
		int num=0;
		try {
			// Reads stage files in sequence until the next one is missing
			while(true){
				InputStream stream_in = as.open("data/stage/"+"stagedata"+"_"+num+".csv");
				BufferedReader br = new BufferedReader(
						new InputStreamReader(stream_in, "UTF-8"));
				String line = "";
				ArrayList<StagePartsData> arspd = new ArrayList<StagePartsData>();
				boolean first=true;
				while ((line = br.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line,",");
					StagePartsData tspd = new StagePartsData();
					// The first line of each stage file is a header and is skipped.
					if(first){
						first=false;
						continue;
					}
					tspd.setName(st.nextToken());
					tspd.setPx(Integer.parseInt(st.nextToken()));
					tspd.setPy(Integer.parseInt(st.nextToken()));
					tspd.setWeight(st.nextToken());
					// A fix column of exactly "0" means not fixed; any other value means fixed.
					if(st.nextToken().equals("0")){
						tspd.setFix(false);
					}else{
						tspd.setFix(true);
					}
					// Only the presence of a sixth or seventh column matters; its value is read
					// and dropped.
					if(st.hasMoreTokens()){
						st.nextToken();
						tspd.setWidthMinus(true);
					}
					if(st.hasMoreTokens()){
						st.nextToken();
						tspd.setHeigthMinus(true);
					}
					arspd.add(tspd);
				}
				br.close();
				stage.add(arspd);
				num++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Print.print("dont exist stage_"+num);;
		}
	}

	/**
	 * LoadData resets this to false; nothing here sets it to true.
	 */
	public boolean LoadedFirst;
}
