/*
 * Shows dialogue text in a bottom window, revealing it one character per timer tick, and
 * optionally a bobbing touch cursor once all of it is shown. Call order matters: the constructor
 * queues the two textures on the scene's arTR list, prepare() then builds the sprites and text and
 * attaches them to the given entity, and only after that may regist() be called. The shared
 * tcount, needTouch and Ended fields are reset by each new message and by clear().
 */
package isy.hina.battle.mld;

import miroTo.BaseScene;
import miroTo.FONTS;
import miroTo.TextureCode;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class TalkWindowClass {

	private boolean Ended;//メッセージ終了
	private BaseScene scene;
	private Sprite window_talk;
	private Text text_talk;
	private Sprite cur_touch;
	private int tcount;
	private boolean needTouch;

	public boolean isEnded() {
		return Ended;
	}

	public TalkWindowClass(BaseScene pbs){

		scene = pbs;

		pbs.arTR.add(new TextureCode("window_talk","common/window_talk"));
		pbs.arTR.add(new TextureCode("cur_touch","common/cur_touch"));

	}

	public void prepare(Entity et){

		window_talk = scene.getSprite("window_talk");
		window_talk.setPosition(0, 550);
		window_talk.setZIndex(50);
		et.attachChild(window_talk);

		text_talk = scene.getTEXT_L(scene.gd.getFont(FONTS.FONT_K20), 200);
		text_talk.setPosition(20, 30);
		text_talk.setColor(1.0f,1.0f,1.0f);
		text_talk.setText("");
		window_talk.attachChild(text_talk);

		cur_touch = scene.getSprite("cur_touch");
		// Centred on x 240 and straddling the window's bottom edge.
		cur_touch.setPosition(240-cur_touch.getWidth()/2, window_talk.getHeight()-cur_touch.getHeight()/2);
		cur_touch.setVisible(false);
		window_talk.attachChild(cur_touch);

		tcount = 0;
		needTouch = false;
		Ended = false;

	}

	//tpf 1文字出力に何秒かけるか
	public void regist(final String text,boolean needtouch,float tpf){
		needTouch = needtouch;
		registBase(text,tpf);
	}

	public void regist(final String text,boolean needtouch){
		needTouch = needtouch;
		registBase(text,scene.pd.getTalkSpeedF());
	}

	private void registBase(final String text,float tpf){
		cur_touch.setVisible(false);
		Ended = false;
		tcount = 0;
		text_talk.setText(text);
		// Text wider than 460 is scaled down to fit, e.g. width 920 gives scale 0.5.
		if(text_talk.getWidth()>460){
			float sw = 460/text_talk.getWidth();
			text_talk.setScale(sw);
		}else{
			text_talk.setScale(1);
		}
		text_talk.setCharactersToDraw(0);
		text_talk.setPosition(window_talk.getWidth()/2-text_talk.getWidth()/2, window_talk.getHeight()/2-text_talk.getHeight()/2);
		// Drops any earlier reveal timer so a new message never runs alongside an old one.
		text_talk.clearUpdateHandlers();
		// Repeats every tpf seconds; a 10-character text at 0.03 shows fully on the tenth tick and
		// stops on the eleventh.
		text_talk.registerUpdateHandler(new TimerHandler(tpf, true, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				tcount++;
				if(tcount<=text_talk.getText().length()){
					text_talk.setCharactersToDraw(tcount);

					if(text.contains("\n")){
						if(tcount>=text_talk.getText().length()-1){
							text_talk.setText(text);
						}
					}else{
						if(tcount>=text_talk.getText().length()){
							text_talk.setText(text);
						}
					}
				}else{
					// Stops the timer; Ended is set only when needTouch is true, so without a
					// touch cursor isEnded stays false.
					pTimerHandler.setAutoReset(false);
					if(needTouch){

						cur_touch.setVisible(true);
						cur_touch.clearEntityModifiers();
						float sy = window_talk.getHeight()-cur_touch.getHeight()/2;
						cur_touch.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(0.8f, sy, sy+4)));

						Ended = true;
					}

				}
			}
		}));
	}

	public void clear(){
		Ended = false;
		text_talk.clearUpdateHandlers();
		text_talk.setText("");
		cur_touch.setVisible(false);
	}

	/**
	 * Only hides the cursor; Ended, the looping move modifier and the text all remain.
	 */
	public void detTouch(){
		cur_touch.setVisible(false);
	}

}
