/*
 * Runs the player registration screen, which offers four flows: register a new player name, set a
 * five-digit reconnect code, reconnect to an existing server-side player by name and code, and an
 * emergency rename. Each flow sends a POST request through Volley. The PHASE field is the one
 * state machine; touch handlers, dialog callbacks and the frame update all read or set it, and
 * phases that have no branch in onSceneTouchEvent make the screen ignore touches while a dialog or
 * request is pending. A flow goes through a set* method to show its sheet, an input_* method to
 * open a text dialog and validate what was typed into a string field, and a setConnect* method to
 * reset the shared status fields and queue the request. Network listeners write cs_connecting;
 * onManagedUpdate copies it into result_connecting once at least 30 update ticks have passed, then
 * rewrites the message and shows bt_connecting, and releasing that button returns to the main
 * sheet or the flow's input sheet.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BaseScene;
import miroTo.Col;
import miroTo.Connected_Status;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.StringCustomInputBuilder;
import miroTo.TextureCode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineOut;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNameScene extends BaseScene {
    /**
     * Touches are handled only in MAIN, REGIST, REGPCODE, LOADPCODE, NAMECHANGE and the three
     * *_CONNECTING phases. WAIT, MOVE, INPUT_NAME, INPUT_LOAD, INPUTNC and CHANGEWAIT match no
     * branch in onSceneTouchEvent, so setting one of them blocks every touch until a callback
     * restores a handled phase.
     */
    private static enum PHASE {WAIT, MAIN, MOVE, REGIST, INPUT_NAME, REGIST_CONNECTING, REGPCODE, PCODE_CONNECTING, LOADPCODE,
        LOADPCODE_CONNECTING, INPUT_LOAD, NAMECHANGE, INPUTNC, CHANGEWAIT}

    /**
     * Single-frame textures; each constant gives a key name, an asset path and a load flag. The
     * constructor queues the matching entries into arTR, and prepare later fetches them through
     * getSprite using the same key names.
     */
    static private enum TXS {
        sp_minibox {
        public String getName() {return "sp_minibox";}
        public String getCode() {return "common/sp_minibox";}
        public boolean isLoad() {return true;}
    },
        sp_namewindow {
            public String getName() {return "sp_namewindow";}
            public String getCode() {return "common/sp_namewindow";}
            public boolean isLoad() {return true;}
        },
        sp_back_enroll {
            public String getName() {return "sp_back_enroll";}
            public String getCode() {return "common/sp_back_enroll";}
            public boolean isLoad() {return true;}
        },;
        public abstract String getName();
        public abstract String getCode();
        public abstract boolean isLoad();
    } //テクスチャ設定
    /**
     * Tiled textures, each described by a DefineAnimatedSpriteBase built from a key name, an asset
     * path and an Intint. The key names are what prepare passes to getTiledTextureRegion and
     * getAnimatedSprite; for example, the button row uses regions 0 to 3 of bt_long_set, and the
     * shadow animation flips between tiles 0 and 1 of sp_shadow_hina_enroll.
     */
    static private enum TLTXS {
        bt_long_set {
            public DefineAnimatedSpriteBase getDas() {
                return new DefineAnimatedSpriteBase("bt_long_set", "common/bt_long_set", new Intint(1,4));
            }
        },
        bt_default_set {
            public DefineAnimatedSpriteBase getDas() {
                return new DefineAnimatedSpriteBase("bt_default_set", "common/bt_default_set", new Intint(2,2));
            }
        },
        sp_shadow_hina_enroll {
            public DefineAnimatedSpriteBase getDas() {
                return new DefineAnimatedSpriteBase("sp_shadow_hina_enroll", "common/sp_shadow_hina_enroll", new Intint(2,1));
            }
        },;
        public abstract DefineAnimatedSpriteBase getDas();
    } //タイルドテクスチャ設定

    /**
     * Update ticks counted since the current request was sent. Each setConnect* method resets it
     * to 0, and it is only compared with 30 in onManagedUpdate, so the result message waits at
     * least 30 ticks even when the response arrives sooner.
     */
    private int count_connecting; //通信カウンター
    /**
     * The Volley listeners write cs_connecting as soon as a response or error arrives.
     * result_connecting stays WAIT until onManagedUpdate copies cs_connecting into it. A non-WAIT
     * result_connecting is what lets bt_connecting react to touches, and the release handlers
     * branch on it.
     */
    private Connected_Status result_connecting, cs_connecting; //通信結果、仕分け処理のリアルタイム結果
    /**
     * Eight random decimal digits built in the name-search request's getParams. The value is kept
     * here so that onManagedUpdate can pass the exact key that was sent to setAccessKey once the
     * server answers ok.
     */
    private String tmpKey; //仮アクセスキー
    /**
     * Shared by the name registration and reconnect-code flows, which reuse one input sheet.
     * bt_regist and bt_setpcode clear it before entering their flow, so text typed in one flow
     * never appears in the other.
     */
    private String inputWord; //入力文字
    /**
     * Name and code typed on the reconnect sheet. The OK button is lit only while both are
     * non-empty, and phpAccess_loadPcode sends both as POST parameters.
     */
    private String word_loadpcode_name, word_loadpcode_pcode; //再接続用システム名とパス入力
    /**
     * Name and code typed on the rename overlay. The code is later compared with the whole body of
     * the rename response, and the name is applied only when they match.
     */
    private String st_nc_name, st_nc_code; //名前変更のシステム名
    private PHASE phase; //フェイズ

    private Entity sheet_back; //背景
    private Sprite sp_back_enroll;
    private AnimatedSprite sp_shadow_hina_enroll;
    private Entity sheet_main; //メイン
    private Text text_main, text_info;
    private BTTextSprite bt_regist, bt_loadpcode, bt_setpcode, bt_nameChange, bt_back, bt_goto_customize, bt_goto_match;
    private Entity sheet_input; //名前入力
    private Text text_input_info, text_input_inputname;
    private Sprite sp_input_nameplate;
    private BTTextSprite bt_input_start, bt_input_cancel, bt_input_ok;
    private Entity sheet_loadpcode; //再接続
    private Text text_loadpcode_info, text_loadpcode_inputname, text_loadpcode_inputpcode;
    private Sprite sp_loadpcode_nameplate_name, sp_loadpcode_nameplate_pcode;
    private BTTextSprite bt_loadpcode_name, bt_loadpcode_pcode, bt_loadpcode_cancel, bt_loadpcode_ok;
    private Entity sheet_connecting; //通信中
    private Text text_connecting;
    private BTTextSprite bt_connecting;
    /**
     * Full-screen black overlay for the rename flow. It holds both rename buttons, both name
     * windows and the info text, and its z-index of 100 puts it above the sheets once prepare
     * calls sortChildren.
     */
    private Rectangle rect_namchange; //名前変更
    private BTTextSprite bt_nc_change, bt_nc_cancel;
    private Text text_nc_code, text_nc_name, text_nc_info;
    private Sprite sp_nc_name, sp_nc_code;

    /**
     * Only queues texture requests into arTR and arTTR; no entity is built here, because prepare
     * creates every sprite by looking these textures up by key name.
     */
    public RegisterNameScene(MultiSceneActivity baseActivity) {
        super(baseActivity);
        // Grey placeholder background; prepare replaces it with another color each time the scene
        // is shown.
        setBackground(new Background(0.3f, 0.3f, 0.3f));

        //テクスチャロード指示
        for (int i = 0; i < TXS.values().length; i++) {
            // An entry is queued only when isLoad is true and its path is non-empty; all three TXS
            // entries shown meet both conditions.
            if (TXS.values()[i].isLoad() && !TXS.values()[i].getCode().isEmpty()) {
                arTR.add(new TextureCode(TXS.values()[i].getName(), TXS.values()[i].getCode()));
            }
        }
        for (int i = 0; i < TLTXS.values().length; i++) {
            // getDas builds a new DefineAnimatedSpriteBase on every call, so the object checked
            // for null and the object added to arTTR are two separate instances built from the
            // same arguments.
            DefineAnimatedSpriteBase tdas = TLTXS.values()[i].getDas();
            if (tdas != null) {
                arTTR.add(TLTXS.values()[i].getDas());
            }
        }
    }

    /**
     * Runs each time the scene is shown. It rebuilds every sheet from scratch, sets phase to MAIN,
     * and resets all input strings and connection fields, so no state from an earlier showing
     * carries over.
     */
    @Override
    public void prepare() { //呼び出し時に毎回実行
        ma.Ad_stop();
        ma.ADmob_stop();
        phase = PHASE.MAIN;

        setBackground(new Background(0.49019608f, 0f, 0.7529412f));

        //背景
        sheet_back = new Entity();
        attachChild(sheet_back);
        {
            sp_shadow_hina_enroll = getAnimatedSprite("sp_shadow_hina_enroll");
            sp_shadow_hina_enroll.setPosition(450f, 80f);
            sheet_back.attachChild(sp_shadow_hina_enroll);
            // Endless flip loop. After 2 s the sprite is squeezed horizontally from scale 1 to 0
            // over 0.3 s, switched to tile 1 while it has zero width, then stretched back to 1.
            // After another 2 s the same squeeze swaps it back to tile 0. Swapping only at zero
            // width hides the tile change, and one full cycle takes (2 + 0.3 + 0.3) × 2 = 5.2 s.
            sp_shadow_hina_enroll.registerEntityModifier(new LoopEntityModifier(
                    new SequenceEntityModifier(
                            new DelayModifier(2f),
                            new ScaleModifier(0.3f, 1f, 0f, 1f, 1f, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    sp_shadow_hina_enroll.setCurrentTileIndex(1);
                                }
                            }, EaseSineIn.getInstance()),
                            new ScaleModifier(0.3f, 0f, 1f, 1f, 1f, EaseSineOut.getInstance()),
                            new DelayModifier(2f),
                            new ScaleModifier(0.3f, 1f, 0f, 1f, 1f, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    sp_shadow_hina_enroll.setCurrentTileIndex(0);
                                }
                            }, EaseSineIn.getInstance()),
                            new ScaleModifier(0.3f, 0f, 1f, 1f, 1f, EaseSineOut.getInstance())
                    )
            ));
            sp_back_enroll = getSprite("sp_back_enroll");
            sp_back_enroll.setPosition(0f, 0f);
            sheet_back.attachChild(sp_back_enroll);
        }
        //メイン
        sheet_main = new Entity();
        attachChild(sheet_main);
        {
            text_main = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
            text_main.setText("【プレイヤー登録】");
            // Centers text horizontally on the 800-wide layout with x = 400 - width/2, so a
            // 300-wide text starts at x 250. Most texts and buttons in this file use this pattern,
            // and message texts also use 240 - height/2 for vertical centering.
            text_main.setPosition(400f - text_main.getWidth()/2f, 20f);
            sheet_main.attachChild(text_main);
            text_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
            text_info.setText("対戦を行うための\nプレイヤー名を登録できます。");
            text_info.setPosition(400f - text_info.getWidth()/2f, 50f);
            sheet_main.attachChild(text_info);

            bt_back = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
            // Anchored by its bottom edge with y = 470 - height, so the three navigation buttons
            // share a baseline 10 units above the 480-high bottom edge whatever their heights.
            bt_back.setPosition(10f, 470f - bt_back.getHeight());
            bt_back.setText("タイトルに戻る");
            sheet_main.attachChild(bt_back);
            bt_goto_customize = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
            bt_goto_customize.setPosition(400f - bt_goto_customize.getWidth()/2f, 470f - bt_goto_customize.getHeight());
            bt_goto_customize.setText("キャラ選択/\nカスタマイズへ");
            sheet_main.attachChild(bt_goto_customize);
            bt_goto_match = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
            // Right-aligned with x = 790 - width, which leaves a 10-unit margin on the right and
            // mirrors bt_back at x 10.
            bt_goto_match.setPosition(790f - bt_goto_match.getWidth(), 470f - bt_goto_match.getHeight());
            bt_goto_match.setText("対戦へ");
            sheet_main.attachChild(bt_goto_match);

            bt_regist = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_regist.setPosition(400f - bt_regist.getWidth()/2f, 130f);
            bt_regist.setText("プレイヤー名登録");
            sheet_main.attachChild(bt_regist);
            bt_loadpcode = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
            bt_loadpcode.setPosition(400f - bt_loadpcode.getWidth()/2f, 230f);
            bt_loadpcode.setText("プレイヤー再接続\n(機種変更等用)");
            sheet_main.attachChild(bt_loadpcode);
            bt_setpcode = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
            bt_setpcode.setPosition(400f - bt_setpcode.getWidth()/2f, 330f);
            bt_setpcode.setText("再接続用パス登録\n(機種変更等用)");
            sheet_main.attachChild(bt_setpcode);
            bt_nameChange = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
            bt_nameChange.setText("緊急名前変更");
            bt_nameChange.setPosition(790f - bt_nameChange.getWidth(), 10f);
            sheet_main.attachChild(bt_nameChange);
            // Starts hidden and is made visible only by update_main once a player name exists;
            // nothing in this class hides it again.
            bt_nameChange.setVisible(false);
        }
        // Must run after every main button exists, because it recolors them from the stored player
        // name.
        update_main();
        //入力画面
        sheet_input = new Entity();
        sheet_input.setVisible(false);
        attachChild(sheet_input);
        {
            text_input_info = getTEXT_L(gd.getFont(FONTS.FONT_K20), 200);
            sheet_input.attachChild(text_input_info);
            sp_input_nameplate = getSprite("sp_namewindow");
            sp_input_nameplate.setPosition(400f - sp_input_nameplate.getWidth()/2f, 200f);
            sheet_input.attachChild(sp_input_nameplate);
            text_input_inputname = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
            // Attached to the nameplate, so its position is relative to the plate. The update
            // methods center it using the plate's own width and height, not screen coordinates.
            sp_input_nameplate.attachChild(text_input_inputname);
            bt_input_start = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_input_start.setPosition(200f - bt_input_start.getWidth()/2f, 320f);
            bt_input_start.setText("入力する");
            sheet_input.attachChild(bt_input_start);
            bt_input_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
            bt_input_cancel.setPosition(400f - bt_input_cancel.getWidth()/2f, 320f);
            bt_input_cancel.setText("キャンセル");
            sheet_input.attachChild(bt_input_cancel);
            bt_input_ok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
            bt_input_ok.setPosition(600f - bt_input_ok.getWidth()/2f, 320f);
            bt_input_ok.setText("これでOK");
            sheet_input.attachChild(bt_input_ok);
        }
        inputWord = "";
        //再接続入力
        sheet_loadpcode = new Entity();
        sheet_loadpcode.setVisible(false);
        attachChild(sheet_loadpcode);
        {
            text_loadpcode_info = getTEXT_L(gd.getFont(FONTS.FONT_K20), 200);
            text_loadpcode_info.setText("サーバー上のプレイヤー情報に再接続します。\nプレイヤー名とパスコードを入力してください。\n名前と勝利数（及び段位）のみ継承できます。\n再接続時に勝利数に応じてポイントが付与されます。");
            text_loadpcode_info.setPosition(400f - text_loadpcode_info.getWidth()/2f, 40f);
            sheet_loadpcode.attachChild(text_loadpcode_info);
            sp_loadpcode_nameplate_name = getSprite("sp_namewindow");
            sp_loadpcode_nameplate_name.setPosition(400f - sp_loadpcode_nameplate_name.getWidth()/2f, 200f);
            sheet_loadpcode.attachChild(sp_loadpcode_nameplate_name);
            // Two identical name windows are stacked 50 units apart, the upper one for the name
            // and the lower one for the code. Touches are routed to a dialog by testing each
            // window separately.
            sp_loadpcode_nameplate_pcode = getSprite("sp_namewindow");
            sp_loadpcode_nameplate_pcode.setPosition(400f - sp_loadpcode_nameplate_pcode.getWidth()/2f, 250f);
            sheet_loadpcode.attachChild(sp_loadpcode_nameplate_pcode);
            text_loadpcode_inputname = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
            sp_loadpcode_nameplate_name.attachChild(text_loadpcode_inputname);
            text_loadpcode_inputpcode = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
            sp_loadpcode_nameplate_pcode.attachChild(text_loadpcode_inputpcode);
            bt_loadpcode_name = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_loadpcode_name.setPosition(150f - bt_loadpcode_name.getWidth()/2f, 320f);
            bt_loadpcode_name.setText("名前入力");
            sheet_loadpcode.attachChild(bt_loadpcode_name);
            bt_loadpcode_pcode = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_loadpcode_pcode.setPosition(300f - bt_loadpcode_pcode.getWidth()/2f, 320f);
            bt_loadpcode_pcode.setText("パスコード\n入力");
            sheet_loadpcode.attachChild(bt_loadpcode_pcode);
            bt_loadpcode_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
            bt_loadpcode_cancel.setPosition(500f - bt_loadpcode_cancel.getWidth()/2f, 320f);
            bt_loadpcode_cancel.setText("キャンセル");
            sheet_loadpcode.attachChild(bt_loadpcode_cancel);
            bt_loadpcode_ok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
            bt_loadpcode_ok.setPosition(650f - bt_loadpcode_ok.getWidth()/2f, 320f);
            bt_loadpcode_ok.setText("これでOK");
            sheet_loadpcode.attachChild(bt_loadpcode_ok);
        }
        word_loadpcode_name = "";
        word_loadpcode_pcode = "";
        //通信中画面
        sheet_connecting = new Entity();
        sheet_connecting.setVisible(false);
        attachChild(sheet_connecting);
        {
            text_connecting = getTEXT_C(gd.getFont(FONTS.FONT_K20), 200);
            sheet_connecting.attachChild(text_connecting);

            // Connection fields start at WAIT with an empty key, so onManagedUpdate has nothing to
            // latch until a setConnect* method starts a request.
            cs_connecting = Connected_Status.WAIT;
            tmpKey = "";
            count_connecting = 0;
            result_connecting = Connected_Status.WAIT;

            bt_connecting = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_connecting.setPosition(400f - bt_connecting.getWidth()/2f, 320f);
            // Stays hidden until onManagedUpdate latches a result; each setConnect* method hides
            // it again before sending.
            bt_connecting.setVisible(false);
            sheet_connecting.attachChild(bt_connecting);
        }
        //名前変更画面
        rect_namchange = getRectangle(800, 480);
        rect_namchange.setColor(0f, 0f, 0f);
        // The z-index takes effect only after the sortChildren call at the end of this method.
        rect_namchange.setZIndex(100);
        rect_namchange.setVisible(false);
        attachChild(rect_namchange);
        {
            bt_nc_change = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
            bt_nc_change.setPosition(200f - bt_nc_change.getWidth() / 2f, 400f);
            bt_nc_change.setText("変更開始");
            rect_namchange.attachChild(bt_nc_change);
            bt_nc_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
            bt_nc_cancel.setPosition(600f - bt_nc_cancel.getWidth() / 2f, 400f);
            bt_nc_cancel.setText("やめる");
            rect_namchange.attachChild(bt_nc_cancel);

            sp_nc_name = getSprite("sp_namewindow");
            sp_nc_name.setPosition(400f - sp_nc_name.getWidth()/2f, 100f);
            rect_namchange.attachChild(sp_nc_name);
            sp_nc_code = getSprite("sp_namewindow");
            sp_nc_code.setPosition(400f - sp_nc_code.getWidth()/2f, 200f);
            rect_namchange.attachChild(sp_nc_code);

            text_nc_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
            sp_nc_name.attachChild(text_nc_name);
            text_nc_code = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
            sp_nc_code.attachChild(text_nc_code);
        }
        st_nc_name = "";
        st_nc_code = "";
        text_nc_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_nc_info.setText("緊急名前変更機能を利用するには\n製作者にお問い合わせください");
        text_nc_info.setPosition(400f - text_nc_info.getWidth()/2f, 10f);
        rect_namchange.attachChild(text_nc_info);

        //sortZ
        sortChildren();

        // playStart is skipped when getState returns 1. plusLoadContents applies the same test
        // before prepareBGM, so the preparing and starting calls are either both made or both
        // skipped under that state.
        if(gd.bzm.getState() != 1) {
            gd.bzm.playStart();
        }
    }

    @Override
    public void plusLoadContents() {
        if(gd.bzm.getState() != 1) {
            gd.bzm.prepareBGM(R.raw.hinabreaker_maintheme);
        }
    }

    /**
     * Only logs; this scene releases nothing of its own here.
     */
    @Override
    public void plusEndSceneRelease() {
        print("endscene");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // The back key on press calls GameFinish whatever the phase, including while a dialog or
        // request is pending. The method still returns false.
        if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ma.GameFinish();
        }
        return false;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // The three connecting phases share one pattern. While result_connecting is WAIT, the
        // ticks are counted. From tick 30 onward cs_connecting is checked every tick, and once it
        // is no longer WAIT it is latched into result_connecting, the message is set and
        // recentered around (400, 240), and bt_connecting is shown. After latching, the WAIT test
        // fails and the block stops running. If cs_connecting stays WAIT, the waiting text simply
        // stays on screen.
        if(phase == PHASE.REGIST_CONNECTING) {
            if(result_connecting == Connected_Status.WAIT) {
                count_connecting++;
                if (count_connecting >= 30) {
                    if (cs_connecting == Connected_Status.SUCCESS) {
                        result_connecting = Connected_Status.SUCCESS;
                        // The typed name and tmpKey reach pd.cud only on this success branch; the
                        // failure and error branches pass nothing on. The message then reads the
                        // name back through getPlayerName.
                        pd.cud.setPlayerName(inputWord, true);
                        pd.cud.setAccessKey(tmpKey, true);
                        text_connecting.setText("プレイヤー名「" + pd.cud.getPlayerName() + "」で\n登録に成功しました。\n対戦機能、カスタマイズ機能がご利用いただけます。\n機種変更などの予定がある場合、\n「再接続用パス登録」のご利用をお勧めします。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("OK");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.SUCCESS);
                    } else if (cs_connecting == Connected_Status.FAILED) {
                        result_connecting = Connected_Status.FAILED;
                        // FAILED here means the server answered failed, and the message quotes
                        // inputWord, which is cleared only after the player presses the return
                        // button.
                        text_connecting.setText("プレイヤー名の登録に失敗しました。\n「" + inputWord + "」は\n既に同名が登録されています。\n別の名前での登録をお願いします。\n機種変更などで以前のプレイヤー名を継続して使用したい場合\n「プレイヤー再接続」をご利用ください。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    } else if (cs_connecting == Connected_Status.ERROR) {
                        result_connecting = Connected_Status.ERROR;
                        text_connecting.setText("サーバーへの接続に失敗しました。\n接続が不安定か、サーバーが込み合っている可能性があります。\n1～2分ほど時間をおいて、何回かお試しください。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    }
                }
            }
        } else if(phase == PHASE.PCODE_CONNECTING) {
            if(result_connecting == Connected_Status.WAIT) {
                count_connecting++;
                if (count_connecting >= 30) {
                    if (cs_connecting == Connected_Status.SUCCESS) {
                        result_connecting = Connected_Status.SUCCESS;
                        text_connecting.setText("再接続パスコード設定に成功しました。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("OK");
                        bt_connecting.setVisible(true);
                        // Called only on success. update_main later reads isSendPcode and dims
                        // bt_setpcode once a code has been sent.
                        pd.setSendPcode(true, true);
                        gd.pse(SOUNDS.SUCCESS);
                    } else if (cs_connecting == Connected_Status.FAILED) {
                        result_connecting = Connected_Status.FAILED;
                        text_connecting.setText("再接続パスコード設定に失敗しました。\nもう一度試してみてください。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    } else if (cs_connecting == Connected_Status.ERROR) {
                        result_connecting = Connected_Status.ERROR;
                        text_connecting.setText("サーバーへの接続に失敗しました。\n接続が不安定か、サーバーが込み合っている可能性があります。\n1～2分ほど時間をおいて、何回かお試しください。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    }
                }
            }
        } else if(phase == PHASE.LOADPCODE_CONNECTING) {
            if(result_connecting == Connected_Status.WAIT) {
                count_connecting++;
                if (count_connecting >= 30) {
                    if (cs_connecting == Connected_Status.SUCCESS) {
                        result_connecting = Connected_Status.SUCCESS;
                        // The points shown are recomputed as min(wins×450, 50000), the same rule
                        // phpAccess_loadPcode used for setMoney. For example, 30 wins give 13500
                        // and 200 wins reach the 50000 cap.
                        text_connecting.setText("再接続に成功しました。\nプレイヤー名「" + pd.cud.getPlayerName() + "」\n勝利数：" + pd.cud.getWins() + "\n" + Math.min(pd.cud.getWins()*450, 50000) + "ポイントが付与されました。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("OK");
                        bt_connecting.setVisible(true);
                        // A successful reconnect also marks the code as sent, so bt_setpcode is
                        // dimmed when the main sheet returns.
                        pd.setSendPcode(true, true);
                        gd.pse(SOUNDS.SUCCESS);
                    } else if (cs_connecting == Connected_Status.FAILED) {
                        result_connecting = Connected_Status.FAILED;
                        text_connecting.setText("再接続に失敗しました。\nプレイヤー名かパスコードが間違っている可能性があります。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    } else if (cs_connecting == Connected_Status.ERROR) {
                        result_connecting = Connected_Status.ERROR;
                        text_connecting.setText("サーバーへの接続に失敗しました。\n接続が不安定か、サーバーが込み合っている可能性があります。\n1～2分ほど時間をおいて、何回かお試しください。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    } else if(cs_connecting == Connected_Status.ANOTHERFAILED) {
                        result_connecting = Connected_Status.ANOTHERFAILED;
                        text_connecting.setText("このプレイヤーはすでに再接続を行っています。\n不正行為防止のため、一度再接続を行ったプレイヤーは\n再度接続することができません。\n諸事情で再接続が必要な場合制作者まで\n連絡をお願いします。");
                        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
                        bt_connecting.setText("戻る");
                        bt_connecting.setVisible(true);
                        gd.pse(SOUNDS.FAIL);
                    }
                }
            }
        }
        batchDetLoop();
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
        // The touch point is stored in pos before any check, because checkTouch, checkRelease and
        // Col.hitcheck(this, …) are given no coordinates of their own.
        pos.x = pte.getX();
        pos.y = pte.getY();
        // Down events only arm buttons through checkTouch. The action itself runs on the matching
        // up or cancel event through checkRelease. Nameplate taps are the exception, opening their
        // dialog directly on the down event.
        if(pte.getAction() == TouchEvent.ACTION_DOWN) {
            if(phase == PHASE.MAIN) {
                bt_regist.checkTouch();
                bt_loadpcode.checkTouch();
                bt_setpcode.checkTouch();
                bt_back.checkTouch();
                bt_goto_customize.checkTouch();
                bt_goto_match.checkTouch();
                bt_nameChange.checkTouch();
            } else if(phase == PHASE.REGIST || phase == PHASE.REGPCODE) {
                // In REGIST and REGPCODE a tap on the nameplate opens a dialog at once and skips
                // the buttons; the phase picks which dialog opens.
                if (Col.hitcheck(this, sp_input_nameplate)) {
                    if(phase == PHASE.REGIST) {
                        input_name();
                        gd.pse(SOUNDS.PRESS);
                    } else if(phase == PHASE.REGPCODE) {
                        input_pcode();
                        gd.pse(SOUNDS.PRESS);
                    }
                } else {
                    bt_input_start.checkTouch();
                    bt_input_cancel.checkTouch();
                    bt_input_ok.checkTouch();
                }
            } else if(phase == PHASE.PCODE_CONNECTING || phase == PHASE.REGIST_CONNECTING || phase == PHASE.LOADPCODE_CONNECTING) {
                // bt_connecting reacts only after a result has been latched, matching the moment
                // it becomes visible.
                if(result_connecting != Connected_Status.WAIT) {
                    bt_connecting.checkTouch();
                }
            } else if(phase == PHASE.LOADPCODE) {
                if(Col.hitcheck(this, sp_loadpcode_nameplate_name)) {
                    input_loadname();
                    gd.pse(SOUNDS.PRESS);
                } else if(Col.hitcheck(this, sp_loadpcode_nameplate_pcode)) {
                    input_loadpcode();
                    gd.pse(SOUNDS.PRESS);
                } else {
                    bt_loadpcode_name.checkTouch();
                    bt_loadpcode_pcode.checkTouch();
                    bt_loadpcode_cancel.checkTouch();
                    bt_loadpcode_ok.checkTouch();
                }
            } else if(phase == PHASE.NAMECHANGE) {
                // Here the buttons are armed and both name windows are hit-tested in the same
                // event. The windows open their dialogs without a sound cue.
                bt_nc_change.checkTouch();
                bt_nc_cancel.checkTouch();
                if(Col.hitcheck(this, sp_nc_name)) {
                    input_ncname();
                } else if(Col.hitcheck(this, sp_nc_code)) {
                    input_nccode();
                }
            }
        } else if(pte.getAction() == TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL) {
            if(phase == PHASE.MAIN) {
                // Each navigation button sets MOVE first, so no further touches are handled during
                // the 0.4 s fade. When the fade finishes, the scene is released and the next scene
                // is loaded.
                if(bt_back.checkRelease()) {
                    phase = PHASE.MOVE;
                    setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            EndSceneRelease();
                            ma.CallLoadingScene(new TitleScene(ma), true);
                        }
                    });
                    gd.pse(SOUNDS.CANCEL);
                } else if(bt_goto_customize.checkRelease()) {
                    phase = PHASE.MOVE;
                    setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            EndSceneRelease();
                            ma.CallLoadingScene(new CustomizeScene(ma), true);
                        }
                    });
                    gd.pse(SOUNDS.DECIDE);
                } else if(bt_goto_match.checkRelease()) {
                    phase = PHASE.MOVE;
                    setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            EndSceneRelease();
                            ma.CallLoadingScene(new LobbyScene(ma), true);
                        }
                    });
                    gd.pse(SOUNDS.DECIDE);
                } else if(bt_regist.checkRelease()) {
                    // Clearing inputWord before setRegist makes the plate start empty and OK start
                    // dimmed.
                    inputWord = "";
                    setRegist();
                    detMain();
                    gd.pse(SOUNDS.DECIDE);
                } else if(bt_loadpcode.checkRelease()) {
                    word_loadpcode_name = "";
                    word_loadpcode_pcode = "";
                    setLoadPcode();
                    detMain();
                    gd.pse(SOUNDS.DECIDE);
                } else if(bt_setpcode.checkRelease()) {
                    inputWord = "";
                    setRegPcode();
                    detMain();
                    gd.pse(SOUNDS.DECIDE);
                } else if(bt_nameChange.checkRelease()) {
                    // The rename overlay is drawn over sheet_main, which stays visible underneath;
                    // NAMECHANGE routes touches to the overlay's controls only.
                    phase = PHASE.NAMECHANGE;
                    st_nc_name = "";
                    st_nc_code = "";
                    rect_namchange.setVisible(true);
                }
            } else if(phase == PHASE.REGIST) {
                if(bt_input_start.checkRelease()) {
                    input_name();
                    gd.pse(SOUNDS.PRESS);
                } else if(bt_input_cancel.checkRelease()) {
                    detRegist();
                    setMain();
                    gd.pse(SOUNDS.CANCEL);
                } else if(bt_input_ok.checkRelease()) {
                    // OK hides the input sheet and sends inputWord. setConnectRegist resets the
                    // shared status fields before the request is queued.
                    detRegist();
                    setConnectRegist();
                    gd.pse(SOUNDS.DECIDE);
                }
            } else if(phase == PHASE.REGIST_CONNECTING) {
                if(bt_connecting.checkRelease()) {
                    // SUCCESS returns to main, where update_main redraws the buttons for the new
                    // name. FAILED (name taken) clears inputWord while ERROR keeps it, so after a
                    // network error the same name can be sent again without retyping.
                    if(result_connecting == Connected_Status.SUCCESS) {
                        detConnectRegist();
                        setMain();
                        gd.pse(SOUNDS.DECIDE);
                    } else if(result_connecting == Connected_Status.FAILED || result_connecting == Connected_Status.ERROR) {
                        detConnectRegist();
                        if(result_connecting == Connected_Status.FAILED) {
                            inputWord = "";
                        }
                        setRegist();
                        gd.pse(SOUNDS.CANCEL);
                    }
                }
            } else if(phase == PHASE.REGPCODE) {
                if(bt_input_start.checkRelease()) {
                    input_pcode();
                    gd.pse(SOUNDS.PRESS);
                } else if(bt_input_cancel.checkRelease()) {
                    detRegPcode();
                    setMain();
                    gd.pse(SOUNDS.CANCEL);
                } else if(bt_input_ok.checkRelease()) {
                    detRegPcode();
                    setConnectPcode();
                    gd.pse(SOUNDS.DECIDE);
                }
            } else if(phase == PHASE.PCODE_CONNECTING) {
                if(bt_connecting.checkRelease()) {
                    if(result_connecting == Connected_Status.SUCCESS) {
                        detConnectPcode();
                        setMain();
                        gd.pse(SOUNDS.DECIDE);
                    } else if(result_connecting == Connected_Status.FAILED || result_connecting == Connected_Status.ERROR) {
                        detConnectPcode();
                        // A rejected code is cleared, while a transport error keeps it for another
                        // attempt; both paths go back to the code input sheet.
                        if(result_connecting == Connected_Status.FAILED) {
                            inputWord = "";
                        }
                        setRegPcode();
                        gd.pse(SOUNDS.CANCEL);
                    }
                }
            } else if(phase == PHASE.LOADPCODE) {
                if(bt_loadpcode_name.checkRelease()) {
                    input_loadname();
                    gd.pse(SOUNDS.PRESS);
                } else if(bt_loadpcode_pcode.checkRelease()) {
                    input_loadpcode();
                    gd.pse(SOUNDS.PRESS);
                } else if(bt_loadpcode_cancel.checkRelease()) {
                    detLoadPcode();
                    setMain();
                    gd.pse(SOUNDS.CANCEL);
                } else if(bt_loadpcode_ok.checkRelease()) {
                    detLoadPcode();
                    setConnectLoadPcode();
                    gd.pse(SOUNDS.DECIDE);
                }
            } else if(phase == PHASE.NAMECHANGE) {
                if(bt_nc_change.checkRelease()) {
                    // The request is sent straight from this handler. phpAccess_NameChange sets
                    // CHANGEWAIT, so touches are ignored until a response or error restores MAIN.
                    phpAccess_NameChange(ma);
                } else if(bt_nc_cancel.checkRelease()) {
                    phase = PHASE.MAIN;
                    rect_namchange.setVisible(false);
                }
            } else if(phase == PHASE.LOADPCODE_CONNECTING) {
                if(bt_connecting.checkRelease()) {
                    if(result_connecting == Connected_Status.SUCCESS) {
                        detConnectLoadPcode();
                        setMain();
                        gd.pse(SOUNDS.DECIDE);
                    } else if(result_connecting == Connected_Status.FAILED || result_connecting == Connected_Status.ERROR || result_connecting == Connected_Status.ANOTHERFAILED) {
                        detConnectLoadPcode();
                        // A wrong name or code clears both fields. ERROR and ANOTHERFAILED keep
                        // them and go back to the reconnect sheet.
                        if(result_connecting == Connected_Status.FAILED) {
                            word_loadpcode_name = "";
                            word_loadpcode_pcode = "";
                        }
                        setLoadPcode();
                        gd.pse(SOUNDS.CANCEL);
                    }
                }
            }
            // lastbt is reset to null after every up or cancel event, in every phase.
            lastbt = null;
        }
        return false;
    }

///////関数
    private void setMain() {
        phase = PHASE.MAIN;
        sheet_main.setVisible(true);
        update_main();
    }
    private void detMain() {
        sheet_main.setVisible(false);
    }
    /**
     * Decided only by whether getPlayerName is empty. With no name, registration and reconnect are
     * lit and the rest dimmed. With a name, those two are dimmed and the others lit, bt_setpcode
     * is dimmed again if a code was already sent, and the rename button appears.
     */
    private void update_main() {
        if(pd.cud.getPlayerName().isEmpty()) {
            bt_regist.setBindColor_Reset();
            bt_loadpcode.setBindColor_Reset();
            bt_setpcode.setBindColor_Dark();
            bt_goto_customize.setBindColor_Dark();
            bt_goto_match.setBindColor_Dark();
        } else {
            bt_regist.setBindColor_Dark();
            bt_loadpcode.setBindColor_Dark();
            bt_setpcode.setBindColor_Reset();
            if(pd.isSendPcode()) {
                bt_setpcode.setBindColor_Dark();
            }
            bt_goto_customize.setBindColor_Reset();
            bt_goto_match.setBindColor_Reset();
            bt_nameChange.setVisible(true);
        }
    }
    private void setRegist() {
        phase = PHASE.REGIST;
        sheet_input.setVisible(true);
        text_input_info.setText("登録するプレイヤー名を入力してください。\n・2～10文字入力できます。\n・他のプレイヤーと同じ名前は登録できません。\n・あとから変更することはできません。\n・公序良俗に反する名前は予告なく削除されることがあります。");
        text_input_info.setPosition(400f - text_input_info.getWidth()/2f, 40f);
        update_regist();
    }
    private void detRegist() {
        sheet_input.setVisible(false);
    }
    /**
     * An empty inputWord blanks the plate and dims OK. Otherwise the text is centered inside the
     * plate and OK is lit.
     */
    private void update_regist() { //input表示
        if(inputWord.isEmpty()) {
            text_input_inputname.setText("");
            bt_input_ok.setBindColor_Dark();
        } else {
            text_input_inputname.setText(inputWord);
            text_input_inputname.setPosition(sp_input_nameplate.getWidth() / 2f - text_input_inputname.getWidth() / 2f, sp_input_nameplate.getHeight() / 2f - text_input_inputname.getHeight() / 2f);
            bt_input_ok.setBindColor_Reset();
        }
    }
    private void setRegPcode() {
        phase = PHASE.REGPCODE;
        sheet_input.setVisible(true);
        text_input_info.setText("機種変更などでプレイヤー情報への接続が切れた時に\nプレイヤー情報に再接続するためのパスコードを設定します。\n5桁の数字を入力してください。\n0から始まる数値は設定できません。\n\nなお再接続で引き継がれる情報はサーバーに保持される\n「プレイヤー名」と「勝利数（段位）」のみです。\nただし再接続時に勝利数に応じてポイントが付与されます。");
        text_input_info.setPosition(400f - text_input_info.getWidth()/2f, 30f);
        update_RegPcode();
    }
    private void detRegPcode() {
        sheet_input.setVisible(false);
    }
    /**
     * Same display rule as update_regist, called from the code flow.
     */
    private void update_RegPcode() { //input表示
        if(inputWord.isEmpty()) {
            text_input_inputname.setText("");
            bt_input_ok.setBindColor_Dark();
        } else {
            text_input_inputname.setText(inputWord);
            text_input_inputname.setPosition(sp_input_nameplate.getWidth() / 2f - text_input_inputname.getWidth() / 2f, sp_input_nameplate.getHeight() / 2f - text_input_inputname.getHeight() / 2f);
            bt_input_ok.setBindColor_Reset();
        }
    }
    private void setLoadPcode() {
        phase = PHASE.LOADPCODE;
        sheet_loadpcode.setVisible(true);
        update_LoadPcode();
    }
    private void detLoadPcode() {
        sheet_loadpcode.setVisible(false);
    }
    /**
     * Both plates are refreshed on every call, and OK is lit only when both the name and the code
     * are non-empty.
     */
    private void update_LoadPcode() { //input表示
        text_loadpcode_inputname.setText(word_loadpcode_name);
        text_loadpcode_inputname.setPosition(sp_loadpcode_nameplate_name.getWidth()/2f - text_loadpcode_inputname.getWidth()/2f, sp_loadpcode_nameplate_name.getHeight()/2f - text_loadpcode_inputname.getHeight()/2f);
        text_loadpcode_inputpcode.setText(word_loadpcode_pcode);
        text_loadpcode_inputpcode.setPosition(sp_loadpcode_nameplate_pcode.getWidth()/2f - text_loadpcode_inputpcode.getWidth()/2f, sp_loadpcode_nameplate_pcode.getHeight()/2f - text_loadpcode_inputpcode.getHeight()/2f);
        if(!word_loadpcode_name.isEmpty() && !word_loadpcode_pcode.isEmpty()) {
            bt_loadpcode_ok.setBindColor_Reset();
        } else {
            bt_loadpcode_ok.setBindColor_Dark();
        }
    }
    /**
     * Sets INPUT_NAME first so the scene ignores touches while the dialog is open, then builds the
     * dialog through runOnUiThread, since Android dialogs are created on the UI thread. Both the
     * confirm callback and the cancel listener restore REGIST and refresh the plate.
     */
    private void input_name() {
        phase = PHASE.INPUT_NAME;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "プレイヤー名登録"
                        , "2～10文字"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , inputWord
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        // An empty callback value yields an empty word. Cancelling instead goes to
                        // onCancel, which leaves the previous inputWord in place.
                        if(pCallbackValue.length() != 0)  {
                            inputWord = pCallbackValue;
                        } else {
                            inputWord = "";
                        }
                        // Newlines are removed, then entries of 10 or more characters are cut to
                        // the first 10 and entries shorter than 2 become empty. For example, a
                        // 12-character entry keeps its first 10, and a 1-character entry clears
                        // the field and dims OK.
                        inputWord = inputWord.replaceAll("\n", "");
                        if(inputWord.length() >= 10) {
                            inputWord = inputWord.substring(0, 10);
                        } else if(inputWord.length() < 2) {
                            inputWord = "";
                        }
                        phase = PHASE.REGIST;
                        update_regist();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        phase = PHASE.REGIST;
                        update_regist();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Order matters: both status fields are reset to WAIT and the counter to 0 before the request
     * is queued, so a result left from an earlier attempt cannot be latched.
     */
    private void setConnectRegist() {
        phase = PHASE.REGIST_CONNECTING;
        sheet_connecting.setVisible(true);
        text_connecting.setText("通信中…");
        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
        bt_connecting.setVisible(false);
        cs_connecting = Connected_Status.WAIT;
        result_connecting = Connected_Status.WAIT;
        count_connecting = 0;
        phpAccess_SearchNameAlready(ma, inputWord);
        print("CR//////////////////////");
    }
    private void detConnectRegist() {
        sheet_connecting.setVisible(false);
    }
    /**
     * Posts the name and a fresh 8-digit key. A body of ok maps to SUCCESS and failed to FAILED;
     * any other body, or a transport error, maps to ERROR. isOldServer picks the endpoint. The
     * listeners only set cs_connecting, and onManagedUpdate does the rest.
     */
    public void phpAccess_SearchNameAlready(final MultiSceneActivity ma, final String pname) {
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String POST_URL;
                if (gd.isOldServer()) {
                    POST_URL = "http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_SearchNameAlready.php";
                } else {
                    POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_SearchNameAlready.php";
                }
                StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("SearchNameAlready", "search end:"+s);
                                if(s.equals("ok")) {
                                    cs_connecting = Connected_Status.SUCCESS;
                                } else if(s.equals("failed")) {
                                    cs_connecting = Connected_Status.FAILED;
                                } else {
                                    cs_connecting = Connected_Status.ERROR;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("SearchNameAlready", "search error");
                                cs_connecting = Connected_Status.ERROR;
                            }
                        })
                {
                    //POSTパラメータの設定
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", pname);
                        // tmpKey is reset and rebuilt here, when Volley asks for the POST body, so
                        // the stored key is the one built on the last getParams call. Each of the
                        // 8 digits is nextInt(10), from 0 to 9, and digits are appended as text,
                        // so leading zeros are kept.
                        tmpKey = "";
                        SecureRandom secureRandom = new SecureRandom();
                        for(int i = 0; i < 8; i++) {
                            tmpKey += secureRandom.nextInt(10);
                        }
                        params.put("key", tmpKey);
                        return params;
                    }
                };
                ma.postQueue.add(stringReq);
            }
        });
    }
    private void input_pcode() {
        // Uses the same touch-blocking INPUT_NAME phase as name entry and restores REGPCODE on
        // confirm or cancel.
        phase = PHASE.INPUT_NAME;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "再接続用パスコード設定"
                        , "5桁の数字"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , inputWord
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        inputWord = pCallbackValue;
                        inputWord = inputWord.replaceAll("\n", "");
                        // Parsing and reprinting normalizes the code. An entry with a leading zero
                        // such as 01234 becomes 1234, fails the length-5 check and is cleared.
                        // Negatives, non-numbers, overflowing text (NumberFormatException is
                        // caught) and anything other than five digits are also cleared, while
                        // 12345 passes unchanged.
                        try {
                            int p = Integer.parseInt(inputWord);
                            inputWord = "" + p;
                            if(inputWord.length() != 5 || p < 0) {
                                inputWord = "";
                            }
                        } catch (Exception e) {
                            inputWord = "";
                        }
                        phase = PHASE.REGPCODE;
                        update_RegPcode();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        phase = PHASE.REGPCODE;
                        update_RegPcode();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Posts the stored name, the stored access key and inputWord as pcode. Only a body of ok
     * counts as SUCCESS; any other body is FAILED and a transport error is ERROR.
     */
    public void phpAccess_setPcode(MultiSceneActivity ma) {
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String POST_URL;
                if (gd.isOldServer()) {
                    POST_URL = "http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_setPcode.php";
                } else {
                    POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_setPcode.php";
                }
                StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("setPcode", "search end:"+s);
                                if(s.equals("ok")) {
                                    cs_connecting = Connected_Status.SUCCESS;
                                } else {
                                    cs_connecting = Connected_Status.FAILED;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("setPcode", "search failed");
                                cs_connecting = Connected_Status.ERROR;
                            }
                        })
                {
                    //POSTパラメータの設定
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", pd.cud.getPlayerName());
                        params.put("key", pd.cud.getAccessKey());
                        params.put("pcode", inputWord);
                        return params;
                    }
                };
                ma.postQueue.add(stringReq);
            }
        });
    }
    /**
     * Same reset order as setConnectRegist: the fields are set to WAIT and the counter to 0 before
     * phpAccess_setPcode queues the request.
     */
    private void setConnectPcode() {
        phase = PHASE.PCODE_CONNECTING;
        sheet_connecting.setVisible(true);
        text_connecting.setText("通信中…");
        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
        bt_connecting.setVisible(false);
        cs_connecting = Connected_Status.WAIT;
        result_connecting = Connected_Status.WAIT;
        count_connecting = 0;
        phpAccess_setPcode(ma);
        print("CP//////////////////////");
    }
    private void detConnectPcode() {
        sheet_connecting.setVisible(false);
    }
    /**
     * Applies the same name rules as input_name (newlines removed, cut to 10, cleared below 2),
     * but the dialog starts empty and the result goes to word_loadpcode_name. INPUT_LOAD blocks
     * touches until LOADPCODE is restored.
     */
    private void input_loadname() {
        phase = PHASE.INPUT_LOAD;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "再接続用プレイヤー名入力"
                        , "使用していた名前を入力"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , ""
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        if(pCallbackValue.length() != 0) {
                            word_loadpcode_name = pCallbackValue;
                        } else {
                            word_loadpcode_name = "";
                        }
                        word_loadpcode_name = word_loadpcode_name.replaceAll("\n", "");
                        if(word_loadpcode_name.length() >= 10) {
                            word_loadpcode_name = word_loadpcode_name.substring(0, 10);
                        } else if(word_loadpcode_name.length() < 2) {
                            word_loadpcode_name = "";
                        }

                        phase = PHASE.LOADPCODE;
                        update_LoadPcode();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        phase = PHASE.LOADPCODE;
                        update_LoadPcode();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Parses and reprints like input_pcode and keeps only a 5-character result, so 01234 becomes
     * 1234 and is cleared while 54321 is kept. Text that does not parse clears the field.
     */
    private void input_loadpcode() {
        phase = PHASE.INPUT_LOAD;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "再接続用パスコード入力"
                        , "5桁の数字"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , ""
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        word_loadpcode_pcode = pCallbackValue;
                        word_loadpcode_pcode = word_loadpcode_pcode.replaceAll("\n", "");
                        try {
                            int p = Integer.parseInt(word_loadpcode_pcode);
                            word_loadpcode_pcode = "" + p;
                            if(word_loadpcode_pcode.length() != 5) {
                                word_loadpcode_pcode = "";
                            }
                        } catch (Exception e) {
                            word_loadpcode_pcode = "";
                        }
                        phase = PHASE.LOADPCODE;
                        update_LoadPcode();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        phase = PHASE.LOADPCODE;
                        update_LoadPcode();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Same reset-then-send order as the other setConnect* methods, here for the reconnect request.
     */
    private void setConnectLoadPcode() {
        phase = PHASE.LOADPCODE_CONNECTING;
        sheet_connecting.setVisible(true);
        text_connecting.setText("通信中…");
        text_connecting.setPosition(400f - text_connecting.getWidth()/2f, 240f - text_connecting.getHeight()/2f);
        bt_connecting.setVisible(false);
        cs_connecting = Connected_Status.WAIT;
        result_connecting = Connected_Status.WAIT;
        count_connecting = 0;
        phpAccess_loadPcode(ma);
        print("CL//////////////////////");
    }
    private void detConnectLoadPcode() {
        sheet_connecting.setVisible(false);
    }
    /**
     * Posts the typed name and code. A body of failed or anotherfailed maps to the matching
     * status. Any other body is parsed as a JSON object whose toJSON array holds the player
     * record; a JSON parse error counts as FAILED rather than ERROR, and a transport error is
     * ERROR.
     */
    public void phpAccess_loadPcode(final MultiSceneActivity ma) {
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String POST_URL;
                if (gd.isOldServer()) {
                    POST_URL = "http://legacy-server.example/HinaBreaker/phpAccess_HinaBreaker_loadPcode.php";
                } else {
                    POST_URL = "http://game-server.example/HinaBreaker_SKR/phpAccess_HinaBreaker_loadPcode.php";
                }
                StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("loadPcode", "search end");
                                if(s.equals("failed")) {
                                    cs_connecting = Connected_Status.FAILED;
                                } else if(s.equals("anotherfailed")) {
                                    cs_connecting = Connected_Status.ANOTHERFAILED;
                                } else {
                                    JSONArray count;
                                    try {
                                        // JSON文字列から、JSONObjectを作成
                                        JSONObject json = new JSONObject(s);
                                        // Json配列を取り出す
                                        count = json.getJSONArray("toJSON");
                                        // Each array element overwrites the name, access key and
                                        // wins, so with several elements the last one's values
                                        // remain.
                                        for (int i = 0; i < count.length(); i++) {
                                            JSONObject data = count.getJSONObject(i);

                                            pd.cud.setPlayerName(data.getString("name"), true);
                                            pd.cud.setAccessKey(data.getString("ackey"), true);
                                            pd.cud.setWins(Integer.parseInt(data.getString("wins")), true);
                                        }
                                        // Reconnect reward is wins×450, capped at 50000: 40 wins
                                        // give 18000, and 112 wins give 50400, which is cut to
                                        // 50000. It is set before cs_connecting becomes SUCCESS,
                                        // so the name and wins are stored by the time
                                        // onManagedUpdate reads them for its message.
                                        int getp = pd.cud.getWins()*450;
                                        if(getp > 50000) {
                                            getp = 50000;
                                        }
                                        pd.setMoney(getp, true);
                                        cs_connecting = Connected_Status.SUCCESS;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.d("StringToJSON_Pldata", "FAILED");
                                        cs_connecting = Connected_Status.FAILED;
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("loadPcode", "search failed");
                                cs_connecting = Connected_Status.ERROR;
                            }
                        })
                {
                    //POSTパラメータの設定
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", word_loadpcode_name);
                        params.put("pcode", word_loadpcode_pcode);
                        return params;
                    }
                };
                ma.postQueue.add(stringReq);
            }
        });
    }
    /**
     * Applies the same trimming rules as the other name dialogs, but cancelling clears st_nc_name
     * instead of keeping it. INPUTNC blocks touches until NAMECHANGE is restored.
     */
    private void input_ncname() {
        phase = PHASE.INPUTNC;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "プレイヤー名"
                        , "2～10文字"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , ""
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        if(pCallbackValue.length() != 0)  {
                            st_nc_name = pCallbackValue;
                        } else {
                            st_nc_name = "";
                        }
                        st_nc_name = st_nc_name.replaceAll("\n", "");
                        if(st_nc_name.length() >= 10) {
                            st_nc_name = st_nc_name.substring(0, 10);
                        } else if(st_nc_name.length() < 2) {
                            st_nc_name = "";
                        }
                        phase = PHASE.NAMECHANGE;
                        update_nc();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        st_nc_name = "";
                        phase = PHASE.NAMECHANGE;
                        update_nc();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Applies the same parse-and-length-5 rule as input_loadpcode; cancelling clears st_nc_code.
     */
    private void input_nccode() {
        phase = PHASE.INPUTNC;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(
                        ma
                        , "変更コード"
                        , "5桁の数字"
                        , "エラー"
                        , R.mipmap.ic_launcher
                        , ""
                        , new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        st_nc_code = pCallbackValue;
                        st_nc_code = st_nc_code.replaceAll("\n", "");
                        try {
                            int p = Integer.parseInt(st_nc_code);
                            st_nc_code = "" + p;
                            if(st_nc_code.length() != 5) {
                                st_nc_code = "";
                            }
                        } catch (Exception e) {
                            st_nc_code = "";
                        }
                        phase = PHASE.NAMECHANGE;
                        update_nc();
                    }
                }
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        st_nc_code = "";
                        phase = PHASE.NAMECHANGE;
                        update_nc();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * An empty field blanks its window; a filled one is centered inside its nameplate, the same
     * way the other update methods do it.
     */
    private void update_nc() {
        if(st_nc_name.isEmpty()) {
            text_nc_name.setText("");
        } else {
            text_nc_name.setText(st_nc_name);
            text_nc_name.setPosition(sp_nc_name.getWidth() / 2f - text_nc_name.getWidth() / 2f, sp_nc_name.getHeight() / 2f - text_nc_name.getHeight() / 2f);
        }
        if(st_nc_code.isEmpty()) {
            text_nc_code.setText("");
        } else {
            text_nc_code.setText(st_nc_code);
            text_nc_code.setPosition(sp_nc_code.getWidth() / 2f - text_nc_code.getWidth() / 2f, sp_nc_code.getHeight() / 2f - text_nc_code.getHeight() / 2f);
        }
    }
    /**
     * Unlike the other requests, this one is built and queued on the calling thread and posts no
     * parameters. The response body itself is compared with st_nc_code. Every outcome returns to
     * MAIN, hides the overlay and shows a toast.
     */
    public void phpAccess_NameChange(final MultiSceneActivity ma) {
        phase = PHASE.CHANGEWAIT;
        String POST_URL = "http://game-server.example/HinaBreaker_namecode.php";
        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Uses String.equals, so the body must match the typed code exactly, with
                        // no extra characters or whitespace, before st_nc_name is passed to
                        // setPlayerName.
                        if(s.equals(st_nc_code)) {
                            pd.cud.setPlayerName(st_nc_name, true);
                            phase = PHASE.MAIN;
                            rect_namchange.setVisible(false);
                            ma.callToast("変更に成功しました");
                        } else {
                            phase = PHASE.MAIN;
                            rect_namchange.setVisible(false);
                            ma.callToast("変更に失敗しました");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("phpAccess_test", "failed");
                        phase = PHASE.MAIN;
                        rect_namchange.setVisible(false);
                        ma.callToast("通信に失敗しました");
                    }
                })
        {
            //POSTパラメータの設定
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // DefaultRetryPolicy(2500, 10, 0f) sets a 2500 ms initial timeout and up to 10 retries.
        // The backoff multiplier of 0 keeps every retry at 2500 ms, and the other requests here
        // keep Volley's default policy.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(2500, 10, 0f));
        ma.postQueue.add(stringReq);
    }
}
