/*
 * A demo title scene for a block-breaker game. It opens with a full-screen notice, then a
 * three-button menu that leads to player-name registration, character and skin customization, and
 * online matchmaking. Each screen is an Entity "sheet", and the current PHASE decides which sheet
 * is visible and which buttons react. Volley POST requests report back only by setting the
 * CONNECT_STATUS fields. onManagedUpdate polls those fields every frame and counts frames to pace
 * retries. Once the final match step succeeds, the scene fades out and loads MainScene.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.StringCustomInputBuilder;
import miroTo.TextureCode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base scene's asset lists arTR and arTTR are filled in the constructor, before prepare()
 * looks sprites up by the same string keys. The keys in the two enums below must therefore match
 * the strings passed to getSprite, getBTsprite, getAnimatedSprite and getTiledTextureRegion.
 */
public class DemoTitleScene extends BaseScene {

    //Declaration for GUI
    private enum AnimatedSpriteDef {
        bt_default_set {
            @Override
            public DefineAnimatedSpriteBase getDas() {
                // prepare() takes tiles 0, 1 and 2 of this set (the third for the player-match
                // cancel button), so its Intint grid must provide at least three tiles.
                return new DefineAnimatedSpriteBase("bt_default_set", "common/bt_default_set", new Intint(2, 2));
            }
        },
        bt_long_set {
            @Override
            public DefineAnimatedSpriteBase getDas() {
                // prepare() takes tiles 0 to 3 of this set: three for the main menu and tiles 2
                // and 3 for the random and player match buttons. The grid must provide at least
                // four tiles.
                return new DefineAnimatedSpriteBase("bt_long_set", "common/bt_long_set", new Intint(1, 4));
            }
        },
        sp_box_set {
            @Override
            public DefineAnimatedSpriteBase getDas() {
                // The tile grid comes from ENUM_BOXSKIN.getTile(), so the box-skin sprite can show
                // one tile per skin index that updateCustomizeScreen sets.
                return new DefineAnimatedSpriteBase("sp_box_set", "common/sp_box_set", ENUM_BOXSKIN.getTile());
            }
        },
        sp_ball_set {
            @Override
            public DefineAnimatedSpriteBase getDas() {
                // The ball-skin grid likewise comes from ENUM_BALLSKIN.getTile() and is indexed by
                // selballskin.
                return new DefineAnimatedSpriteBase("sp_ball_set", "common/sp_ball_set", ENUM_BALLSKIN.getTile());
            }
        },
        demo_charas {
            @Override
            public DefineAnimatedSpriteBase getDas() {
                // sp_charas shows tile selchara.ordinal(), and the cursor handlers keep that
                // between 0 and 2, so this grid needs at least three tiles.
                return new DefineAnimatedSpriteBase("demo_charas", "common/demo_charas", new Intint(2, 2));
            }
        },
        ;

        public abstract DefineAnimatedSpriteBase getDas();
    }

    /**
     * Static textures as a lookup name plus asset path. The constructor registers a TextureCode
     * only when isLoad() is true and getCode() is non-empty. All three constants here return true
     * and a non-empty path.
     */
    private enum TextureDef {
        demohina {
            @Override
            public String getName() {
                return "demohina";
            }

            @Override
            public String getCode() {
                return "common/demohina";
            }

            @Override
            public boolean isLoad() {
                return true;
            }
        },
        sp_namewindow {
            @Override
            public String getName() {
                return "sp_namewindow";
            }

            @Override
            public String getCode() {
                return "common/sp_namewindow";
            }

            @Override
            public boolean isLoad() {
                return true;
            }
        },
        /**
         * Lookups use the name "cur" (every getBTsprite call in prepare), not the asset path that
         * getCode returns.
         */
        cur {
            @Override
            public String getName() {
                return "cur";
            }

            @Override
            public String getCode() {
                return "common/cur_status";
            }

            @Override
            public boolean isLoad() {
                return true;
            }
        },
        ;

        public abstract String getName();

        public abstract String getCode();

        public abstract boolean isLoad();
    }

    /**
     * The single state that both the per-frame update and the touch handler branch on. A phase
     * with no branch there, such as MOVE during the fade-out or NAMEINPUT while a text dialog is
     * open, ignores touches and polling entirely.
     */
    private enum PHASE {
        WAIT,
        INFO,
        MAIN,
        MOVE,
        NAMEENTRY,
        NAMEINPUT,
        /**
         * While in this phase, onManagedUpdate waits for search_php to set connect_nameentry, and
         * only the OK button of the registration result sheet responds.
         */
        CONNECTING_ENTRY, //通信中

        CUSTOMIZE,

        MATCH_MAIN,
        SEARCHING_MATCH,
        MATCH_CANCEL,
        MATCH_LASTPHASE,
        PLAYERMATCH,
    }

    /**
     * Result flags written by the Volley listeners and consumed by onManagedUpdate. WAIT means no
     * answer has been handled yet, and each handled answer is reset to WAIT so it is acted on
     * once.
     */
    private enum CONNECT_STATUS {
        WAIT,
        SUCCESS,
        FAILED,
        ERROR,
    }

    /**
     * Main menu buttons: index 0 opens registration, 1 opens customization, 2 opens the match
     * menu.
     */
    private BTTextSprite[] bt_main = new BTTextSprite[3];
    /**
     * Container for the main menu. Each screen below has its own container, and switching screens
     * means toggling their visibility together with the phase.
     */
    private Entity sheet_main;
    /**
     * Semi-transparent notice panel attached to myhud rather than the scene, so it draws above
     * every sheet until the first touch shrinks it away.
     */
    private Rectangle rect_info;
    private Sprite demohina;
    private Text text_main, text_info;

    private Entity sheet_nameEntry;
    private Sprite sp_namewindow;
    private Text text_name, text_nameEntry;
    private BTTextSprite bt_nameinput, bt_nameok;
    /**
     * Candidate player name from the input dialog. An empty string means no valid name has been
     * entered, and the OK button is then inert.
     */
    private String tmpname;
    /**
     * Status sheet shown while the name is checked on the server. Its OK button stays hidden until
     * a result has been shown.
     */
    private Entity sheet_EntrySearch;
    private BTTextSprite bt_entrySearch_ok;
    private Text text_entrySearch;

    private Entity sheet_customize;
    private Text text_customize_main, text_charas_name, text_charas_info;
    private Text text_boxskin_name, text_boxskin_info;
    private Text text_ballskin_name, text_ballskin_info;
    private BTTextSprite bt_customize_ok, bt_customize_cancel;
    private AnimatedSprite sp_charas, sp_boxskin, sp_ballskin;
    private BTsprite cur_l_charas, cur_r_charas;
    private BTsprite cur_l_boxskin, cur_r_boxskin;
    private BTsprite cur_l_ballskin, cur_r_ballskin;

    /**
     * Match menu sheet. It offers random match, player match and back.
     */
    private Entity sheet_match;
    private Text text_match_info;
    private BTTextSprite bt_match_random, bt_match_player, bt_match_back;
    /**
     * Four alternative images for the searching sheet. One is made visible each time a search
     * starts.
     */
    private Sprite[] hinamanga = new Sprite[4];
    private Entity sheet_searching_match;
    private Text text_searching_match;
    private BTTextSprite bt_searching_match_cancel;

    /**
     * Sheet shown while a cancel request is repeated until the server confirms it.
     */
    private Entity sheet_cancel_match;
    private Text text_cancel_match;


    /**
     * Sheet for entering an opponent's name. tmpname_playerMatch holds the validated input and
     * follows the same empty-means-invalid rule as tmpname.
     */
    private Entity sheet_playerMatch;
    private BTTextSprite bt_playerMatch_nameinput, bt_playerMatch_nameok, bt_playerMatch_cancel;
    private Sprite sp_playerMatch_namewindow;
    private Text text_playerMatch, text_playerMatch_name;
    private String tmpname_playerMatch;


