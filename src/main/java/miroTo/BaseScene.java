/*
 * Subclasses add TextureCode and DefineAnimatedSpriteBase entries to arTR and arTTR, and
 * LoadResource loads each into its own atlas. The get helpers then build entities by texture name,
 * so they find a region only after LoadResource has run. EndSceneRelease undoes this: it detaches
 * the scene's and the HUD's children and unloads every atlas the scene created. At construction
 * the scene becomes its own touch listener and puts its HUD on the shared camera.
 */
package miroTo;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import isy.hina.battle.mld.GameData;
import isy.hina.battle.mld.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

/**
 * Base of every scene: holds the activity's data, loads the textures that arTR and arTTR name
 * (assets gfx/<code>.png), builds sprites, texts and buttons from them, and owns the scene's HUD.
 */
public abstract class BaseScene extends Scene implements IOnSceneTouchListener {
	public MultiSceneActivity ma;
	public GameData gd;
	public PlayerData pd;
	public Random ra = new Random();
	/**
	 * Last touch point; Col.hitcheck tests entities against it.
	 */
	public POS pos = new POS();
	public IEntity lastbt;
	/**
	 * The constructor puts this HUD on the activity's camera, so the most recently built scene
	 * owns the HUD.
	 */
	public HUD myhud = new HUD();
	/**
	 * Texture names and asset codes, filled before LoadResource runs.
	 */
	public ArrayList<TextureCode> arTR = new ArrayList<TextureCode>();
	public ArrayList<DefineAnimatedSpriteBase> arTTR = new ArrayList<DefineAnimatedSpriteBase>();
	/**
	 * Entities queued for batchDetLoop to detach together.
	 */
	public ArrayList<IEntity> delent = new ArrayList<IEntity>();
	private HashMap<String, ITextureRegion> textures = new HashMap<String, ITextureRegion>();
	private HashMap<String, TiledTextureRegion> tiledTextures = new HashMap<String, TiledTextureRegion>();
	/**
	 * Every atlas this scene loaded, kept so EndSceneRelease can unload them.
	 */
	private ArrayList<BitmapTextureAtlas> atlases = new ArrayList<BitmapTextureAtlas>();

	public BaseScene(MultiSceneActivity baseActivity) {
		ma = baseActivity;
		gd = ma.gd;
		pd = ma.pd;
		// Asset codes resolve under assets/gfx/, so the code common/cur loads gfx/common/cur.png.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		ma.camera.setHUD(myhud);
		setOnSceneTouchListener(this);
	}

