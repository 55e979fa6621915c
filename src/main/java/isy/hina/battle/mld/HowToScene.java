/*
 * Runs the in-game help screen: players pick one of five categories, then page through titled
 * entries and read each entry's text in a side panel. The constructor queues this scene's textures
 * and animated sprite definitions, and prepare builds every sprite and fills the entry lists, so
 * prepare must run before any touch is handled. Touches are processed only in the MAIN phase:
 * presses call checkTouch and releases act on checkRelease. Switching between the category grid
 * and the entry list slides two sheets 800 pixels sideways and holds phase at WAIT until the slide
 * ends. updateCategorys then maps the scroll offset onto the six entry buttons.
 */
package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.DefineAnimatedSpriteBase;
import miroTo.FONTS;
import miroTo.Intint;
import miroTo.MultiSceneActivity;
import miroTo.SOUNDS;
import miroTo.StringString;
import miroTo.TextureCode;

import android.view.KeyEvent;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineOut;

/**
 * チュートリアル
 */
public class HowToScene extends BaseScene{

	//フェーズ系
	private enum PHASE {WAIT,MAIN,MOVE}
	/**
	 * MAIN is the only phase in which touches do anything. WAIT blocks input while a sheet slides,
	 * and MOVE is set once the fade back to the title starts and is never left.
	 */
	private PHASE phase;
	//カテゴリ一覧
	private enum CATEGORY {
		/**
		 * The constant order matters: ordinal() indexes both bt_category and the outer details
		 * list, and it also sets each category button's grid slot in prepare.
		 */
		INFO{
			@Override
			public String getName() {
				return "ゲーム概要";
			}
		},
		MATCH{
			@Override
			public String getName() {
				return "対戦までの流れ";
			}
		},
		RULE{
			@Override
			public String getName() {
				return "ゲームのルール";
			}
		},
		CUSTOMIZE{
			@Override
			public String getName() {
				return "カスタマイズ";
			}
		},
		OTHER{
			@Override
			public String getName() {
				return "その他諸々";
			}
		};
		
		/**
		 * Used both as the category button label and in the header text shown while a category is
		 * open.
		 */
		public abstract String getName();
	}
	/**
	 * Null means the category grid is showing; non-null selects which details list the entry
	 * buttons, cursors and back button work on.
	 */
	private CATEGORY category;
	//リスト情報
	private ArrayList<ArrayList<StringString>> details;
	/**
	 * Index of the entry shown on the top entry button. Entries scr to scr+5 fill the six buttons,
	 * and it is reset to 0 whenever the player returns to the category grid.
	 */
	private int scr;
	
	//スプライトリスト
	private BTTextSprite bt_back;
	/**
	 * One button per category, sized from the enum so adding a constant adds a button, though the
	 * grid layout in prepare places them three per row.
	 */
	private BTTextSprite bt_category[]=new BTTextSprite[CATEGORY.values().length];
	/**
	 * Only six entry rows exist. Categories with more entries scroll through them with the
	 * cursors, and unused rows are hidden by updateCategorys.
	 */
	private BTTextSprite bt_details[]=new BTTextSprite[6];
	private BTsprite cur_u,cur_d;
	/**
	 * Holds the category buttons; it slides off to x=-800 when a category opens and is hidden once
	 * that slide finishes.
	 */
	private Entity sheet_select;
	/**
	 * Holds the text panel, entry buttons and cursors. Its higher z-index draws it over the
	 * category sheet while both are on screen during a slide.
	 */
	private Entity sheet_categorys;
	private Text text_info;
	private Text text_details;
	private Rectangle rect_textBack;
	
	/**
	 * コンストラクタ
	 * @param p_ma MultiSceneActivity(ゲーム幹)
	 */
	public HowToScene(MultiSceneActivity p_ma){
		// Only queues asset definitions into the inherited lists; nothing is drawn here, the
		// sprites are built later in prepare.
		super(p_ma);
		//背景設定
		setBackground(new Background(0.00f,0.70f,0.00f));

		//テクスチャの読み込み準備
		for(int i=0;i<TextureAsset.values().length;i++)
			if(TextureAsset.values()[i].isLoad()&&!TextureAsset.values()[i].getCode().isEmpty())
				arTR.add(new TextureCode(TextureAsset.values()[i].getName(),TextureAsset.values()[i].getCode()));
		//アニメーションスプライトの読み込み準備
		for(int i=0;i<AnimatedSpriteAsset.values().length;i++){
			// getDas builds a fresh definition object on every call, so the null check and the add
			// each receive their own instance.
			DefineAnimatedSpriteBase tdas=AnimatedSpriteAsset.values()[i].getDas();
			if(tdas!=null)arTTR.add(AnimatedSpriteAsset.values()[i].getDas());
		}
	}