    //Communication
    private PHASE phase;
    /**
     * connect_nameentry carries the name-search result. connect_match_enemysearch is shared by the
     * wait, phase-2 and last-phase match requests, so only one of them may be in flight at a time.
     * cs_cancel carries the cancel result.
     */
    private CONNECT_STATUS connect_nameentry, connect_match_enemysearch, cs_cancel;
    /**
     * count_matching and count_cancel count update frames since a request was sent. trycount_mes
     * counts failed polls within the current search mode or last phase.
     */
    private int count_matching, trycount_mes, count_cancel;
    /**
     * Opponent name: filled from a match response or from player-match input. It is sent with the
     * cancel and last-phase requests and cleared when a new match starts.
     */
    private String enemyPlayerName;
    /**
     * searchmode false sends the wait request and true sends the phase-2 request. onPlayerMatch
     * marks the player-match path, which allows cancelling during the last phase and doubles its
     * retry limit.
     */
    private boolean searchmode, onPlayerMatch;

    /**
     * Registers all asset definitions with the base scene's loading lists, so the textures exist
     * by the time prepare() builds sprites from them.
     */
    public DemoTitleScene(MultiSceneActivity baseActivity) {
        super(baseActivity);
        setBackground(new Background(1, 1, 1));
        for (int i = 0; i < TextureDef.values().length; i++) {
            if (TextureDef.values()[i].isLoad()) {
                if (TextureDef.values()[i].getCode().isEmpty() == false) {
                    arTR.add(new TextureCode(TextureDef.values()[i].getName(), TextureDef.values()[i].getCode()));
                }
            }
        }
        for (int i = 0; i < AnimatedSpriteDef.values().length; i++) {
            // Definitions that return null are skipped, so a constant can be declared without
            // being loaded.
            DefineAnimatedSpriteBase tdas = AnimatedSpriteDef.values()[i].getDas();
            if (tdas != null) {
                arTTR.add(AnimatedSpriteDef.values()[i].getDas());
            }
        }
    }

    @Override
    public void prepare() {
        enemyPlayerName = "";
        ma.Ad_stop();
        ma.ADmob_stop();
        //Creating Common sheet
        phase = PHASE.INFO;
        onPlayerMatch = false;
        sheet_main = new Entity();
        sheet_main.setZIndex(1);
        attachChild(sheet_main);
        demohina = getSprite("demohina");
        // The layout centres on x = 400 and bottom-aligns at y = 480. For example, a
        // 300-pixel-wide sprite gets x = 400 - 150 = 250.
        demohina.setPosition(400 - demohina.getWidth() / 2, 480 - demohina.getHeight());
        sheet_main.attachChild(demohina);
        text_main = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_main.setText("おいだせ！雛ちゃんブレイカー　対戦デモ版");
        text_main.setColor(0, 0, 0);
        text_main.setPosition(400 - text_main.getWidth() / 2, 40);
        sheet_main.attachChild(text_main);
        // Buttons are spaced 240 apart starting at 60, giving x = 60, 300 and 540 for indexes 0, 1
        // and 2.
        for (int i = 0; i < bt_main.length; i++) {
            bt_main[i] = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(i), gd.getFont(FONTS.FONT_K20), false);
            bt_main[i].setPosition(i * 240 + 60, 360);
            sheet_main.attachChild(bt_main[i]);
        }
        bt_main[0].setText("プレイヤー登録");
        bt_main[1].setText("キャラクター\nカスタム");
        bt_main[2].setText("対戦");
        // Dims the buttons that do not apply yet, depending on whether a player name is already
        // stored.
        setMains();

        rect_info = getRectangle(600, 420);
        rect_info.setColor(0, 0, 0, 0.8f);
        // A 600-wide panel centred on 400 starts at x = 100.
        rect_info.setPosition(400 - rect_info.getWidth() / 2, 40);
        rect_info.setZIndex(10);
        myhud.attachChild(rect_info);
        text_info = getTEXT_L(gd.getFont(FONTS.FONT_K20), 350);
        String si = "おいだせ！雛ちゃんブレイカー（仮）\n対戦デモ版をインストールいただきありがとうございます。\n以下の点にご注意/同意の上プレイをお願いします。\n\n";
        si += "・ネットワーク通信が必須です。\n";
        si += "・ランダムマッチとプレイヤーマッチを利用できます。\n";
        si += "・動作が安定しない可能性があります。\n";
        si += "・バランスは未調整です。\n";
        si += "・「河城にとり」「伊吹萃香」のみ使用可能です。\n";
        si += "・スキン/肩書きは利用できません。\n";
        si += "・予告なく対戦が利用できなくなることがあります。\n";
        si += "・戦績などはリリース版に引き継がれません。\n";
        si += "・使用素材の一部は仮のものです。\n";
        si += "・カスタマイズ等は実際の画面構成とは異なります。\n";
        si += "\nバグ報告、ご意見ご感想はブログや\nツイッター（@demo_dev）までどしどしどうぞ。\n\nタッチで閉じます";
        text_info.setText(si);
        // text_info is a child of rect_info, so it is centred against the panel width rather than
        // the screen.
        text_info.setPosition(rect_info.getWidth() / 2 - text_info.getWidth() / 2, 20);
        rect_info.attachChild(text_info);

        //Name Entry
        sheet_nameEntry = new Entity();
        sheet_nameEntry.setZIndex(5);
        sheet_nameEntry.setVisible(false);
        attachChild(sheet_nameEntry);
        text_nameEntry = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_nameEntry.setText("対戦に使用するプレイヤーネームを登録します。\nあとから変更することはできません。\n既に登録されている名前を使うことはできません。\n公序良俗に反する名前は予告なく削除されることがあります。");
        text_nameEntry.setPosition(400 - text_nameEntry.getWidth() / 2, 20);
        text_nameEntry.setColor(0, 0, 0);
        sheet_nameEntry.attachChild(text_nameEntry);
        sp_namewindow = getSprite("sp_namewindow");
        sp_namewindow.setPosition(400 - sp_namewindow.getWidth() / 2, 200);
        sheet_nameEntry.attachChild(sp_namewindow);
        tmpname = "";
        text_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        // The name text is attached to the window sprite, so update_NameEntry centres it with the
        // window's own width and height.
        sp_namewindow.attachChild(text_name);
        bt_nameinput = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_nameinput.setPosition(250 - bt_nameinput.getWidth() / 2, 300);
        bt_nameinput.setText("入力");
        sheet_nameEntry.attachChild(bt_nameinput);
        bt_nameok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
        bt_nameok.setPosition(550 - bt_nameok.getWidth() / 2, 300);
        bt_nameok.setText("これでOK");
        sheet_nameEntry.attachChild(bt_nameok);

        sheet_EntrySearch = new Entity();
        sheet_EntrySearch.setZIndex(10);
        sheet_EntrySearch.setVisible(false);
        attachChild(sheet_EntrySearch);
        text_entrySearch = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_entrySearch.setText("登録中");
        text_entrySearch.setColor(0, 0, 0);
        text_entrySearch.setPosition(400 - text_entrySearch.getWidth() / 2, 240 - text_entrySearch.getHeight() / 2);
        sheet_EntrySearch.attachChild(text_entrySearch);
        bt_entrySearch_ok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_entrySearch_ok.setPosition(400 - bt_entrySearch_ok.getWidth() / 2, 350);
        bt_entrySearch_ok.setText("OK");
        sheet_EntrySearch.attachChild(bt_entrySearch_ok);
        // Hidden until onManagedUpdate has shown a registration result, so the user cannot leave
        // the sheet while the request is pending.
        bt_entrySearch_ok.setVisible(false);

        //Customize
        sheet_customize = new Entity();
        sheet_customize.setZIndex(10);
        sheet_customize.setVisible(false);
        attachChild(sheet_customize);
        text_customize_main = getTEXT_C(gd.getFont(FONTS.FONT_K20), 50);
        text_customize_main.setText("バトル前のカスタマイズをします");
        text_customize_main.setColor(0, 0, 0);
        text_customize_main.setPosition(400 - text_customize_main.getWidth() / 2, 20);
        sheet_customize.attachChild(text_customize_main);

        bt_customize_ok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_customize_ok.setText("これでOK");
        bt_customize_ok.setPosition(200 - bt_customize_ok.getWidth() / 2, 400);
        sheet_customize.attachChild(bt_customize_ok);
        bt_customize_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
        bt_customize_cancel.setText("キャンセル");
        bt_customize_cancel.setPosition(600 - bt_customize_cancel.getWidth() / 2, 400);
        sheet_customize.attachChild(bt_customize_cancel);