	public abstract void prepare();
	public abstract void plusLoadContents();
	public abstract void plusEndSceneRelease();
	public abstract boolean dispatchKeyEvent(KeyEvent e);
	public abstract boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);

	/**
	 * Runs on the loading thread: plusLoadContents may still add to arTR and arTTR, then every
	 * named texture is loaded.
	 */
	public void LoadResource() {
		plusLoadContents();
		for (TextureCode tc : arTR) {
			// A duplicate name replaces the earlier region in the map, but both atlases stay
			// loaded until release.
			textures.put(tc.name, LoadTextureRegion(tc.code));
		}
		for (DefineAnimatedSpriteBase das : arTTR) {
			getTiledTextureRegion(das);
		}
	}

	public ITextureRegion LoadTextureRegion(String code) {
		// Each texture gets its own 2048x2048 atlas at 0,0, which caps each image at 2048 pixels a
		// side.
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(ma.getTextureManager(), 2048, 2048, TextureOptions.BILINEAR);
		ITextureRegion tr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, ma, code + ".png", 0, 0);
		atlas.load();
		atlases.add(atlas);
		return tr;
	}

	public TiledTextureRegion getTiledTextureRegion(DefineAnimatedSpriteBase das) {
		// Cached by name: a second request with the same name returns the first region, even if
		// its code or tiles differ.
		TiledTextureRegion ttr = tiledTextures.get(das.name);
		if (ttr == null) {
			BitmapTextureAtlas atlas = new BitmapTextureAtlas(ma.getTextureManager(), 2048, 2048, TextureOptions.BILINEAR);
			// The image is split into tiles.x columns by tiles.y rows of equal frames; 4 by 2 on a
			// 512x256 image gives eight 128x128 frames.
			ttr = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, ma, das.code + ".png", 0, 0, das.tiles.x, das.tiles.y);
			atlas.load();
			atlases.add(atlas);
			tiledTextures.put(das.name, ttr);
		}
		return ttr;
	}

	public TiledTextureRegion getTiledTextureRegion(String name) {
		// Returns null for a name that has not been loaded.
		return tiledTextures.get(name);
	}

	/**
	 * Detaches the scene's entities and the HUD's, stops its handlers and frees its textures.
	 */
	public void EndSceneRelease() {
		// Subclass cleanup runs first, while its entities are still attached.
		plusEndSceneRelease();
		clearUpdateHandlers();
		clearEntityModifiers();
		detachChildren();
		myhud.detachChildren();
		// Atlases are unloaded only after every entity using them is detached; clearing the list
		// keeps a second call from unloading them again.
		for (BitmapTextureAtlas atlas : atlases) {
			atlas.unload();
		}
		atlases.clear();
	}

	/**
	 * Detaches the entities collected in delent.
	 */
	public void batchDetLoop() {
		for (IEntity e : delent) {
			e.detachSelf();
		}
		// Emptying the list keeps the next batch from detaching these entities again.
		delent.clear();
	}

	/**
	 * Darkens the whole screen over t seconds, then calls the listener.
	 */
	public void setFadeOut(float t, IEntityModifier.IEntityModifierListener listener) {
		Rectangle rect = getRectangle(ma.CAMERA_WIDTH, ma.CAMERA_HEIGHT);
		rect.setColor(0, 0, 0, 0);
		// ZIndex 10000 with sortChildren puts the fade above the other HUD children; the rectangle
		// stays attached after the fade.
		rect.setZIndex(10000);
		myhud.attachChild(rect);
		myhud.sortChildren();
		// Alpha runs from 0 to 1 over t seconds (t=0.5 reaches full black in half a second), and
		// the listener fires at the end.
		rect.registerEntityModifier(new AlphaModifier(t, 0, 1, listener));
	}

	/**
	 * A listener that hides the entity when its modifier ends.
	 */
	public IEntityModifier.IEntityModifierListener getIML_vis_false() {
		return new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Only the visibility changes; the entity stays attached.
				pItem.setVisible(false);
			}
		};
	}

	public Sprite getSprite(String name) {
		// Looks up the name given in arTR, not the asset code.
		return getSprite(textures.get(name));
	}

	public Sprite getSprite(ITextureRegion tr) {
		return new Sprite(0, 0, tr, ma.getVertexBufferObjectManager());
	}

	public AnimatedSprite getAnimatedSprite(String name) {
		return new AnimatedSprite(0, 0, tiledTextures.get(name), ma.getVertexBufferObjectManager());
	}

	public BTsprite getBTsprite(String name) {
		return new BTsprite(0, 0, textures.get(name), this);
	}

	public BTAnimatedSprite getBTAnimatedSprite(String name) {
		return new BTAnimatedSprite(0, 0, tiledTextures.get(name), this);
	}

	/**
	 * A button with its text centred; scaling shrinks a text wider than the button.
	 */
	public BTTextSprite getBTTextSprite_C(ITextureRegion tr, Font font, boolean scaling) {
		return new BTTextSprite(0, 0, tr, this, 1, font, 0, scaling);
	}

	public BTTextSprite getBTTextSprite_C(String name, Font font, boolean scaling) {
		return getBTTextSprite_C(textures.get(name), font, scaling);
	}

	public Text getTEXT_L(Font font, int length) {
		// length fixes how many characters this Text can hold in later setText calls.
		return new Text(0, 0, font, "", length, new TextOptions(HorizontalAlign.LEFT), ma.getVertexBufferObjectManager());
	}

	public Text getTEXT_C(Font font, int length) {
		return new Text(0, 0, font, "", length, new TextOptions(HorizontalAlign.CENTER), ma.getVertexBufferObjectManager());
	}

	public Text getTEXT_R(Font font, int length) {
		return new Text(0, 0, font, "", length, new TextOptions(HorizontalAlign.RIGHT), ma.getVertexBufferObjectManager());
	}

	public Rectangle getRectangle(int w, int h) {
		return new Rectangle(0, 0, w, h, ma.getVertexBufferObjectManager());
	}

	public void print(Object o) {
		Print.print(o);
	}

	public void callURL(String url) {
		// Hands the URL to any app that handles ACTION_VIEW; if none can, startActivity throws
		// ActivityNotFoundException.
		ma.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