	/**
	 * 準備
	 */
	public void prepare(){

		//広告停止
		ma.Ad_stop();
		ma.ADmob_stop();
		//フェーズ仕込み
		phase=PHASE.MAIN;
		//選択カテゴリ初期化
		category=null;

		//背景スプライト
		setBackground(new SpriteBackground(getSprite("sp_back_howto")));
		//戻るボタン
		bt_back=getBTTextSprite_C(getTiledTextureRegion(AnimatedSpriteAsset.bt_default_set.getDas()).getTextureRegion(0),gd.getFont(FONTS.FONT_K20),false);
		bt_back.setText("タイトルに\n戻る");
		// Right-aligns the button so its right edge sits at x=790 whatever its width.
		bt_back.setPosition(790-bt_back.getWidth(), 5);
		bt_back.setZIndex(50);
		attachChild(bt_back);
		//テキスト案内
		text_info=getTEXT_C(gd.getFont(FONTS.FONT_K20),40);
		text_info.setText("ゲーム説明/ルール解説\nカテゴリを選択してください");
		// Centres the text on x=400 using its current width, so the same call is repeated every
		// time this text changes.
		text_info.setPosition(400-text_info.getWidth()/2, 10);
		text_info.setZIndex(50);
		attachChild(text_info);
		//カテゴリ一覧シート
		sheet_select=new Entity();
		sheet_select.setZIndex(0);
		attachChild(sheet_select);
		for(int i=0;i<bt_category.length;i++){
			bt_category[i]=getBTTextSprite_C(getTiledTextureRegion(AnimatedSpriteAsset.bt_long_set.getDas()).getTextureRegion(0),gd.getFont(FONTS.FONT_K20),false);
			// Three buttons per row centred at x=150, 400 and 650, rows 100 apart from y=150. For
			// example, index 3 is centred at x=150, y=250 and index 4 at x=400, y=250.
			bt_category[i].setPosition(i%3*250+150-bt_category[i].getWidth()/2,i/3*100+150);
			bt_category[i].setText(CATEGORY.values()[i].getName());
			sheet_select.attachChild(bt_category[i]);
		}

		//カテゴリシート
		sheet_categorys=new Entity();
		// Starts off-screen to the left and hidden; the slide-in when a category is chosen moves
		// it from -800 to 0.
		sheet_categorys.setX(-800);
		sheet_categorys.setZIndex(10);
		sheet_categorys.setVisible(false);
		attachChild(sheet_categorys);
		//背景設定
		rect_textBack=getRectangle(560, 400);
		rect_textBack.setColor(0, 0, 0, 0.7f);
		// A 560×400 panel whose right and bottom edges sit at 790 and 470, so its top-left corner
		// lands at (230, 70).
		rect_textBack.setPosition(790-rect_textBack.getWidth(), 470-rect_textBack.getHeight());
		sheet_categorys.attachChild(rect_textBack);
		//テキスト系
		text_details=getTEXT_L(gd.getFont(FONTS.FONT_K20),500);
		text_details.setText("");
		text_details.setPosition(10, 10);
		// Attached to the rectangle, so its (10, 10) position is relative to the panel rather than
		// the scene.
		rect_textBack.attachChild(text_details);
		for(int i=0;i<bt_details.length;i++){
			bt_details[i]=getBTTextSprite_C(getTiledTextureRegion(AnimatedSpriteAsset.bt_long_set.getDas()).getTextureRegion(1),gd.getFont(FONTS.FONT_K20),false);
			// Rows stack 65 apart from y=50, so the sixth row sits at y=375, between the two
			// cursors.
			bt_details[i].setPosition(10,50+i*65);
			sheet_categorys.attachChild(bt_details[i]);
		}
		//カーソル設定
		cur_u=getBTsprite(TextureAsset.cur.getName());
		// Both cursors are centred on x=105 above and below the button column; the lower one is
		// the same texture flipped and bottom-aligned to y=475.
		cur_u.setPosition(105-cur_u.getWidth()/2,5);
		sheet_categorys.attachChild(cur_u);
		cur_d=getBTsprite(TextureAsset.cur.getName());
		cur_d.setFlippedVertical(true);
		cur_d.setPosition(105-cur_d.getWidth()/2,475-cur_d.getHeight());
		sheet_categorys.attachChild(cur_d);
		scr=0;

		//カテゴリーデータ
		details=new ArrayList<ArrayList<StringString>>();
		// One inner list per category in ordinal order, which lets details.get(category.ordinal())
		// find the right list; the setCategory methods below only append to these lists.
		for(int i=0;i<CATEGORY.values().length;i++)details.add(new ArrayList<StringString>());

		//インフォ
		setCategory_Info();
		//対戦までの流れ
		setCategory_Match();
		//ルール
		setCategory_Rule();
		//カスタマイズ
		setCategory_Customize();
		//その他諸々
		setCategory_Other();
		//ZIndexアップデート
		sortChildren();
		// Applies the z-index values set above, so the back button and header text draw over both
		// sheets.
		myhud.sortChildren();
		//ゲーム色々初期化
		gd.bzm.playStart();

	}