        sp_charas = getAnimatedSprite("demo_charas");
        sp_charas.setPosition(150 - sp_charas.getWidth() / 2, 120);
        sheet_customize.attachChild(sp_charas);
        text_charas_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_charas_name.setColor(0, 0, 0);
        sheet_customize.attachChild(text_charas_name);
        text_charas_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_charas_info.setText("使用キャラ");
        text_charas_info.setColor(0, 0, 0);
        text_charas_info.setPosition(sp_charas.getX() + sp_charas.getWidth() / 2 - text_charas_info.getWidth() / 2, sp_charas.getY() - 30);
        sheet_customize.attachChild(text_charas_info);
        cur_l_charas = getBTsprite("cur");
        cur_l_charas.setPosition(sp_charas.getX() - 10 - cur_l_charas.getWidth(), sp_charas.getY() + sp_charas.getHeight() / 2 - cur_l_charas.getHeight() / 2);
        sheet_customize.attachChild(cur_l_charas);
        cur_r_charas = getBTsprite("cur");
        cur_r_charas.setFlippedHorizontal(true);
        cur_r_charas.setPosition(sp_charas.getX() + sp_charas.getWidth() + 10, sp_charas.getY() + sp_charas.getHeight() / 2 - cur_r_charas.getHeight() / 2);
        sheet_customize.attachChild(cur_r_charas);

        sp_boxskin = getAnimatedSprite("sp_box_set");
        sp_boxskin.setPosition(400 - sp_boxskin.getWidth() / 2, 120);
        sheet_customize.attachChild(sp_boxskin);
        text_boxskin_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_boxskin_name.setColor(0, 0, 0);
        sheet_customize.attachChild(text_boxskin_name);
        text_boxskin_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_boxskin_info.setText("ボックススキン");
        text_boxskin_info.setColor(0, 0, 0);
        text_boxskin_info.setPosition(sp_boxskin.getX() + sp_boxskin.getWidth() / 2 - text_boxskin_info.getWidth() / 2, sp_boxskin.getY() - 30);
        sheet_customize.attachChild(text_boxskin_info);
        cur_l_boxskin = getBTsprite("cur");
        cur_l_boxskin.setPosition(sp_boxskin.getX() - 10 - cur_l_boxskin.getWidth(), sp_boxskin.getY() + sp_boxskin.getHeight() / 2 - cur_l_boxskin.getHeight() / 2);
        sheet_customize.attachChild(cur_l_boxskin);
        cur_r_boxskin = getBTsprite("cur");
        cur_r_boxskin.setFlippedHorizontal(true);
        cur_r_boxskin.setPosition(sp_boxskin.getX() + sp_boxskin.getWidth() + 10, sp_boxskin.getY() + sp_boxskin.getHeight() / 2 - cur_r_boxskin.getHeight() / 2);
        sheet_customize.attachChild(cur_r_boxskin);

        sp_ballskin = getAnimatedSprite("sp_ball_set");
        sp_ballskin.setPosition(650 - sp_ballskin.getWidth() / 2, 120);
        sheet_customize.attachChild(sp_ballskin);
        text_ballskin_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_ballskin_name.setColor(0, 0, 0);
        sheet_customize.attachChild(text_ballskin_name);
        text_ballskin_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        text_ballskin_info.setText("ボールスキン");
        text_ballskin_info.setColor(0, 0, 0);
        text_ballskin_info.setPosition(sp_ballskin.getX() + sp_ballskin.getWidth() / 2 - text_ballskin_info.getWidth() / 2, sp_ballskin.getY() - 30);
        sheet_customize.attachChild(text_ballskin_info);
        cur_l_ballskin = getBTsprite("cur");
        cur_l_ballskin.setPosition(sp_ballskin.getX() - 10 - cur_l_ballskin.getWidth(), sp_ballskin.getY() + sp_ballskin.getHeight() / 2 - cur_l_ballskin.getHeight() / 2);
        sheet_customize.attachChild(cur_l_ballskin);
        cur_r_ballskin = getBTsprite("cur");
        cur_r_ballskin.setFlippedHorizontal(true);
        cur_r_ballskin.setPosition(sp_ballskin.getX() + sp_ballskin.getWidth() + 10, sp_ballskin.getY() + sp_ballskin.getHeight() / 2 - cur_r_ballskin.getHeight() / 2);
        sheet_customize.attachChild(cur_r_ballskin);

        //Match Main
        sheet_match = new Entity();
        sheet_match.setZIndex(10);
        sheet_match.setVisible(false);
        attachChild(sheet_match);
        text_match_info = getTEXT_C(gd.getFont(FONTS.FONT_K20), 200);
        text_match_info.setText("対戦方式を決定します。\nランダムマッチは対戦を受け付けている相手と\nランダムにマッチングすることができます。\nプレイヤーマッチは対戦相手の名前を入れ\nお互いの準備が出来たら対戦ができます。");
        text_match_info.setPosition(400 - text_match_info.getWidth() / 2, 20);
        text_match_info.setColor(0, 0, 0);
        sheet_match.attachChild(text_match_info);
        bt_match_back = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_match_back.setPosition(10, 470 - bt_match_back.getHeight());
        bt_match_back.setText("戻る");
        sheet_match.attachChild(bt_match_back);
        bt_match_random = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
        bt_match_random.setPosition(400 - bt_match_random.getWidth() / 2, 190);
        bt_match_random.setText("ランダムマッチ");
        sheet_match.attachChild(bt_match_random);
        bt_match_player = getBTTextSprite_C(getTiledTextureRegion("bt_long_set").getTextureRegion(3), gd.getFont(FONTS.FONT_K20), false);
        bt_match_player.setPosition(400 - bt_match_player.getWidth() / 2, 280);
        bt_match_player.setText("プレイヤーマッチ");
        sheet_match.attachChild(bt_match_player);

        sheet_searching_match = new Entity();
        sheet_searching_match.setZIndex(10);
        sheet_searching_match.setVisible(false);
        attachChild(sheet_searching_match);
        // Names hinamanga_0 to hinamanga_3 must match the textures that plusLoadContents
        // registers. All four start hidden.
        for (int i = 0; i < 4; i++) {
            hinamanga[i] = getSprite("hinamanga_" + i);
            hinamanga[i].setPosition(400 - hinamanga[i].getWidth() / 2, 0);
            sheet_searching_match.attachChild(hinamanga[i]);
            hinamanga[i].setVisible(false);
        }
        text_searching_match = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_searching_match.setText("対戦相手を探しています…");
        text_searching_match.setColor(1, 0, 0);
        text_searching_match.setPosition(400 - text_searching_match.getWidth() / 2, 222);
        sheet_searching_match.attachChild(text_searching_match);
        bt_searching_match_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_searching_match_cancel.setPosition(400 - bt_searching_match_cancel.getWidth() / 2, 420);
        bt_searching_match_cancel.setText("キャンセル");
        sheet_searching_match.attachChild(bt_searching_match_cancel);
        // Initial search state. The match-menu handler resets the same values each time a random
        // match starts.
        searchmode = false;
        count_matching = 0;
        trycount_mes = 0;
        connect_match_enemysearch = CONNECT_STATUS.WAIT;

        sheet_cancel_match = new Entity();
        sheet_cancel_match.setZIndex(10);
        sheet_cancel_match.setVisible(false);
        attachChild(sheet_cancel_match);

        text_cancel_match = getTEXT_C(gd.getFont(FONTS.FONT_K20), 30);
        text_cancel_match.setText("マッチングキャンセル中");
        text_cancel_match.setColor(1, 0, 0);
        text_cancel_match.setPosition(400 - text_cancel_match.getWidth() / 2, 222);
        sheet_cancel_match.attachChild(text_cancel_match);
        // cs_cancel starts at WAIT. The cancel request sent at the end of prepare can change it,
        // but the value is reset when MATCH_CANCEL is entered.
        count_cancel = 0;
        cs_cancel = CONNECT_STATUS.WAIT;

