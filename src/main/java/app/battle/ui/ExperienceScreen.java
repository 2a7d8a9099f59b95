/*
 * Shows experience gained after a battle: the hero first, then one entry for each unlocked soldier
 * type, arranged in a two-column grid. load decides how many entries to show from GameProgress,
 * creates one sprite for each entry, and registers the confirm button. draw reads per-unit counts
 * and levels from BattleStage to print gains and level-up notices. Confirming, or any onTick call,
 * requests state 11 through onBack.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.ui.NumberPainter;
import iptv.ui.TextPanel;

/**
 * 经验页面
 */
public class ExperienceScreen {
	private TextPanel titleBanner;
	private NumberPainter numberFont;

	private NinePatch patchSmall;
	private Button okButton;
	private Area buttonRect;
	private String fontPath = "font/zi_76.png";
	/**
	 * Grid layout: entry i sits in column i % columns and row i / columns. For example, i = 3 is
	 * placed at x = 200 + 540 = 740 and y = 300 + 140 = 440.
	 */
	int startX = 200;
	int startY=300;
	int spacingX=540;
	int spacingY=140;
	int columns=2;
	private SpriteActor[] roleSprites;
	private BattleStage game;
	
	public ExperienceScreen(BattleStage bs){
		this.game = bs;
		load();
	}
	
	private String roleName(int index){
		String name;
		switch(index){
		case 0:
			name = "步兵";
			break;
		case 1:
			name = "骑兵";
			break;
		case 2:
			name = "弓兵";
			break;
		case 3:
			name = "术士";
			break;
		case 4:
			name = "巨猿";	
			break;
		default:
			name = "";
			break;
		}
		return name;
	}
	
	private void drawExperience(Graphics g) {
		for (int i = 0; i < roleSprites.length; i++) {
			roleSprites[i].paintAt(g, startX + spacingX * (i % columns), startY + spacingY * (i / columns));
			// The experience number for entry i comes from game.unitCounts[i], drawn to the right
			// of the sprite and above it.
			numberFont.drawNumber(g, startX + 250 + spacingX * (i % columns), startY -92 + spacingY * (i / columns), game.unitCounts[i]);
			GraphicsUtils.drawStyledText(g, "获得经验", startX + 90 + spacingX * (i % columns), (startY -100) + spacingY * (i / columns), 20, 40, -1);
		    if(i == 0){//有主公
		    	// A level-up message appears for the hero when the level recorded in unitLevels[0]
		    	// is below the hero's current level.
		    	if(game.unitLevels[0] < game.battleField.hero.profile.getLevel())//主公当前阶级大于原阶级
		    		GraphicsUtils.drawStyledText(g, game.battleField.hero.profile.getName() + "升级了!", startX + 90 + spacingX * (i % columns), (startY -50) + spacingY * (i / columns), 20, 24, -1);
		    }else{
		    	// Soldier entry i maps to soldier type i - 1, because entry 0 is the hero.
		    	if(game.unitLevels[i] < GameProgress.getSoldierLevel(i-1))
					GraphicsUtils.drawStyledText(g, roleName(i-1) + "升级了!", startX + 90 + spacingX * (i % columns), (startY -50) + spacingY * (i / columns), 20, 40, -1);
		    }
		}
		// The coin amount printed here is game.tickCounter.
		GraphicsUtils.drawStyledText(g, "本次战斗获得"+game.tickCounter+"铜钱。", 200, 590, 20, 40, -1);
	}

	private void drawOkButton(Graphics g) {
		GraphicsUtils.drawNinePatchRect(g, this.patchSmall, this.buttonRect.x, this.buttonRect.y, this.buttonRect.width, this.buttonRect.height);
		// The label image is centred on buttonRect, the same rectangle that was filled with the
		// nine-patch above.
		GraphicsUtils.drawLabel(g, this.fontPath, this.buttonRect.centerX(), this.buttonRect.centerY(),96);
	}
	
	protected void onBack() {
		game.setPendingState((byte) 11);
	}
	
	/**
	 * The key handler (BattleStage.forwardKeyToExperienceScreen passes the key code): any key requests state 11.
	 */
	public void onTick(int tick) {
		onBack();
	}

	public void draw(Graphics g) {
		titleBanner.draw(g);
		drawExperience(g);
		drawOkButton(g);
	}
	
	public void load() {
		this.titleBanner = new TextPanel("title/biaoti_20.png");
		this.numberFont = NumberPainter.create((byte) 7);
		this.buttonRect = new Area(940 ,620 ,200 , 80);
		this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		this.okButton = new Button(Area.createDefault(), new ExperienceButtonListener(this));
		// Starts at 1 for the hero, then adds one for each leading soldier type whose level is
		// above 0, stopping at the first locked type. For example, levels 3, 2, 0, 5 give a count
		// of 3.
		int roleCount = 1;
		for(int i = 0; i < GameProgress.getSoldierTypeCount();++i){
			int j = GameProgress.getSoldierLevel(i);
			if(j > 0)
				roleCount++;
			else
				break;
		}
		roleSprites = new SpriteActor[roleCount];
		for (int i = 0; i < roleSprites.length; i++) {
			if (i == 0){
				// Entry 0 uses the hero's own role file, chosen by profile id. Entry i uses the
				// soldier role file numbered i.
				roleSprites[i] = new SpriteActor("role/player_" + game.battleField.hero.profile.getId() + ".role", 1);
			}
			else{
				roleSprites[i] = new SpriteActor("role/enemy_1_" + i + ".role", 1);
			}
		}
		game.canvas.addTouchClip(this.okButton);
	}

	public void unload() {
		if (this.titleBanner != null) {
			this.titleBanner.release();
			this.titleBanner = null;
		}
		if (numberFont != null) {
			this.numberFont.release();
			this.numberFont = null;
		}
		// The touch clip is removed while game is still set, since game.canvas is needed.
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