	//情報
	private void setCategory_Info(){
		// Each entry stores its button title in s[0] and its body text in s[1], which is how the
		// touch handler and updateCategorys read them.
		details.get(CATEGORY.INFO.ordinal()).add(new StringString(
				"あらすじ","厄神としての重労働の割に給与が少ないことや"
				+"\n全然本編に呼ばれない扱いの悪さなどに"
				+"\nついに爆発した雛ちゃん。"
				+"\nその辺にあった無人のあばら家を占拠し"
				+"\nお菓子を要求するという凶悪事件を起こしてしまいます。"
				+"\n\nほっとけばそのうち飽きて出てくるのでしょうが"
				+"\n雛ちゃんが調子に乗っても面倒なので"
				+"\n有志達が家ごとぶっ壊して"
				+"\n雛ちゃんを追い出すことになりました。"
				+"\n\n元々好戦的な幻想郷住民、ただ追い出すのではつまらないと"
				+"\nどっちが先に雛ちゃんを追い出せるか競うことに。"
				+"\n相手より先に雛ちゃんを追い出しましょう。"));
		details.get(CATEGORY.INFO.ordinal()).add(new StringString(
				"どんなゲーム？","家屋に立てこもった雛ちゃんを"
				+"\n家ごとぶっ壊して追い出すゲームです。"
				+"\nボックスを投下したりボールを投げたりして"
				+"\n雛ちゃんが立てこもったあばら家を破壊しつつ"
				+"\n雛ちゃんを落下させれば勝利です。"
				+"\n\n本ゲームはオンライン対戦がメインとなりますので"
				+"\nネットワーク環境が必須となります。"
				));
	}

	//対戦
	private void setCategory_Match(){
		details.get(CATEGORY.MATCH.ordinal()).add(new StringString(
				"プレイヤー登録","対戦を行うにはプレイヤー登録をする必要があります。"
				+"\nログイン情報や個人情報は一切必要ありません。"
				+"\n名前だけ登録すればOKです。"
				+"\n他のプレイヤーと同じ名前は使用できません。"));
		details.get(CATEGORY.MATCH.ordinal()).add(new StringString(
				"キャラクター選択","細かいことは次のカテゴリに書いてありますが"
				+"\nマッチングの前にキャラクターを選択します。"
				+"\nキャラごとに使用できるスペルの"
				+"\n性能が異なるので好きなキャラを選びましょう。"));
		details.get(CATEGORY.MATCH.ordinal()).add(new StringString(
				"マッチング","対戦のためにマッチングを行わないといけません。"
				+"\nマッチング種は以下の3つです。"
				+"\nプレイヤー登録が終わっていないと利用できません。"
				+"\n\n【ランダムマッチ】"
				+"\n完全にランダムでマッチングを行います。"
				+"\nとにかく対戦したい人に。"
				+"\n\n【イーブンマッチ】"
				+"\n勝利数、段位が近い人とマッチングします。"
				+"\n同じ実力くらいの人と対戦したい人に。"
				+"\n\n【プレイヤーマッチ】"
				+"\nプレイヤー名を指定して対戦します。"
				+"\n相手も自分のプレイヤー名を入力している必要があります。"
				+"\nこのマッチでは勝利数が加算されず"
				+"\nもらえるポイントがちょっと減ります。"
				+"\n知り合いと対戦したい人に。"));
		details.get(CATEGORY.MATCH.ordinal()).add(new StringString(
				"バトルバージョン","性能調整やステージ、スキン追加などがあった場合"
				+"\nバトルバージョンが更新されます。"
				+"\n同じバージョンの人としかマッチングしないため"
				+"\nゲームの更新があった場合は適用をお願いします。"
				+"\nマッチングしないな～と思ったらアプリの更新が来ていないか"
				+"\n確かめてみてください。"
				));
	}

