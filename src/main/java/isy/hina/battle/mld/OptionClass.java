package isy.hina.battle.mld;

import miroTo.BTTextSprite;
import miroTo.BTsprite;
import miroTo.BaseScene;
import miroTo.FONTS;
import miroTo.SOUNDS;
import miroTo.SPUtil;
import miroTo.TextureCode;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

/**
 * Options window on the HUD: BGM volume, SE volume, talk speed and the battle's cancel-button
 * position, each changed with its two arrows and saved under the key SPUtil loads. prepare()
 * builds it, set() opens it and myTouchEvent() returns true when it is closed.
 */
public class OptionClass {
	private enum ITEM {
		BGM { public String getName() { return "BGM音量";}},
		SE { public String getName() { return "効果音量";}},
		TALKSPD { public String getName() { return "会話速度";}},
		CANCELPOS { public String getName() { return "キャンセル位置";}};
		public abstract String getName();
	}

	private BaseScene bs;
	private Rectangle rect_option;
	private Text[] text_value = new Text[ITEM.values().length];
	private BTsprite[] cur_l = new BTsprite[ITEM.values().length];
	private BTsprite[] cur_r = new BTsprite[ITEM.values().length];
	private BTTextSprite bt_close;
	private TalkWindowClass talk;

	public OptionClass(BaseScene pbs) {
		bs = pbs;
		bs.arTR.add(new TextureCode("cur", "common/cur"));
		bs.arTR.add(new TextureCode("bt_skind", "common/bt_skind"));
		talk = new TalkWindowClass(bs);
	}

	public void prepare() {
		rect_option = bs.getRectangle(800, 480);
		rect_option.setColor(0, 0, 0, 0.85f);
		rect_option.setZIndex(200);
		rect_option.setVisible(false);
		bs.myhud.attachChild(rect_option);
		for (int i = 0; i < ITEM.values().length; i++) {
			Text label = bs.getTEXT_L(bs.gd.getFont(FONTS.FONT_K20), 20);
			label.setText(ITEM.values()[i].getName());
			label.setPosition(60, 45 + i * 80);
			rect_option.attachChild(label);
			cur_l[i] = bs.getBTsprite("cur");
			cur_l[i].setPosition(330, 20 + i * 80);
			rect_option.attachChild(cur_l[i]);
			cur_r[i] = bs.getBTsprite("cur");
			cur_r[i].setFlippedHorizontal(true);
			cur_r[i].setPosition(530, 20 + i * 80);
			rect_option.attachChild(cur_r[i]);
			text_value[i] = bs.getTEXT_C(bs.gd.getFont(FONTS.FONT_K20), 20);
			rect_option.attachChild(text_value[i]);
		}
		Entity et = new Entity();
		// TalkWindowClass places its window at y=550 in et, so et is raised to show it at y=345.
		et.setPosition(40, 345 - 550);
		rect_option.attachChild(et);
		talk.prepare(et);
		bt_close = bs.getBTTextSprite_C("bt_skind", bs.gd.getFont(FONTS.FONT_K20), false);
		bt_close.setText("閉じる");
		bt_close.setPosition(580, 380);
		rect_option.attachChild(bt_close);
	}

	public void set() {
		update_text();
		rect_option.setVisible(true);
		talk.regist("会話はこの速さで表示されます", false);
	}

	private void update_text() {
		String[] values = {bs.pd.getst_bgm(), bs.pd.getst_se(), bs.pd.getst_talkspd(), bs.pd.getst_cancelPos()};
		for (int i = 0; i < values.length; i++) {
			text_value[i].setText(values[i]);
			text_value[i].setPosition(455 - text_value[i].getWidth() / 2, 45 + i * 80);
		}
	}

	/**
	 * Every touch goes here while the window is open. Returns true when the close button closes it.
	 */
	public boolean myTouchEvent(TouchEvent pte) {
		if (pte.getAction() == TouchEvent.ACTION_DOWN) {
			for (int i = 0; i < ITEM.values().length; i++) {
				cur_l[i].checkTouch();
				cur_r[i].checkTouch();
			}
			bt_close.checkTouch();
		} else if (pte.getAction() == TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL) {
			boolean closed = false;
			for (int i = 0; i < ITEM.values().length; i++) {
				if (cur_l[i].checkRelease()) change(ITEM.values()[i], -1);
				else if (cur_r[i].checkRelease()) change(ITEM.values()[i], 1);
			}
			if (bt_close.checkRelease()) {
				bs.gd.pse(SOUNDS.CANCEL);
				talk.clear();
				rect_option.setVisible(false);
				closed = true;
			}
			bs.lastbt = null;
			return closed;
		}
		return false;
	}

	/**
	 * Moves one setting a step within its values (volumes 0-3, talk speed and position 0-2),
	 * applies and saves it.
	 */
	private void change(ITEM item, int step) {
		PlayerData pd = bs.pd;
		SPUtil sp = SPUtil.getInstance(bs.ma);
		switch (item) {
		case BGM:
			pd.vol_bgm = Math.max(0, Math.min(3, pd.vol_bgm + step));
			sp.save_common(pd.vol_bgm, "vol_bgm");
			bs.gd.bzm.setVolume(bs.gd.getVolume(pd.vol_bgm));
			break;
		case SE:
			pd.vol_se = Math.max(0, Math.min(3, pd.vol_se + step));
			sp.save_common(pd.vol_se, "vol_se");
			bs.gd.setVol_se();
			break;
		case TALKSPD:
			pd.talkspd = Math.max(0, Math.min(2, pd.talkspd + step));
			sp.save_common(pd.talkspd, "talkspd");
			talk.regist("会話はこの速さで表示されます", false);
			break;
		case CANCELPOS:
			pd.setCancelBtPosNum(Math.max(0, Math.min(2, pd.getCancelBtPosNum() + step)), true);
			break;
		}
		bs.gd.pse(SOUNDS.CUR);
		update_text();
	}
}