        sheet_playerMatch = new Entity();
        sheet_playerMatch.setZIndex(5);
        sheet_playerMatch.setVisible(false);
        attachChild(sheet_playerMatch);
        text_playerMatch = getTEXT_C(gd.getFont(FONTS.FONT_K20), 100);
        text_playerMatch.setText("対戦したい相手プレイヤーの\n名前を入力してください。");
        text_playerMatch.setPosition(400 - text_playerMatch.getWidth() / 2, 20);
        text_playerMatch.setColor(0, 0, 0);
        sheet_playerMatch.attachChild(text_playerMatch);
        sp_playerMatch_namewindow = getSprite("sp_namewindow");
        sp_playerMatch_namewindow.setPosition(400 - sp_playerMatch_namewindow.getWidth() / 2, 200);
        sheet_playerMatch.attachChild(sp_playerMatch_namewindow);
        tmpname_playerMatch = "";
        text_playerMatch_name = getTEXT_C(gd.getFont(FONTS.FONT_K20), 20);
        sp_playerMatch_namewindow.attachChild(text_playerMatch_name);
        bt_playerMatch_nameinput = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(0), gd.getFont(FONTS.FONT_K20), false);
        bt_playerMatch_nameinput.setPosition(250 - bt_playerMatch_nameinput.getWidth() / 2, 300);
        bt_playerMatch_nameinput.setText("入力");
        sheet_playerMatch.attachChild(bt_playerMatch_nameinput);
        bt_playerMatch_nameok = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(1), gd.getFont(FONTS.FONT_K20), false);
        bt_playerMatch_nameok.setPosition(400 - bt_playerMatch_nameok.getWidth() / 2, 300);
        bt_playerMatch_nameok.setText("これでOK");
        sheet_playerMatch.attachChild(bt_playerMatch_nameok);
        bt_playerMatch_cancel = getBTTextSprite_C(getTiledTextureRegion("bt_default_set").getTextureRegion(2), gd.getFont(FONTS.FONT_K20), false);
        bt_playerMatch_cancel.setPosition(550 - bt_playerMatch_cancel.getWidth() / 2, 300);
        bt_playerMatch_cancel.setText("キャンセル");
        sheet_playerMatch.attachChild(bt_playerMatch_cancel);

        // Re-sorts the scene and the HUD so the z-index values set above decide draw order.
        sortChildren();
        myhud.sortChildren();
        // For a registered player whose stored win count is still zero, the count is fetched from
        // the server. StringToJSON_getWins writes it into pd.cud.
        if (pd.cud.getPlayerName().isEmpty() == false) {
            if (pd.cud.getWins() == 0) {
                register_php_getWins(ma);
            }
        }
        // Sends a match cancel as soon as the scene opens. Its answer is only acted on in
        // MATCH_CANCEL, which resets cs_cancel first.
        register_php_CancelMatch(ma);
    }

    @Override
    public void plusLoadContents() {
        for (int i = 0; i < 4; i++) {
            arTR.add(new TextureCode("hinamanga_" + i, "common/hinamanga_" + i));
        }
    }

    @Override
    public void plusEndSceneRelease() {
        print("endscene");
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                ma.GameFinish();
            }
        }
        return false;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (phase == PHASE.CONNECTING_ENTRY) {
            // The name search found an existing entry. After the message is shown, the flag goes
            // back to WAIT so this runs once, and the OK button leads back to name entry because
            // no name was stored.
            if (connect_nameentry == CONNECT_STATUS.FAILED) {
                connect_nameentry = CONNECT_STATUS.WAIT;
                text_entrySearch.setText("既に同名のプレイヤーが存在しているようです。\n別の名前での登録をお願いします。");
                text_entrySearch.setPosition(400 - text_entrySearch.getWidth() / 2, 240 - text_entrySearch.getHeight() / 2);
                bt_entrySearch_ok.setVisible(true);
            } else if (connect_nameentry == CONNECT_STATUS.SUCCESS) {
                // The name is stored before the key and the register request.
                // register_php_nameAndKey reads both from pd.cud when building its parameters.
                pd.cud.setPlayerName(tmpname, true);
                // The access key is eight decimal digits concatenated as text, each from
                // nextInt(10), so leading zeros survive. For example, digits 0,4,7,1,8,2,6,3 give
                // "04718263".
                SecureRandom secureRandom = new SecureRandom();
                String key = "";
                for (int i = 0; i < 8; i++) {
                    key = key + secureRandom.nextInt(10);
                }
                pd.cud.setAccessKey(key, true);
                // If this request fails, its error listener clears the stored name and sets ERROR.
                // While still in this phase, the next update then replaces the success text with
                // the error text, and OK returns to name entry.
                register_php_nameAndKey(ma);
                text_entrySearch.setText("登録成功\nプレイヤーネーム「" + pd.cud.getPlayerName() + "」で\nサーバーに登録されました。\n対戦機能がご利用いただけます。");
                text_entrySearch.setPosition(400 - text_entrySearch.getWidth() / 2, 240 - text_entrySearch.getHeight() / 2);
                bt_entrySearch_ok.setVisible(true);
                connect_nameentry = CONNECT_STATUS.WAIT;
            } else if (connect_nameentry == CONNECT_STATUS.ERROR) {
                // Set by a transport error or an unparsable search response. The stored name stays
                // empty, so OK sends the user back to name entry.
                connect_nameentry = CONNECT_STATUS.WAIT;
                text_entrySearch.setText("通信エラーが発生しました。");
                text_entrySearch.setPosition(400 - text_entrySearch.getWidth() / 2, 240 - text_entrySearch.getHeight() / 2);
                bt_entrySearch_ok.setVisible(true);
            }
        } else if (phase == PHASE.SEARCHING_MATCH) {
            // Random-match search alternates between two requests: the wait request for 2 failed
            // polls, then the phase-2 request for 3 failed polls, then back again, until one
            // succeeds or the user cancels.
            if (searchmode == false) {
                // The request goes out only on the frame where the counter is 0. Until an answer
                // arrives the flag stays WAIT, so past 30 frames the check below simply repeats
                // every frame.
                if (count_matching == 0) {
                    register_php_match_wait(ma);
                }
                count_matching++;
                if (count_matching >= 30) {
                    // After a failure the counter returns to 0, so the next frame re-sends the
                    // request. For example, trycount_mes goes 0 to 1 and the request is retried; 1
                    // to 2 resets it to 0 and switches to phase-2 mode.
                    if (connect_match_enemysearch == CONNECT_STATUS.FAILED) {
                        print("RETRYING");
                        connect_match_enemysearch = CONNECT_STATUS.WAIT;
                        count_matching = 0;
                        trycount_mes++;
                        if (trycount_mes >= 2) {
                            trycount_mes = 0;
                            searchmode = true;
                        }
                    } else if (connect_match_enemysearch == CONNECT_STATUS.SUCCESS) {
                        count_matching = 0;
                        trycount_mes = 0;
                        connect_match_enemysearch = CONNECT_STATUS.WAIT;
                        searchmode = false;
                        phase = PHASE.MATCH_LASTPHASE;
                        bt_searching_match_cancel.setVisible(false);
                    }
                }
            } else {

                if (count_matching == 0) {
                    register_php_match_phase2(ma);
                }
                count_matching++;
                if (count_matching >= 30) {
                    if (connect_match_enemysearch == CONNECT_STATUS.FAILED) {
                        print("WAITENEMYSEARCH RETRYING");
                        connect_match_enemysearch = CONNECT_STATUS.WAIT;
                        count_matching = 0;
                        trycount_mes++;
                        // Phase-2 mode gives up after three failed polls and returns to the wait
                        // request with a fresh try count.
                        if (trycount_mes >= 3) {
                            trycount_mes = 0;
                            searchmode = false;
                        }
                    } else if (connect_match_enemysearch == CONNECT_STATUS.SUCCESS) {
                        count_matching = 0;
                        trycount_mes = 0;
                        connect_match_enemysearch = CONNECT_STATUS.WAIT;
                        searchmode = false;
                        phase = PHASE.MATCH_LASTPHASE;
                        bt_searching_match_cancel.setVisible(false);
                    }
                }
            }
        } else if (phase == PHASE.MATCH_CANCEL) {
            // The cancel request is resent every 20 frames until the server answers
            // "matchCanceled". The counter is zeroed after each check whatever the result, so an
            // unconfirmed cancel triggers a new request on the next frame.
            if (count_cancel == 0) {
                register_php_CancelMatch(ma);
            }
            count_cancel++;
            if (count_cancel >= 20) {
                count_cancel = 0;
                // Only a confirmed cancel returns to the match menu. FAILED or a still-pending
                // answer keeps the cancel sheet up.
                if (cs_cancel == CONNECT_STATUS.SUCCESS) {
                    phase = PHASE.MATCH_MAIN;
                    sheet_cancel_match.setVisible(false);
                    sheet_match.setVisible(true);
                    cs_cancel = CONNECT_STATUS.WAIT;
                }
            }
        } else if (phase == PHASE.MATCH_LASTPHASE) {
            // Repeats the last-phase request, which fetches the opponent's data into gd.bdc_enemy.
            // A "noMyEnemy" answer is handled in the listener itself and sends the scene back to
            // SEARCHING_MATCH.
            if (count_matching == 0) {
                register_php_match_lastphase(ma);
            }
            count_matching++;
            if (count_matching >= 30) {
                if (connect_match_enemysearch == CONNECT_STATUS.FAILED) {
                    print("LASTPHASE RETRYING");
                    connect_match_enemysearch = CONNECT_STATUS.WAIT;
                    count_matching = 0;
                    trycount_mes++;
                    // Retry limit: 12 failed polls for a random match, doubled to 24 for a player
                    // match. Reaching it moves to MATCH_CANCEL, which starts sending the cancel
                    // request on the next frame.
                    int mmax = 12;
                    if (onPlayerMatch) {
                        mmax *= 2;
                    }
                    if (trycount_mes >= mmax) {
                        count_matching = 0;
                        trycount_mes = 0;
                        connect_match_enemysearch = CONNECT_STATUS.WAIT;
                        searchmode = false;
                        // The cancel button is restored here because the random-match path hid it
                        // when entering this phase.
                        bt_searching_match_cancel.setVisible(true);

                        phase = PHASE.MATCH_CANCEL;
                        cs_cancel = CONNECT_STATUS.WAIT;
                        count_cancel = 0;
                        sheet_cancel_match.setVisible(true);
                        sheet_searching_match.setVisible(false);
                    }
                } else if (connect_match_enemysearch == CONNECT_STATUS.SUCCESS) {
                    // enemyPlayerName overwrites the name that StringToJSON_Pldata already stored
                    // in gd.bdc_enemy.
                    gd.bdc_enemy.setPlayerName(enemyPlayerName);
                    bt_searching_match_cancel.setVisible(false);
                    // Wins are refreshed on the same condition as in prepare(), before leaving the
                    // scene.
                    if (pd.cud.getPlayerName().isEmpty() == false) {
                        if (pd.cud.getWins() == 0) {
                            register_php_getWins(ma);
                        }
                    }
                    // MOVE matches no update or touch branch, so nothing re-enters this block
                    // while the 0.4-second fade runs.
                    phase = PHASE.MOVE;
                    setFadeOut(0.4f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            // The scene's resources are released before the loading scene for the
                            // match is requested, once the fade has finished.
                            EndSceneRelease();
                            ma.CallLoadingScene(new MainScene(ma), false);
                        }
                    });
                }
            }
        }
        batchDetLoop();
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
        pos.x = pte.getX();
        pos.y = pte.getY();

        if (pte.getAction() == TouchEvent.ACTION_DOWN) {
            if (phase == PHASE.INFO) {
                // Any touch during INFO dismisses the notice: a 0.4-second scale from 1 to 0 with
                // a back-in ease, using the listener from getIML_vis_false. The phase changes at
                // once, so menu buttons react while the panel is still shrinking.
                phase = PHASE.MAIN;
                rect_info.registerEntityModifier(new ScaleModifier(0.4f, 1, 0, getIML_vis_false(), EaseBackIn.getInstance()));
            } else if (phase == PHASE.MAIN) {
                for (BTTextSprite bts : bt_main) {
                    bts.checkTouch();
                }
            } else if (phase == PHASE.NAMEENTRY) {
                bt_nameinput.checkTouch();
                bt_nameok.checkTouch();
            } else if (phase == PHASE.CONNECTING_ENTRY) {
                bt_entrySearch_ok.checkTouch();
            } else if (phase == PHASE.CUSTOMIZE) {
                bt_customize_ok.checkTouch();
                bt_customize_cancel.checkTouch();
                cur_l_charas.checkTouch();
                cur_r_charas.checkTouch();
                cur_l_boxskin.checkTouch();
                cur_r_boxskin.checkTouch();
                cur_l_ballskin.checkTouch();
                cur_r_ballskin.checkTouch();
            } else if (phase == PHASE.MATCH_MAIN) {
                bt_match_random.checkTouch();
                bt_match_player.checkTouch();
                bt_match_back.checkTouch();
            } else if (phase == PHASE.SEARCHING_MATCH) {
                bt_searching_match_cancel.checkTouch();
            } else if (phase == PHASE.PLAYERMATCH) {
                bt_playerMatch_nameinput.checkTouch();
                bt_playerMatch_nameok.checkTouch();
                bt_playerMatch_cancel.checkTouch();
            } else if (phase == PHASE.MATCH_LASTPHASE) {
                // In the last phase, only a player match may be cancelled. A random match hides
                // the cancel button when it enters this phase.
                if (onPlayerMatch) {
                    bt_searching_match_cancel.checkTouch();
                }
            }
        } else if (pte.getAction() == TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL) {
            if (phase == PHASE.MAIN) {
                if (bt_main[0].checkRelease()) {
                    sheet_main.setVisible(false);
                    phase = PHASE.NAMEENTRY;
                    sheet_nameEntry.setVisible(true);
                } else if (bt_main[1].checkRelease()) {
                    sheet_main.setVisible(false);
                    phase = PHASE.CUSTOMIZE;
                    sheet_customize.setVisible(true);
                    // The customization sheet is reloaded from pd.cud each time it opens, so
                    // selections left by an earlier cancel are discarded.
                    setCustomizeScreen();
                } else if (bt_main[2].checkRelease()) {
                    phase = PHASE.MATCH_MAIN;
                    sheet_match.setVisible(true);
                    sheet_main.setVisible(false);
                    // The match description is rebuilt with the stored player name appended and
                    // recentred, because the text width changes with the name.
                    text_match_info.setText("対戦方式を決定します。\nランダムマッチは対戦を受け付けている相手と\nランダムにマッチングすることができます。\nプレイヤーマッチは対戦相手の名前を入れ\nお互いの準備が出来たら対戦ができます。\n\n自分のプレイヤー名【" + pd.cud.getPlayerName() + "】");
                    text_match_info.setPosition(400 - text_match_info.getWidth() / 2, 20);
                }
            } else if (phase == PHASE.NAMEENTRY) {
                if (bt_nameinput.checkRelease()) {
                    // NAMEINPUT blocks all touch handling until the dialog callback or cancel
                    // listener sets the phase back to NAMEENTRY.
                    phase = PHASE.NAMEINPUT;
                    input_name("プレイヤーネーム入力", "2～10文字", "エラー", tmpname);
                } else if (bt_nameok.checkRelease()) {
                    // An empty tmpname means no valid name has been entered, so this OK does
                    // nothing.
                    if (tmpname.isEmpty() == false) {
                        sheet_nameEntry.setVisible(false);
                        phase = PHASE.CONNECTING_ENTRY;
                        connect_nameentry = CONNECT_STATUS.WAIT;
                        sheet_EntrySearch.setVisible(true);
                        // The search result arrives asynchronously through connect_nameentry and
                        // is handled by onManagedUpdate in CONNECTING_ENTRY.
                        search_php(ma, tmpname);
                    }
                }
            } else if (phase == PHASE.CONNECTING_ENTRY) {
                if (bt_entrySearch_ok.checkRelease()) {
                    // An empty stored name means the registration failed or errored, so the user
                    // returns to name entry. The sheet text and OK button are reset for the next
                    // attempt.
                    if (pd.cud.getPlayerName().isEmpty()) {
                        text_entrySearch.setText("登録中");
                        text_entrySearch.setPosition(400 - text_entrySearch.getWidth() / 2, 240 - text_entrySearch.getHeight() / 2);
                        bt_entrySearch_ok.setVisible(false);
                        sheet_EntrySearch.setVisible(false);
                        phase = PHASE.NAMEENTRY;
                        sheet_nameEntry.setVisible(true);
                    } else {
                        phase = PHASE.MAIN;
                        setMains();
                        sheet_EntrySearch.setVisible(false);
                        sheet_main.setVisible(true);
                    }
                }
            } else if (phase == PHASE.CUSTOMIZE) {
                if (bt_customize_ok.checkRelease()) {
                    phase = PHASE.MAIN;
                    sheet_customize.setVisible(false);
                    sheet_main.setVisible(true);
                    // The three working selections are saved before register_php_CustomizeUpdate
                    // runs, because that request reads its values back from pd.cud.
                    pd.cud.setSelChara(selchara, true);
                    pd.cud.setBoxSkin(selboxskin, true);
                    pd.cud.setBallSkin(selballskin, true);
                    register_php_CustomizeUpdate(ma);
                } else if (bt_customize_cancel.checkRelease()) {
                    phase = PHASE.MAIN;
                    sheet_customize.setVisible(false);
                    sheet_main.setVisible(true);
                } else if (cur_l_charas.checkRelease()) {
                    // Character selection wraps over the fixed ordinals 0 to 2 (for example, 0
                    // moving left becomes 2), so ENUM_CHARACTER needs at least three constants.
                    int c = selchara.ordinal();
                    c--;
                    if (c < 0) {
                        c = 2;
                    }
                    selchara = ENUM_CHARACTER.values()[c];
                    updateCustomizeScreen();
                } else if (cur_r_charas.checkRelease()) {
                    int c = selchara.ordinal();
                    c++;
                    if (c > 2) {
                        c = 0;
                    }
                    selchara = ENUM_CHARACTER.values()[c];
                    updateCustomizeScreen();
                } else if (cur_l_boxskin.checkRelease()) {
                    // Box skin wraps using the enum's length. With four skins, 0 moving left
                    // becomes 3, and on the right side 3 moving right becomes 0.
                    selboxskin--;
                    if (selboxskin < 0) {
                        selboxskin = ENUM_BOXSKIN.values().length - 1;
                    }
                    updateCustomizeScreen();
                } else if (cur_r_boxskin.checkRelease()) {
                    selboxskin++;
                    if (selboxskin > ENUM_BOXSKIN.values().length - 1) {
                        selboxskin = 0;
                    }
                    updateCustomizeScreen();
                } else if (cur_l_ballskin.checkRelease()) {
                    // Ball skin wraps the same way over ENUM_BALLSKIN's length.
                    selballskin--;
                    if (selballskin < 0) {
                        selballskin = ENUM_BALLSKIN.values().length - 1;
                    }
                    updateCustomizeScreen();
                } else if (cur_r_ballskin.checkRelease()) {
                    selballskin++;
                    if (selballskin > ENUM_BALLSKIN.values().length - 1) {
                        selballskin = 0;
                    }
                    updateCustomizeScreen();
                }
            } else if (phase == PHASE.MATCH_MAIN) {
                if (bt_match_random.checkRelease()) {
                    // Starts a random match. The search counters, status flag and mode are reset
                    // so onManagedUpdate sends the wait request on the next frame, and any
                    // opponent name from a previous attempt is cleared.
                    phase = PHASE.SEARCHING_MATCH;
                    sheet_match.setVisible(false);
                    sheet_searching_match.setVisible(true);
                    // All four images are hidden before one is shown, so only a single image is
                    // visible per search.
                    for (int i = 0; i < 4; i++) {
                        hinamanga[i].setVisible(false);
                    }
                    hinamanga[ra.nextInt(4)].setVisible(true);
                    count_matching = 0;
                    trycount_mes = 0;
                    connect_match_enemysearch = CONNECT_STATUS.WAIT;
                    searchmode = false;
                    enemyPlayerName = "";
                    onPlayerMatch = false;
                } else if (bt_match_player.checkRelease()) {
                    // Opens the player-match sheet with no name entered. update_PlayerMatch dims
                    // its OK button until a valid name exists.
                    phase = PHASE.PLAYERMATCH;
                    sheet_match.setVisible(false);
                    sheet_playerMatch.setVisible(true);
                    tmpname_playerMatch = "";
                    enemyPlayerName = "";
                    update_PlayerMatch();
                    onPlayerMatch = true;
                } else if (bt_match_back.checkRelease()) {
                    phase = PHASE.MAIN;
                    sheet_match.setVisible(false);
                    sheet_main.setVisible(true);
                }
            } else if (phase == PHASE.SEARCHING_MATCH) {
                if (bt_searching_match_cancel.checkRelease()) {
                    // Cancelling a search hands over to MATCH_CANCEL. With count_cancel at 0, the
                    // cancel request goes out on the next frame.
                    phase = PHASE.MATCH_CANCEL;
                    cs_cancel = CONNECT_STATUS.WAIT;
                    count_cancel = 0;
                    sheet_searching_match.setVisible(false);
                    sheet_cancel_match.setVisible(true);
                }
            } else if (phase == PHASE.PLAYERMATCH) {
                if (bt_playerMatch_nameinput.checkRelease()) {
                    // Shares the NAMEINPUT phase with registration. The player-match dialog
                    // callback restores PLAYERMATCH instead of NAMEENTRY.
                    phase = PHASE.NAMEINPUT;
                    input_PlayerMatch_name("対戦相手のネーム入力", "2～10文字", "エラー", tmpname_playerMatch);
                } else if (bt_playerMatch_nameok.checkRelease()) {
                    if (tmpname_playerMatch.isEmpty() == false) {
                        // The opponent name must be set before the request, because its getParams
                        // reads enemyPlayerName. The phase only changes once the server answers
                        // "playerMatch".
                        enemyPlayerName = tmpname_playerMatch;
                        register_php_setPlayerMatch(ma);
                    }
                } else if (bt_playerMatch_cancel.checkRelease()) {
                    phase = PHASE.MATCH_MAIN;
                    sheet_playerMatch.setVisible(false);
                    sheet_match.setVisible(true);
                }
            } else if (phase == PHASE.MATCH_LASTPHASE) {
                if (onPlayerMatch) {
                    if (bt_searching_match_cancel.checkRelease()) {
                        phase = PHASE.MATCH_CANCEL;
                        cs_cancel = CONNECT_STATUS.WAIT;
                        count_cancel = 0;
                        sheet_searching_match.setVisible(false);
                        sheet_cancel_match.setVisible(true);
                    }
                }
            }
            // Cleared after every release so that a later release cannot act on a button from an
            // earlier press.
            lastbt = null;
        }
        return false;
    }


    /**
     * Before registration, only the registration button is shown normally. After registration, it
     * is dimmed and customization and match are shown normally.
     */
    private void setMains() {
        if (pd.cud.getPlayerName().isEmpty()) {
            bt_main[0].setBindColor_Reset();
            bt_main[1].setBindColor_Dark();
            bt_main[2].setBindColor_Dark();
        } else {
            bt_main[0].setBindColor_Dark();
            bt_main[1].setBindColor_Reset();
            bt_main[2].setBindColor_Reset();
        }
    }


    /**
     * The input dialog is built and shown on the Android UI thread through runOnUiThread. The
     * callback normalizes the input: newlines are removed, anything of 10 or more characters is
     * cut to its first 10, and anything shorter than 2 becomes "". For example, "abcdefghijkl"
     * becomes "abcdefghij" and "a" becomes "".
     */
    public void input_name(final String
                                   Rtitle, final String Rregist, final String Rerror, final String defaultString) {
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(ma, Rtitle, Rregist, Rerror, R.mipmap.ic_launcher, defaultString, new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        if (pCallbackValue.length() != 0) {
                            tmpname = pCallbackValue;
                        } else {
                            tmpname = "";
                        }
                        tmpname = tmpname.replaceAll("\n", "");
                        if (tmpname.length() >= 10) {
                            tmpname = tmpname.substring(0, 10);
                        } else if (tmpname.length() < 2) {
                            tmpname = "";
                        }
                        phase = PHASE.NAMEENTRY;
                        update_NameEntry();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the dialog without confirming keeps the previous tmpname and
                        // only restores the phase and button states.
                        phase = PHASE.NAMEENTRY;
                        update_NameEntry();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Enables the name OK button only when tmpname holds a valid name. The displayed name is
     * replaced and recentred inside the window only in that case.
     */
    private void update_NameEntry() {
        bt_nameinput.setBindColor_Reset();
        if (tmpname.isEmpty()) {
            bt_nameok.setBindColor_Dark();
        } else {
            bt_nameok.setBindColor_Reset();
            text_name.setText(tmpname);
            text_name.setColor(1, 1, 1);
            text_name.setPosition(sp_namewindow.getWidth() / 2 - text_name.getWidth() / 2, sp_namewindow.getHeight() / 2 - text_name.getHeight() / 2);
        }
    }

    /**
     * Same dialog and normalization as input_name, but the result goes to tmpname_playerMatch and
     * the phase returns to PLAYERMATCH.
     */
    public void input_PlayerMatch_name(final String
                                               Rtitle, final String Rregist, final String Rerror, final String defaultString) {
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringCustomInputBuilder builder = new StringCustomInputBuilder(ma, Rtitle, Rregist, Rerror, R.mipmap.ic_launcher, defaultString, new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        if (pCallbackValue.length() != 0) {
                            tmpname_playerMatch = pCallbackValue;
                        } else {
                            tmpname_playerMatch = "";
                        }
                        tmpname_playerMatch = tmpname_playerMatch.replaceAll("\n", "");
                        if (tmpname_playerMatch.length() >= 10) {
                            tmpname_playerMatch = tmpname_playerMatch.substring(0, 10);
                        } else if (tmpname_playerMatch.length() < 2) {
                            tmpname_playerMatch = "";
                        }
                        phase = PHASE.PLAYERMATCH;
                        update_PlayerMatch();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        phase = PHASE.PLAYERMATCH;
                        update_PlayerMatch();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void update_PlayerMatch() {
        // The opponent name is shown first, and is "" on entry from the match menu. When a valid
        // typed name exists, the lines below replace it.
        text_playerMatch_name.setText(enemyPlayerName);
        bt_playerMatch_nameinput.setBindColor_Reset();
        if (tmpname_playerMatch.isEmpty()) {
            bt_playerMatch_nameok.setBindColor_Dark();
        } else {
            bt_playerMatch_nameok.setBindColor_Reset();
            text_playerMatch_name.setText(tmpname_playerMatch);
            text_playerMatch_name.setColor(1, 1, 1);
            text_playerMatch_name.setPosition(sp_playerMatch_namewindow.getWidth() / 2 - text_playerMatch_name.getWidth
                            () / 2,
                    sp_playerMatch_namewindow.getHeight() / 2 - text_playerMatch_name.getHeight() / 2);
        }
    }


    //PHP通信系

    public void search_php(MultiSceneActivity ma, String pname) {
        // Sends the candidate name to the server to check whether it is taken. The request is
        // queued from the UI thread, and its listeners report only through connect_nameentry.
        final String pname_f = pname;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String POST_URL = "http://hina-battle.example/hinaBreaker_php_searchName.php";

                StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("accesPHP search_php", "search end:" + s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // StringToJSON_exist returns true whenever the response
                                    // carries a "toJSON" array, which is read as the name being
                                    // taken, so registration fails. A missing array means the name
                                    // is free.
                                    if (StringToJSON_exist(jsonObject)) {
                                        connect_nameentry = CONNECT_STATUS.FAILED;
                                    } else {
                                        connect_nameentry = CONNECT_STATUS.SUCCESS;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("accesPHP search_php", "toJSON error");
                                    connect_nameentry = CONNECT_STATUS.ERROR;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("accesPHP search_php", "search failed");
                                Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                                connect_nameentry = CONNECT_STATUS.ERROR;
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", pname_f);
                        return params;
                    }
                };
                ma.postQueue.add(stringReq);
            }
        });
    }

    /**
     * Returns true when the response has a "toJSON" array whose elements each have a "name"
     * string. An empty array also yields true. A missing array or element key throws JSONException
     * and yields false. Only the array's presence matters to the caller; the names are just
     * logged.
     */
    private boolean StringToJSON_exist(JSONObject response) {
        boolean ret;
        try {
            Log.d("StringToJSON_exist", "" + response);
            JSONArray count = response.getJSONArray("toJSON");
            for (int i = 0; i < count.length(); i++) {
                JSONObject data = count.getJSONObject(i);
                Log.d("StringToJSON_exist", data.getString("name"));
            }
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("StringToJSON_exist", "FAILED");
            ret = false;
        }
        return ret;
    }

    /**
     * Registers the stored name and access key with the server. Both values are read from pd.cud
     * when Volley builds the request, so they must be saved before this call.
     */
    public void register_php_nameAndKey(MultiSceneActivity ma) {
        String POST_URL = "http://hina-battle.example/HinaBreaker_playerNameRegister.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                        // A failed registration clears the locally stored name, so setMains and
                        // the OK handler treat the player as unregistered again.
                        pd.cud.setPlayerName("", true);
                        connect_nameentry = CONNECT_STATUS.ERROR;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    //カスタマイズ
    private ENUM_CHARACTER selchara;
    private int selboxskin;
    private int selballskin;

    /**
     * Loads the stored selections, then draws them, so the sheet always opens with the saved
     * state.
     */
    private void setCustomizeScreen() {
        selchara = pd.cud.getSelChara();
        selboxskin = pd.cud.getBoxSkin();
        selballskin = pd.cud.getBallSkin();
        updateCustomizeScreen();
    }

    /**
     * Each sprite's tile index equals the selection value, and each name label is recentred 20
     * pixels below its sprite because the label width changes with the text.
     */
    private void updateCustomizeScreen() {
        sp_charas.setCurrentTileIndex(selchara.ordinal());
        text_charas_name.setText(selchara.getName());
        text_charas_name.setPosition(sp_charas.getX() + sp_charas.getWidth() / 2 - text_charas_name.getWidth() / 2, sp_charas.getY() + sp_charas.getHeight() + 20);
        sp_boxskin.setCurrentTileIndex(selboxskin);
        text_boxskin_name.setText(ENUM_BOXSKIN.values()[selboxskin].getName());
        text_boxskin_name.setPosition(sp_boxskin.getX() + sp_boxskin.getWidth() / 2 - text_boxskin_name.getWidth() / 2, sp_boxskin.getY() + sp_boxskin.getHeight() + 20);
        sp_ballskin.setCurrentTileIndex(selballskin);
        text_ballskin_name.setText(ENUM_BALLSKIN.values()[selballskin].getName());
        text_ballskin_name.setPosition(sp_ballskin.getX() + sp_ballskin.getWidth() / 2 - text_ballskin_name.getWidth() / 2, sp_ballskin.getY() + sp_ballskin.getHeight() + 20);
    }

    /**
     * Pushes the saved customization to the server, authenticated by name and access key. The
     * character skin sent is the stored skin of the currently selected character.
     */
    public void register_php_CustomizeUpdate(MultiSceneActivity ma) {
        String POST_URL = "http://hina-battle.example/HinaBreaker_playerCustomizeUpdate.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                params.put("chara", "" + pd.cud.getSelChara().ordinal());
                params.put("cskin", "" + pd.cud.getCharaSkin(pd.cud.getSelChara().ordinal()));
                params.put("title", pd.cud.getTitle());
                params.put("boxskin", "" + pd.cud.getBoxSkin());
                params.put("ballskin", "" + pd.cud.getBallSkin());
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    /**
     * First random-search request. The body "failed" sets FAILED, and any other body is taken as
     * the opponent's name and sets SUCCESS. Transport errors also set FAILED, so onManagedUpdate
     * retries them the same way.
     */
    public void register_php_match_wait(MultiSceneActivity ma) {
        print("ENEMYSEARCH START!!!");
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_match_wait.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                        if (s.equals("failed")) {
                            print("ENEMYSEARCH FAILED");
                            connect_match_enemysearch = CONNECT_STATUS.FAILED;
                        } else {
                            print("ENEMYSEARCH SUCCESS");
                            connect_match_enemysearch = CONNECT_STATUS.SUCCESS;
                            enemyPlayerName = s;
                            print("enemy:" + enemyPlayerName);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                        connect_match_enemysearch = CONNECT_STATUS.FAILED;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                // The same player's entry is sent with state "1" and a playpass drawn when Volley
                // calls getParams.
                params.put("state", "1");
                params.put("playpass", "" + ra.nextInt(5000));
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }


    /**
     * Registers a match request against the chosen opponent. Only the body "playerMatch" moves on:
     * it swaps to the searching sheet, resets the search state and enters MATCH_LASTPHASE. Any
     * other body leaves the scene on the player-match sheet.
     */
    public void register_php_setPlayerMatch(MultiSceneActivity ma) {
        print("PLAYERMATCH SEARCH START!!!");
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_setPlayerMatch.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("PLAYERMATCH", s);
                        if (s.equals("playerMatch")) {
                            sheet_playerMatch.setVisible(false);
                            sheet_searching_match.setVisible(true);
                            for (int i = 0; i < 4; i++) {
                                hinamanga[i].setVisible(false);
                            }
                            hinamanga[ra.nextInt(4)].setVisible(true);
                            count_matching = 0;
                            trycount_mes = 0;
                            connect_match_enemysearch = CONNECT_STATUS.WAIT;
                            searchmode = false;
                            phase = PHASE.MATCH_LASTPHASE;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("PLAYERMATCH", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                params.put("enemy", enemyPlayerName);
                params.put("playpass", "" + ra.nextInt(5000));
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    /**
     * Withdraws this player from matching. Only the exact body "matchCanceled" counts as success;
     * any other body or a transport error sets FAILED, so MATCH_CANCEL keeps resending.
     */
    public void register_php_CancelMatch(MultiSceneActivity ma) {
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_match_cancel.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                        if (s.equals("matchCanceled")) {
                            cs_cancel = CONNECT_STATUS.SUCCESS;
                        } else {
                            cs_cancel = CONNECT_STATUS.FAILED;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                        cs_cancel = CONNECT_STATUS.FAILED;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                params.put("enemy", enemyPlayerName);
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    /**
     * Second random-search request, with the same answer contract as register_php_match_wait:
     * "failed" or an error sets FAILED, and any other body becomes the opponent name with SUCCESS.
     */
    public void register_php_match_phase2(MultiSceneActivity ma) {
        print("ENEMYSEARCH phase 2 START!!!");
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_match_phase2.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                        if (s.equals("failed")) {
                            print("ENEMYSEARCH phase 2 FAILED");
                            connect_match_enemysearch = CONNECT_STATUS.FAILED;
                        } else {
                            print("ENEMYSEARCH phase 2 SUCCESS");
                            connect_match_enemysearch = CONNECT_STATUS.SUCCESS;
                            enemyPlayerName = s;
                            print("enemy:" + enemyPlayerName);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                        connect_match_enemysearch = CONNECT_STATUS.FAILED;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    /**
     * Fetches the paired opponent's data. "noMyEnemy" returns to SEARCHING_MATCH in wait mode with
     * fresh counters, the cancel button shown again and the opponent cleared. Any other body is
     * parsed as JSON and sets SUCCESS or FAILED.
     */
    public void register_php_match_lastphase(MultiSceneActivity ma) {
        print("ENEMYSEARCH lastphase START!!!");
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_match_lastphase.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("accesPHP register_php", "wrote:" + s);
                        if (s.equals("noMyEnemy")) {
                            phase = PHASE.SEARCHING_MATCH;
                            connect_match_enemysearch = CONNECT_STATUS.WAIT;
                            count_matching = 0;
                            trycount_mes = 0;
                            searchmode = false;
                            bt_searching_match_cancel.setVisible(true);
                            enemyPlayerName = "";
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (StringToJSON_Pldata(jsonObject)) {
                                    Log.d("accesPHP search_php", "toJSON SUCCESS");
                                    connect_match_enemysearch = CONNECT_STATUS.SUCCESS;
                                } else {
                                    connect_match_enemysearch = CONNECT_STATUS.FAILED;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("accesPHP search_php", "toJSON error");
                                connect_match_enemysearch = CONNECT_STATUS.FAILED;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("accesPHP register_php", "failed");
                        Toast.makeText(ma, "通信に失敗しました", Toast.LENGTH_SHORT).show();
                        connect_match_enemysearch = CONNECT_STATUS.FAILED;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("enemy", enemyPlayerName);
                params.put("name", pd.cud.getPlayerName());
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }


    /**
     * Fills gd.bdc_enemy from each element of the "toJSON" array, resetting it first, so with
     * several elements the last one wins. An empty array returns true without touching the
     * opponent data. Numeric fields arrive as strings and go through Integer.parseInt, and "chara"
     * indexes ENUM_CHARACTER.values(). Failures there are not JSONExceptions and propagate to the
     * caller.
     */
    private boolean StringToJSON_Pldata(JSONObject response) {
        boolean ret;
        try {
            Log.d("StringToJSON_Pldata", "" + response);
            JSONArray count = response.getJSONArray("toJSON");
            for (int i = 0; i < count.length(); i++) {
                JSONObject data = count.getJSONObject(i);
                Log.d("StringToJSON_Pldata", data.getString("enemyname"));
                Log.d("StringToJSON_Pldata", data.getString("chara"));
                Log.d("StringToJSON_Pldata", data.getString("cskin"));
                Log.d("StringToJSON_Pldata", data.getString("boxskin"));
                Log.d("StringToJSON_Pldata", data.getString("ballskin"));
                Log.d("StringToJSON_Pldata", data.getString("wins"));
                Log.d("StringToJSON_Pldata", data.getString("title"));

                gd.bdc_enemy.reset();
                gd.bdc_enemy.setPlayerName(data.getString("enemyname"));
                gd.bdc_enemy.setChara(ENUM_CHARACTER.values()[Integer.parseInt(data.getString("chara"))]);
                gd.bdc_enemy.setCharaSkinNumber(Integer.parseInt(data.getString("cskin")));
                gd.bdc_enemy.setBoxSkinNumber(Integer.parseInt(data.getString("boxskin")));
                gd.bdc_enemy.setBallSkinNumber(Integer.parseInt(data.getString("ballskin")));
                gd.bdc_enemy.setWins(Integer.parseInt(data.getString("wins")));
                gd.bdc_enemy.setTitle(data.getString("title"));
                print("enemy Chara:" + gd.bdc_enemy.getChara());
            }
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("StringToJSON_Pldata", "FAILED");
            ret = false;
        }
        return ret;
    }

    /**
     * Fetches the player's win count using name and access key. The result is applied by
     * StringToJSON_getWins, and a parse failure is only logged.
     */
    public void register_php_getWins(MultiSceneActivity ma) {
        print("getWins start");
        String POST_URL = "http://hina-battle.example/hinaBreaker_php_getWins.php";

        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("getWins", "wins:" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (StringToJSON_getWins(jsonObject)) {
                                Log.d("getWins", "toJSON SUCCESS");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("getWins", "toJSON error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("getWins", "failed");
                        Toast.makeText(ma, "データ取得に失敗しました", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", pd.cud.getPlayerName());
                params.put("key", pd.cud.getAccessKey());
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    /**
     * Writes the "wins" value of each array element into pd.cud, so the last element decides the
     * stored count. A non-numeric value throws from Integer.parseInt into the caller's catch.
     */
    private boolean StringToJSON_getWins(JSONObject response) {
        boolean ret;
        try {
            JSONArray count = response.getJSONArray("toJSON");
            for (int i = 0; i < count.length(); i++) {
                JSONObject data = count.getJSONObject(i);
                Log.d("StringToJSON_wins", data.getString("wins"));
                pd.cud.setWins(Integer.parseInt(data.getString("wins")), true);
            }
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("StringToJSON_Pldata", "FAILED");
            ret = false;
        }
        return ret;
    }
}