	//ルール
	private void setCategory_Rule(){
		// Eleven entries are added here, the most of any category, so this is the list that needs
		// scrolling beyond the six rows.
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"メインルール","様々な方法を駆使して雛ちゃんを追い出す（落下させる）と"
				+"\n勝利となります。"
				+"\n攻撃は相手と順番で行います。"
				+"\n隙を見逃さずどん欲に勝利を狙っていきましょう。"
				+"\n\n「ボックス」「ボール」は無制限に使用できます。"
				+"\n各種スペルは一回ずつしか使用できません。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"ボックス","上空から質量のある箱を投下します。"
				+"\n他のオブジェクトに直撃させて跳ねさせたり"
				+"\n長いオブジェクトの端に落として"
				+"\nバランスを崩させたりします。"
				+"\n\nそこそこ重いので、一回どこかに乗ると落としづらくなります。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"ボール","タッチした位置の横からボールを投げます。"
				+"\n左右の近い方から発射されます。"
				+"\nオブジェクトを吹っ飛ばすことができるので"
				+"\nもっともオーソドックスな攻撃方法になります。"
				+"\n\n真横にしか発射できず、また重いオブジェクトを"
				+"\n吹っ飛ばすのは難しいため"
				+"\nオブジェクトが溜まってくると有用性が低くなります。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"スペル","各キャラクターが二つ所持しており、"
				+"\nそれぞれ一回ずつ発動できます。"
				+"\n強力な攻撃を行うもの、"
				+"\n相手の妨害をするもの、"
				+"\n特殊な効果を持つものなどいろいろです。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"制限時間","自分のターンが来てから15秒以内に"
				+"\n何か行動をしなくてはなりません。"
				+"\n時間切れになると敗北となります。"
				+"\n相手が制限時間内に何もしてこなかった場合、"
				+"\nこちらの勝利になります。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"勝利/敗北","対戦が終了すると勝利や敗北、その他ボーナスに応じて"
				+"\nポイントが付与されます。"
				+"\n勝利した場合、勝利数が加算されます。"
				+"\n本ゲームは敗北回数は記録されません。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"先攻後攻","どちらが先攻になるか後攻になるかは"
				+"\nランダムで決定されます。"
				+"\n一撃で勝利を決めたり自由にステージ形状を"
				+"\n作り上げたりする分には先攻が有利ですが"
				+"\nその隙を後攻に拾われてしまったり"
				+"\n有効に使われてしまうこともあるので"
				+"\n一概にどちらが有利とは言えません。"
				+"\n相手が有利になってしまうリスクを負ってでも"
				+"\n大きく動かすか、堅実に立ち回るかはプレイヤー次第です。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"ステージ","ステージは用意されたものの中から"
				+"\nランダムで選出されます。"
				+"\nステージの形状や先攻後攻に応じて"
				+"\n何をどうすればいいか考えてみましょう。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"勝利数/段位","勝利すると勝利数が加算されていきます。"
				+"\n勝利数が一定以上になると昇格となり、段位が上がります。"
				+"\n勝てば勝つほど段位が上がっていきますので"
				+"\nガンガン勝ちを狙いましょう。\n\n"
				+"敗北しても勝利数が減少したり、"
				+"\n昇格が遠のいたりすることはありません。"
				+"\n何度負けてもとにかく勝てばいいのです。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"ネガティブパニッシュ","雛ちゃんを積極的に落としに行かずに"
				+"\nネガティブな行動、無意味な行動を何度も行うと"
				+"\nネガティブパニッシュが発生します。"
				+"\n発生後はスペルが使用不能になり"
				+"\nもらえるポイントが大きく減少します。"
				+"\n\n多少のリスクを負ってでも"
				+"\n積極的に雛ちゃんを落としにかかりましょう。"));
		details.get(CATEGORY.RULE.ordinal()).add(new StringString(
				"お宝","雛ちゃんが占拠した無人のあばら家ですが"
				+"\nたまにお宝が隠されていることがあります"
				+"\n（雛ちゃんは気付いてません）。"
				+"\nボックスやボールをぶつけることで"
				+"\n開けることができ、先に開けたプレイヤーが"
				+"\nボーナスポイントを得られます。"
				+"\nまた、既に使用したスペルを"
				+"\nもう一度使えるようになります。"
				+"\n余裕があったら狙ってみましょう。"));
	}

	//カスタマイズ
	private void setCategory_Customize(){
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"カスタマイズ概要","キャラクター選択のほか、"
				+"\n様々なものの見た目を変更することができます。"
				+"\n変更できるのはあくまで見た目だけであり、"
				+"\n能力が変わったり強化されたりすることはありません。"
				+"\n\n対戦するにあたってオリジナリティを出していきましょう。"));
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"キャラクター選択","対戦で使用するキャラクターを選択できます。"
				+"\n使用できないキャラクターはポイントを溜める必要があります。"
				+"\nそれぞれのスキルの詳細が表示されているので"
				+"\nよく確認しつつ選択しましょう。"));
		// This title contains a line break so it fits on two lines of the button; the header text
		// built on release strips the break.
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"キャラクター\nスキン選択","選択しているキャラクターの対戦中に表示される"
				+"\nキャラクターのスキンを設定できます。"
				+"\nどのスキンを設定しても能力に変化はありません。"
				+"\n所持していないスキンはポイントを用いて"
				+"\n購入する必要があります。"));
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"ボックススキン選択","選択しているキャラクターの対戦中に表示される"
				+"\nボックススキンを設定できます。"
				+"\nどのスキンを設定しても能力に変化はありません。"
				+"\n所持していないスキンはポイントを用いて"
				+"\n購入する必要があります。"));
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"ボールスキン選択","選択しているキャラクターの対戦中に表示される"
				+"\nボールスキンを設定できます。"
				+"\nどのスキンを設定しても能力に変化はありません。"
				+"\n所持していないスキンはポイントを用いて"
				+"\n購入する必要があります。"));
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"肩書き選択","対戦中に表示される肩書きを選択できます。"
				+"\nどの肩書きを設定しても能力に変化はありません。"
				+"\n所持していない肩書きはポイントを用いて"
				+"\n購入する必要があります。"));
		details.get(CATEGORY.CUSTOMIZE.ordinal()).add(new StringString(
				"ポイントに関して","対戦が終了するとポイントがもらえます。"
				+"\n勝っても負けてもらえますが、勝った方がたくさん"
				+"\nポイントを獲得できます。"
				+"\nその他諸々のボーナスで獲得ポイントは増えます。"
				+"\n動画を見ることでもポイントを稼げるので"
				+"\n対戦が面倒、勝てないなどの場合はご利用ください。"));
	}

	//その他諸々
	private void setCategory_Other(){
		details.get(CATEGORY.OTHER.ordinal()).add(new StringString(
				"再接続","データが消えてしまった、端末を変更したなどで"
				+"\n自身のプレイヤー情報にアクセスできなくなった際"
				+"\n再接続パスを使用することで"
				+"\nプレイヤー情報に再接続することができます。"
				+"\n\n再度その名前でプレイすることが可能になり"
				+"\n勝利数も引き継がれます。"
				+"\n所持ポイントなどは引き継がれませんが"
				+"\n勝利数に応じてポイントが付与されます。"
				+"\n\nデータ損傷が心配な人、端末を変更する予定のある人は"
				+"\n再接続パスを制定しておくといいでしょう。"
				+"\nプレイヤー登録画面から設定が可能です。"));
		details.get(CATEGORY.OTHER.ordinal()).add(new StringString(
				"ボーナス","対戦中に特定の行動をとると"
				+"\n試合終了時にボーナスポイントがもらえます。"
				+"\n雛ちゃんに直接オブジェクトをぶつけたり"
				+"\n1ターン目で勝利したり…"
				+"\nいろいろと試してみましょう。"));
	}

	/**
	 * チュートリアル画面のテクスチャアセット
	 */
	private enum TextureAsset{
		/**
		 * Used for both scroll cursors; getName is the key passed to getBTsprite.
		 */
		cur{
			public String getName(){return "cur_up";}
			public String getCode(){return "common/cur_up";}
			public boolean isLoad(){return true;}
		},
		sp_back_howto{
			public String getName(){return "sp_back_howto";}
			public String getCode(){return "common/sp_back_howto";}
			public boolean isLoad(){return true;}
		};
		public abstract String getName();//String型のゲームプログラムのみで使うテクスチャ名
		public abstract String getCode();//String型のテクスチャ形式番号他
		public abstract boolean isLoad();//Texture Memoryに読み込みを行うフラグ
	}

	/**
	 * チュートリアル画面のアニメーションスプライトアセット
	 */
	private enum AnimatedSpriteAsset{
		bt_default_set{
			public DefineAnimatedSpriteBase getDas(){
				return new DefineAnimatedSpriteBase("bt_default_set","common/bt_default_set",new Intint(2,2));}
		},
		bt_long_set{
			public DefineAnimatedSpriteBase getDas(){
				return new DefineAnimatedSpriteBase("bt_long_set","common/bt_long_set",new Intint(1,4));}
		};
		public abstract DefineAnimatedSpriteBase getDas();//アニメーションスプライト
	}

	/**
	 * repeat
	 * タッチ判定
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		// Stores the touch point in the inherited pos before the button checks run.
		pos.x=pte.getX();pos.y=pte.getY();

		if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				//戻るボタン
				bt_back.checkTouch();
				// Only the controls of the sheet currently in use are checked, so buttons that
				// have slid off-screen never react.
				if(category!=null){
					for(BTTextSprite bts:bt_details)bts.checkTouch();
					cur_u.checkTouch();
					cur_d.checkTouch();
				}else for(BTTextSprite bts:bt_category)bts.checkTouch();
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP||pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				//戻るボタン
				if(bt_back.checkRelease()){
					// With no category open the back button leaves for the title scene, and with a
					// category open it returns to the category grid.
					if(category==null){
						gd.pse(SOUNDS.CANCEL);
						phase=PHASE.MOVE;
						// EndSceneRelease and the title scene load run only after the 0.6 s fade
						// finishes; phase stays MOVE, so no touches are accepted in the meantime.
						setFadeOut(0.6f, new IEntityModifier.IEntityModifierListener(){
							public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {}
							public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {//移動系終了処理
								EndSceneRelease();
								ma.CallLoadingScene(new TitleScene(ma),true);
							}
						});
					}else{
						gd.pse(SOUNDS.CANCEL);
						phase=PHASE.WAIT;
						category=null;
						sheet_select.setVisible(true);
						// Reverses the opening slide: the grid returns from -800 to 0 while the
						// entry sheet leaves, and input resumes only when the grid's slide
						// finishes.
						sheet_select.registerEntityModifier(new MoveXModifier(0.3f,-800,0,new IEntityModifier.IEntityModifierListener(){
							public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
							public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
								phase=PHASE.MAIN;
							}
						},EaseSineOut.getInstance()));
						// The entry sheet is moved off-screen but left visible; the next time a
						// category opens it is made visible anyway.
						sheet_categorys.registerEntityModifier(new MoveXModifier(0.3f,0,-800,EaseSineOut.getInstance()));
						text_details.setText("");
						scr=0;
						bt_back.setText("タイトルに\n戻る");
						text_info.setText("ゲーム説明/ルール解説\nカテゴリを選択してください");
						text_info.setPosition(400-text_info.getWidth()/2, 10);
					}
				}
				// Read after the back-button branch, so if that branch just cleared category, this
				// same release falls through to the category grid check.
				if(category!=null){			
					for(int i=0;i<bt_details.length;i++){
						if(bt_details[i].checkRelease()){
							gd.pse(SOUNDS.DECIDE);
							// A button's row index is offset by scr to pick the entry, so with
							// scr=2 the third row (i=2) shows entry 4.
							text_details.setText(details.get(category.ordinal()).get(scr+i).s[1]);
							// Line breaks in the title are removed so the header keeps to two
							// lines: the category name and the bracketed entry title.
							String pname=details.get(category.ordinal()).get(scr+i).s[0].replaceAll("\n","");
							text_info.setText("カテゴリ："+category.getName()+"\n【"+pname+"】");
							text_info.setPosition(400-text_info.getWidth()/2, 10);
							break;
						}
					}			
					// Scrolls by one row per release; it does nothing at the top of the list.
					if(cur_u.checkRelease()){
						if(scr>0){
							gd.pse(SOUNDS.CUR);
							scr--;
							if(scr<0)scr=0;
							updateCategorys();
						}
					}else if(cur_d.checkRelease()){
						// Scrolling down is allowed only while entries remain below the last row.
						// With RULE's 11 entries, scr can reach 5 (showing entries 5 to 10), and
						// the check then fails since 5+6 is not below 11.
						if(scr+bt_details.length<details.get(category.ordinal()).size()){
							gd.pse(SOUNDS.CUR);
							scr++;
							if(scr>=details.get(category.ordinal()).size())scr=details.get(category.ordinal()).size();
							updateCategorys();
						}
					}
				}else{
					// Only the first released category button acts, thanks to the break; phase
					// becomes WAIT until the grid's slide-out finishes.
					for(int i=0;i<bt_category.length;i++){
						if(bt_category[i].checkRelease()){
							phase=PHASE.WAIT;
							category=CATEGORY.values()[i];
							bt_back.setText("カテゴリ\n選択に戻る");
							text_info.setText("カテゴリ："+category.getName());
							text_info.setPosition(400-text_info.getWidth()/2, 10);
							sheet_select.registerEntityModifier(new MoveXModifier(0.3f,0,-800,new IEntityModifier.IEntityModifierListener(){
								public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
								public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
									phase=PHASE.MAIN;
									// Hides the grid only after it has finished moving off-screen,
									// so it stays visible during the slide.
									pItem.setVisible(false);
								}
							},EaseSineOut.getInstance()));
							sheet_categorys.setVisible(true);
							sheet_categorys.registerEntityModifier(new MoveXModifier(0.3f,-800,0,EaseSineOut.getInstance()));
							// Fills the entry rows before the sheet slides in, so the right titles
							// are visible during the slide.
							updateCategorys();
							gd.pse(SOUNDS.DECIDE);
							break;
						}
					}			
				}
			}
			// Cleared on every release or cancel, whatever the phase.
			lastbt=null;
		}
		return false;
	}

	//リスト更新
	private void updateCategorys(){
		// Rows past the end of the list are hidden; for example, INFO's two entries leave rows 2
		// to 5 invisible.
		for(int i=0;i<bt_details.length;i++){
			int p=scr+i;
			if(p<details.get(category.ordinal()).size()){
				bt_details[i].setVisible(true);
				bt_details[i].setText(details.get(category.ordinal()).get(p).s[0]);
			}else bt_details[i].setVisible(false);
		}
		// A cursor is dimmed to 30% grey when it cannot scroll further, using the same bounds the
		// touch handler checks before moving scr; with two entries both cursors are dimmed.
		if(scr==0)cur_u.setColor(0.3f, 0.3f, 0.3f);
		else cur_u.setColor(1f, 1f, 1f);
		if(scr+bt_details.length>=details.get(category.ordinal()).size())cur_d.setColor(0.3f, 0.3f, 0.3f);
		else cur_d.setColor(1f, 1f, 1f);
	}

	/**
	 * repeat
	 * 処理系
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed){
		// batchDetLoop runs once per frame after the base update.
		super.onManagedUpdate(pSecondsElapsed);

		//一括処理
		batchDetLoop();
	}

	/**
	 * 戻るボタンでゲーム終了
	 */
	public boolean dispatchKeyEvent(KeyEvent e){
		// The hardware back key calls GameFinish on any key-down, whatever the phase or open
		// category; it does not return to the grid or the title.
		if(e.getAction()==KeyEvent.ACTION_DOWN){
			if(e.getKeyCode()==KeyEvent.KEYCODE_BACK){
				ma.GameFinish();
			}
		}
		return false;
	}

	/**
	 * end
	 * シーンで使用した何かを開放する
	 */
	public void plusEndSceneRelease(){}

	/**
	 * load
	 * ロード時に読み込むものを実装
	 */
	public void plusLoadContents(){}

}
