/*
 * Lists the items won in a battle and waits for confirmation. drawItems reads the item ids in
 * game.unitChoices and lays out each item's image with a count in a two-column grid. load creates
 * the banner, number font and confirm button and registers the button with the canvas. Confirming,
 * or any onTick call, requests state 15.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.ui.NumberPainter;
import iptv.ui.TextPanel;

public class LootScreen {
	private TextPanel titleBanner;
	private NumberPainter countFont;

	private NinePatch patchSmall;
	private Button okButton;
	private Area buttonRect;
	private String fontPath = "font/zi_76.png";
	/**
	 * Indexed by the item ids in game.unitChoices, so each id must be between 0 and 5.
	 */
	private String[] itemImagePaths = { "gui/ui_13.png", "gui/ui_14.png",
			"gui/ui_15.png", "gui/ui_16.png", "gui/ui_17.png", "gui/ui_18.png" };
	/**
	 * Item i is drawn at column i % 2 and row i / 2 from 580,240. For example, i = 2 is at 580,
	 * 390.
	 */
	int textX=580;
	int textY=240;
	int spacingX=200;
	int spacingY=150;
	int columns=2;
	private BattleStage game;
	
	public LootScreen(BattleStage bs){
		this.game = bs;
		load();
	}
	

	private void drawItems(Graphics g) {
		GraphicsUtils.drawStyledText(g, "此次战斗获得了:", textX, textY, 24, 36, -1);
		for (int i = 0; i < game.unitChoices.size(); i++) {
			GraphicsUtils.drawCachedImage(g, itemImagePaths[game.unitChoices.elementAt(i)], textX + spacingX * (i % columns), textY + spacingY * (i / columns));
			GraphicsUtils.drawCachedImage(g, "font/zi_56.png", textX + 142 + spacingX * (i % columns), textY + 64 + spacingY * (i / columns));
			// The count shown is always 1, one for each entry in unitChoices.
			countFont.drawNumber(g, textX +170+ spacingX * (i % columns), textY + 50 + spacingY * (i / columns), 1);
		}
	}

	private void drawOkButton(Graphics g) {
		GraphicsUtils.drawNinePatchRect(g, this.patchSmall, this.buttonRect.x, this.buttonRect.y, this.buttonRect.width, this.buttonRect.height);
		GraphicsUtils.drawLabel(g, this.fontPath, this.buttonRect.centerX(), this.buttonRect.centerY(),96);
	}
	
	protected void onBack() {
		game.setPendingState((byte) 15);
	}
	
	public void onTick(int tick) {
		onBack();
	}

	public void draw(Graphics g) {
		titleBanner.draw(g);
		drawItems(g);
		drawOkButton(g);
	}
	
	public void load() {
		this.titleBanner = new TextPanel("title/biaoti_21.png");
		this.titleBanner.setBounds(1040, 582);
		this.countFont = NumberPainter.createDefault();
		this.buttonRect = new Area(740 ,520 ,200 , 80);
		this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		this.okButton = new Button(Area.createDefault(), new LootButtonListener(this));

		game.canvas.addTouchClip(this.okButton);
	}

	public void unload() {
		if (this.titleBanner != null) {
			this.titleBanner.release();
			this.titleBanner = null;
		}
		if (countFont != null) {
			this.countFont.release();
			this.countFont = null;
		}
		// The touch clip is removed before game is cleared, because game.canvas is still needed.
		game.canvas.removeTouchClip(this.okButton);
		this.patchSmall = null;
		this.fontPath = null;
		this.okButton = null;
		this.buttonRect = null;
		this.game = null;
	}
	
	public void update() {
	}

}
