/*
 * Wraps one private preferences file as a process-wide singleton: getInstance opens it on the
 * first call and keeps a single shared editor for every later write. Loading runs from load_all
 * through load_system (which chains load_systemPlus), load_intadc, load_base and load_game, each
 * copying a stored value, or its default when the key is absent, into PlayerData fields or
 * setters. Writes go through save_common for single boxed values or save_intadc for intAD, and
 * reset wipes the file.
 */
package miroTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import isy.hina.battle.mld.ENUM_BALLSKIN;
import isy.hina.battle.mld.ENUM_BOXSKIN;
import isy.hina.battle.mld.ENUM_CHARACTER;
import isy.hina.battle.mld.GameData;
import isy.hina.battle.mld.PlayerData;

//SharedPreferencesの保存・読み込みをまとめたシングルトン
public class SPUtil {
    /**
     * settings and editor are static but assigned only in the constructor, so they hold nothing
     * until getInstance has run once.
     */
    private static SPUtil instance = null;
    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;
    int dummy=0;
    /**
     * Synchronized so two threads cannot both see null and build two instances; the context of the
     * first call opens the file and later contexts are ignored.
     */
    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    private SPUtil(Context context) {
        settings = context.getSharedPreferences("SPRDATA", Context.MODE_PRIVATE);
        // One editor is reused for all writes; every put here is followed by apply or commit, so
        // staged edits do not pile up between calls.
        editor = settings.edit();
    }

    //保存処理
     public void save_common(Object saveData,String saveName){//Object対応型登録

        // Dispatch compares the exact runtime class, so saveData must be non-null and one of these
        // five boxed types. Example: save_common(5, "money") stores an int, while a Double only
        // reaches the log and nothing is stored.
        if(saveData.getClass()==Integer.class)editor.putInt(saveName, (Integer) saveData);
        else if(saveData.getClass()==Float.class)editor.putFloat(saveName, (Float) saveData);
        else if(saveData.getClass()==Boolean.class)editor.putBoolean(saveName, (Boolean) saveData);
        else if(saveData.getClass()==Long.class)editor.putLong(saveName, (Long) saveData);
        else if(saveData.getClass()==String.class)editor.putString(saveName, (String) saveData);
        else Log.d("ae","/////ERROR!!!//////\nCant save this type:"+saveData.getClass());

        // The in-memory values that settings returns change at once; only the disk write finishes
        // later.
        editor.apply();//非同期で書き出し
    }

    //基本セーブ
    public void save_all(PlayerData pd){//一通りセーブ
        save_intadc(pd);
        //現状intadcのみ
    }

    //全体ロード
    public void load_all(PlayerData pd){
        // Each step fills separate PlayerData values, and all of them read the same settings
        // instance.
        load_system(pd);
        load_intadc(pd);
        load_base(pd);
        load_game(pd);
    }
    //ちゃんとできたかの確認とデータ吸い出し
    public void checkAll(){

        // Logs the entry count, then every key with its stored value.
        Log.d("ae","sps:"+settings.getAll().size());
        for(String s:settings.getAll().keySet()){
            Log.d("ae",s+" => "+settings.getAll().get(s));
        }
    }

