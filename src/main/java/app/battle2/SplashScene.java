package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.geom.Oscillator;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;

import java.util.HashMap;

/**
 * Title screen (state -4), reached from the logo. "开始游戏" leads to the story intro (state 20)
 * on a save whose tutorial has not started (slot 0 is 0), and to the city (state 7) otherwise;
 * "退出游戏" and the back key leave the game. It comes in from the white the logo faded to.
 */
public class SplashScene {
	private MainCanvas canvas;
	private Button[] buttons;
	private final String[] labels = {"开始游戏", "退出游戏"};
	private NinePatch pressedPatch;
	private NinePatch normalPatch;
	private Oscillator fadeTimer;
	private Paint fadePaint;
	/** Set once a choice is made, so a second tap can't queue another state. */
	private boolean chosen;

	public SplashScene(MainCanvas canvas, HashMap params) {
		this.canvas = canvas;
		ResourceCache.enqueue("gui/fengmianbeijingtu.png");
		ResourceCache.enqueue("gui/logos.png");
		this.pressedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		// The white fade takes one logo phase (LogoScreen's Oscillator of speed 2)
		this.fadeTimer = new Oscillator((byte)2);
		this.fadePaint = new Paint();
		this.fadePaint.setColor(0xFFFFFFFF);
		this.fadePaint.setStyle(Paint.Style.FILL);
		this.buttons = new Button[this.labels.length];
		for(int i = 0; i < this.buttons.length; i++) {
			// The 300-wide buttons are centred horizontally, at y 470 and 580.
			this.buttons[i] = new Button(GameConfig.screenWidth / 2 - 150, 470 + i * 110, 300, 90, new Action(i));
		}
		canvas.addTouchClips(this.buttons);
	}

	public void update() {
		// The fade timer stops once it reaches 100, so the overlay stays fully transparent from
		// then on.
		if(this.fadeTimer.getValue() < 100) {
			this.fadeTimer.advance();
		}
	}

	public void render(Graphics g) {
		GraphicsUtils.fillBackground(g, 0xFF203060);
		GraphicsUtils.drawCachedImage(g, "gui/fengmianbeijingtu.png", 0, 0);
		// The logo is drawn only once ResourceCache.load returns it.
		if(ResourceCache.load("gui/logos.png") != null) {
			GraphicsUtils.drawLabel(g, "gui/logos.png", GameConfig.screenWidth / 2, 220, 96);
		}
		GraphicsUtils.drawButtons(g, this.buttons, this.labels, this.pressedPatch, this.normalPatch);
		// For example, a timer value of 50 gives 255 - 50*255/100 = 255 - 127 = 128. A value of
		// 100 gives 0, and then nothing is drawn.
		int alpha = 255 - this.fadeTimer.getValue() * 255 / 100;
		if(alpha > 0) {
			this.fadePaint.setAlpha(alpha);
			g.getCanvas().drawRect(0.0F, 0.0F, (float)GameConfig.screenWidth, (float)GameConfig.screenHeight, this.fadePaint);
		}
	}

	/** Keys: 23 (centre) starts, 4 (back) leaves the game. */
	public void onFinish(int keyCode) {
		switch(keyCode) {
		case 23:
			this.start();
			break;
		case 4:
			this.exit();
			break;
		}
	}

	public void clearEffects() {
		// This undoes the constructor: it removes the buttons and releases both enqueued images.
		// It must run before the screen is dropped.
		this.canvas.removeTouchClips(this.buttons);
		ResourceCache.release("gui/fengmianbeijingtu.png");
		ResourceCache.release("gui/logos.png");
	}

	/** A fresh save (tutorial flag slot 0 unset) sees the story first; the intro then opens the city. */
	void start() {
		if(this.chosen) {
			return;
		}
		this.chosen = true;
		if(GameProgress.getTutorialFlag(0) == 0) {
			this.canvas.setPendingStateAsync((byte)20, new HashMap());
		}
		else {
			this.canvas.setPendingStateWithTransition((byte)7, new HashMap());
		}
	}

	/**
	 * Unlike start, exit has no chosen guard.
	 */
	void exit() {
		MainMIDlet.getInstance().exitGame(true);
	}

	private class Action implements TouchHandler {
		private final int index;

		Action(int index) {
			this.index = index;
		}

		@Override
		public boolean onPress(int x, int y) {
			return true;
		}

		@Override
		public boolean onRelease(int x, int y) {
			if(this.index == 0) {
				start();
			}
			else {
				exit();
			}
			return true;
		}

		@Override
		public boolean onDrag(int x, int y) {
			return true;
		}
	}
}