    public void load_base(PlayerData pd){
        String name = "isOpeningEnd";
        pd.isOpeningEnd=settings.getBoolean(name,false);
    }
    //pd系ロード
    private void load_game(PlayerData pd) {
        String name = "money";
        pd.setMoney(settings.getInt(name,0),false);
        name = "playerName";
        pd.cud.setPlayerName(settings.getString(name,""),false);
        name = "accessKey";
        pd.cud.setAccessKey(settings.getString(name,""),false);
        name = "wins";
        pd.cud.setWins(settings.getInt(name,0),false);
        name = "selChara";
        // The character is stored as a string and turned back into an ENUM_CHARACTER by get; when
        // the key is absent, a fixed character name string is used.
        pd.cud.setSelChara(ENUM_CHARACTER.get(settings.getString(name, "河城にとり")),false);
        // One key per character index, so a character at index N reads charaSkin_N, defaulting to
        // 0.
        for(int i=0;i<ENUM_CHARACTER.values().length;i++) {//enum対応
            name = "charaSkin_" + i;
            pd.cud.setCharaSkin(i, settings.getInt(name, 0),false);
        }
        name = "title";
        pd.cud.setTitle(settings.getString(name,""),false);
        name = "boxSkin";
        pd.cud.setBoxSkin(settings.getInt(name,0),false);
        name = "ballSkin";
        pd.cud.setBallSkin(settings.getInt(name,0),false);
        //useflagsも
        for(int i=0;i<ENUM_CHARACTER.values().length;i++){
            name = "charaUseFlag_" + i;
            // The first three characters are marked usable whatever is stored. Example: i=1 sets
            // true without reading charaUseFlag_1, while i=4 reads charaUseFlag_4 with default
            // false.
            if(i<3)pd.setCharaUseFlag(i,true,false);
            else pd.setCharaUseFlag(i,settings.getBoolean(name,false),false);
        }
        for(int i=0;i<ENUM_BOXSKIN.values().length;i++){
            name = "useBoxSkinFlag_" + i;
            // Box skins 0 and 1 are forced usable in the same way; only later indexes come from
            // storage.
            if(i<2)pd.setUseBoxSkinFlag(i,true,false);
            else pd.setUseBoxSkinFlag(i,settings.getBoolean(name,false),false);
        }
        for(int i=0;i<ENUM_BALLSKIN.values().length;i++){
            name = "useBallSkinFlag_" + i;
           // Ball skins follow the same rule: indexes 0 and 1 are always true.
           if(i<2)pd.setUseBallSkinFlag(i,true,false);
            else pd.setUseBallSkinFlag(i,settings.getBoolean(name,false),false);
        }
       for(int i=0;i<ENUM_CHARACTER.values().length;i++){
            // The inner bound is the length of PlayerData's own array for each character. Example:
            // character 2, skin 1 reads cskinUseFlag_2_1, and skin 0 of every character is forced
            // true.
            for(int k=0;k< pd.getCskinUseFlag()[i].length;k++) {
                name = "cskinUseFlag_" + i + "_" + k;//flag、キャラ、それ用識別
              if(k==0)pd.setCskinUseFlag(i,k,true,false);
                else pd.setCskinUseFlag(i,k,settings.getBoolean(name,false),false);
            }
        }
        // How many title flags are read follows the length of PlayerData's array, not an enum.
        for(int i=0;i<pd.getTitleUseFlag().length;i++){
            name = "titleUseFlag_"+i;
            pd.setTitleUseFlag(i,settings.getBoolean(name,false),false);
        }
        name = "sendPcode";
        pd.setSendPcode(settings.getBoolean(name,false),false);
        name = "battleAfter";
        // Unlike the other flags here, battleAfter defaults to true when it was never stored.
        pd.setBattleAfter(settings.getBoolean(name,true),false);
        name = "cancelBtPosNum";
        pd.setCancelBtPosNum(settings.getInt(name,0),false);


    }
    public boolean get_load_useHint(){
        // Reads the same useReward key that load_system copies into pd.useReward, but needs no
        // PlayerData.
        String name="useReward";
        return settings.getBoolean(name,false);
    }
    public void load_selEX(GameData gd){

    }
    public void load_system(PlayerData pd){
        String name="vol_se";
        // The defaults are volume 3 for effects and 2 for music, and firsttime is true, so a file
        // without these keys reads as a first launch.
        pd.vol_se=settings.getInt(name,3);
        name="vol_bgm";
        pd.vol_bgm=settings.getInt(name,2);
        name="onGame";
        pd.onGame=settings.getBoolean(name,false);
        name="firsttime";
        pd.firsttime=settings.getBoolean(name,true);
        name="useReward";
        pd.useReward=settings.getBoolean(name,false);
        load_systemPlus(pd);

    }
    public void load_systemPlus(PlayerData pd){
        String name="talkspd";
        pd.talkspd=settings.getInt(name,0);
    }


    //intADの保存・読み込み
    public void save_intadc(PlayerData pd){
        String name="intAD";
        // commit writes synchronously, unlike save_common's apply, so intAD is on disk by the time
        // this returns.
        editor.putInt(name, pd.intAD);
        editor.commit();
    }
    public void load_intadc(PlayerData pd){
        String name="intAD";
            pd.intAD=settings.getInt(name,0);
    }

    public void load(){
    }
    public void reset() {
        // Removes every key in the file, not only intAD, and commits at once; later loads then
        // fall back to the defaults above.
        editor.clear().commit();
    }
}
