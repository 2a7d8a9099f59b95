/*
 * Pre-battle briefing screen. The constructor reads stage, type and build from the params map,
 * picks the boss hero from the role cache, derives its race icons and portrait, queues images and
 * builds two touch buttons. That order matters: initRaceIcons needs the boss, and createButtons
 * sizes its array from the labels set in loadImages. Each paint draws the title panel, the
 * briefing labels and the buttons. Button 0 moves the canvas to state 17 with the same params map,
 * while button 1 and key code 4 both go to state 13. dispose takes the buttons off the canvas and
 * frees the title panel.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.RectF;

import iptv.main.MainCanvas;

import java.util.HashMap;

import app.draw.Graphics;

public class BattleStageScreen {
	private iptv.geom.Button[] buttons;
	private String[] buttonLabels;
	public MainCanvas canvas;
	private iptv.ui.TextPanel titlePanel;
	private String raceIcon;
	private String counterRaceIcon;
	private String portraitPath;
	/**
	 * Only x and width vary per button. y (638) and height (80) are fixed in createButtons, and
	 * drawButtons centres each label at x + width / 2, e.g. 594 + 214 / 2 = 701.
	 */
	private int[][] buttonLayout;
	private iptv.core.Hero boss;
	private int stage;
	private String[] battleTypeNames;
	private int towerBossIndex;
	/**
	 * Any value above 11 takes the tower path everywhere: boss from wujinbossindex, location from
	 * the tower level, and the stage layout of build 11.
	 */
	private int build;
	private String[] objectives;
	private NinePatch focusedPatch;
	private NinePatch normalPatch;
	/**
	 * Filled by createButtons from the stage layout and only drawn afterwards.
	 */
	private int enemyCount;
	/**
	 * Indexes battleTypeNames and objectives, each three entries long, so usable values are 0 to
	 * 2.
	 */
	private int battleType;
	/**
	 * Kept so button 0 can pass the same map on to state 17.
	 */
	HashMap params;

	public BattleStageScreen(MainCanvas mainCanvas, HashMap hashMap) {
		this.enemyCount = 0;
		this.battleTypeNames = new String[]{"\u906d\u9047\u6218", "\u6b66\u5c06\u6218", "\u653b\u57ce\u6218"};
		this.objectives = new String[]{"\u51fb\u8d25\u654c\u65b9\u6240\u6709\u58eb\u5175", "\u51fb\u8d25\u654c\u65b9\u6b66\u5c06", "\u653b\u7834\u654c\u65b9\u57ce\u6c60\u5e76\u51fb\u8d25\u654c\u65b9\u6b66\u5c06"};
		// each entry: button x, button width
		this.buttonLayout = new int[][]{new int[]{594, 214}, new int[]{922, 214}};
		this.canvas = mainCanvas;
		this.params = hashMap;
		// All three values arrive as strings. A missing key or non-numeric text makes
		// Integer.parseInt throw, and the screen is not built.
		this.stage = Integer.parseInt((String) this.params.get("stage"));
		this.battleType = Integer.parseInt((String) this.params.get("type"));
		this.build = Integer.parseInt((String) this.params.get("build"));
		// Roles are loaded only long enough to look up the boss and are cleared right after.
		iptv.core.GameDataCache.loadRoles();
		// builds above 11 are tower floors with their own boss index
		if (this.build > 11) {
			// wujinbossindex is 1-based, hence the -1. For example, index 3 picks roleList element
			// 2.
			this.towerBossIndex = Integer.parseInt((String) this.params.get("wujinbossindex"));
			this.boss = (iptv.core.Hero) iptv.core.GameDataCache.roleList.elementAt(this.towerBossIndex - 1);
		} else {
			// Otherwise the boss comes from stageBossIds[build][stage], also 1-based into the
			// role list.
			this.boss = (iptv.core.Hero) iptv.core.GameDataCache.roleList.elementAt(iptv.core.GameTables.stageBossIds[Integer.parseInt((String) this.params.get("build"))][this.stage] - 1);
		}
		// Must follow the boss lookup. The Hero reference already taken stays held by this screen.
		iptv.core.GameDataCache.clearRoles();
		initRaceIcons();
		loadImages();
		createButtons();
	}

	/**
	 * Type 0 draws location, type, enemy count, objective and one race icon. Every other type also
	 * draws the boss name and portrait and a second icon, and moves the objective row from y 308
	 * up to 224. Both branches show the location from getTowerLevel() + 1 when build exceeds 11.
	 * Otherwise they use mountainNames[build] followed by stage + 1, so stage 0 shows as 1.
	 */
	private void drawLabels(Graphics graphics) {
		switch (this.battleType) {
			case 0:
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_59.png", 108, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_60.png", 474, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_81.png", 768, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_61.png", 108, 310, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_63.png", 108, 478, 20);
				if (this.build > 11) {
					iptv.graphics.GraphicsUtils.drawColoredText(graphics, "\u901a\u5929\u5854\u7b2c" + (iptv.core.GameProgress.getTowerLevel() + 1) + "\u5c42", 229, 140, -1, 20);
				} else {
					iptv.graphics.GraphicsUtils.drawColoredText(graphics, new StringBuilder(String.valueOf(iptv.core.GameTables.mountainNames[this.build])).append("\u2014").append(this.stage + 1).toString(), 229, 140, -1, 20);
				}
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, this.battleTypeNames[this.battleType], 590, 140, -1, 20);
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, String.valueOf(this.enemyCount), 1085, 140, -1, 20);
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, this.objectives[this.battleType], 302, 308, -1, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, this.raceIcon, 464, 498, 96);
				return;
			default:
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_59.png", 108, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_60.png", 474, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_81.png", 768, 142, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_61.png", 108, 226, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_62.png", 108, 310, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, "font/zi_63.png", 654, 310, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, this.portraitPath, 324, 690, 66);
				if (this.build > 11) {
					iptv.graphics.GraphicsUtils.drawColoredText(graphics, "\u901a\u5929\u5854\u7b2c" + (iptv.core.GameProgress.getTowerLevel() + 1) + "\u5c42", 229, 140, -1, 20);
				} else {
					iptv.graphics.GraphicsUtils.drawColoredText(graphics, new StringBuilder(String.valueOf(iptv.core.GameTables.mountainNames[this.build])).append("\u2014").append(this.stage + 1).toString(), 229, 140, -1, 20);
				}
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, this.battleTypeNames[this.battleType], 590, 140, -1, 20);
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, String.valueOf(this.enemyCount), 1085, 140, -1, 20);
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, this.objectives[this.battleType], 302, 224, -1, 20);
				iptv.graphics.GraphicsUtils.drawColoredText(graphics, this.boss.getName(), 305, 310, -1, 20);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, this.raceIcon, 1010, 330, 96);
				iptv.graphics.GraphicsUtils.drawLabel(graphics, this.counterRaceIcon, 532, 501, 96);
				return;
		}
	}

	/**
	 * The hovered button gets the focused nine-patch stretched over its rectangle and the others
	 * get the normal one. Labels sit at y 678, inside the 638 to 718 band of the button.
	 */
	private void drawButtons(Graphics graphics) {
for (int i = 0; i < this.buttonLabels.length; i++) {
	if (this.buttons[i].isHovered()) {
		this.focusedPatch.draw(graphics.getCanvas(), new RectF((float) this.buttons[i].x, (float) this.buttons[i].y, (float) (this.buttons[i].x + this.buttons[i].width), (float) (this.buttons[i].y + this.buttons[i].height)));
	} else {
		this.normalPatch.draw(graphics.getCanvas(), new RectF((float) this.buttons[i].x, (float) this.buttons[i].y, (float) (this.buttons[i].x + this.buttons[i].width), (float) (this.buttons[i].y + this.buttons[i].height)));
	}
	iptv.graphics.GraphicsUtils.drawLabel(graphics, this.buttonLabels[i], this.buttonLayout[i][0] + (this.buttonLayout[i][1] / 2), 678, 96);
}
	}

	/**
	 * Each race's counter icon is another race's own icon: race 1 counters with race 2's icon,
	 * race 2 with race 3's, race 3 with race 1's. The portrait path embeds the boss id, e.g. id 9
	 * gives iconic/pj9.png.
	 */
	private void initRaceIcons() {
		switch (this.boss.getRace()) {
			case 1:
				this.counterRaceIcon = "gui/ui_23.png";
				this.raceIcon = "gui/ui_22.png";
				break;
			case 2:
				this.counterRaceIcon = "gui/ui_21.png";
				this.raceIcon = "gui/ui_23.png";
				break;
			case 3:
				this.counterRaceIcon = "gui/ui_22.png";
				this.raceIcon = "gui/ui_21.png";
				break;
		}
		this.portraitPath = "iconic/pj" + this.boss.getId() + ".png";
	}

	/**
	 * Sets the two button label paths; their textures are queued later in createButtons, the fixed
	 * text labels here.
	 */
	public void loadImages() {
		this.buttonLabels = new String[2];
		this.buttonLabels[0] = "font/zi_1.png";
		this.buttonLabels[1] = "font/zi_0.png";
		this.focusedPatch = iptv.graphics.GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.normalPatch = iptv.graphics.GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_59.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_60.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_81.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_61.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_62.png");
		iptv.graphics.ResourceCache.enqueue("font/zi_63.png");
		iptv.graphics.ResourceCache.enqueue("iconic/pj9.png");
		this.titlePanel = new iptv.ui.TextPanel("title/biaoti_2.png");
	}

	/**
	 * Key code 4 returns to state 13; every other code is ignored.
	 */
	public void handleKey(int i) {
		switch (i) {
			case 4:
				returnToMenu();
			default:
		}
	}

	/**
	 * The order sets the layering: title panel underneath, text over it, buttons on top.
	 */
	public void paint(Graphics graphics) {
		this.titlePanel.draw(graphics);
		drawLabels(graphics);
		drawButtons(graphics);
	}

	/**
	 * Releases the title panel and takes the touch buttons off the canvas.
	 */
	public void dispose() {
		this.canvas.removeTouchClips(this.buttons);
		this.titlePanel.release();
		this.titlePanel = null;
	}

	public void update() {
	}

	/**
	 * Queues state 13 with null params rather than this screen's map.
	 */
	public void returnToMenu() {
		this.canvas.setPendingStateAsync((byte) 13, null);
	}

	/**
	 * Builds above 11 load build 11's layout for the current stage, so the enemy count for tower
	 * floors comes from that table.
	 */
	public void createButtons() {
		byte[][] loadStageLayout;
		if (this.build > 11) {
			loadStageLayout = iptv.core.XmlTableLoader.loadStageLayout(11, this.stage);
		} else {
			loadStageLayout = iptv.core.XmlTableLoader.loadStageLayout(this.build, this.stage);
		}
		// count the occupied cells of the stage layout
		for (int i = 0; i < loadStageLayout.length; i++) {
			for (int j = 0; j < loadStageLayout[i].length; j++) {
				if (loadStageLayout[i][j] > 0) {
					this.enemyCount++;
				}
			}
		}
		this.buttons = new iptv.geom.Button[this.buttonLabels.length];
		// Each listener gets its button index so its release can choose between starting and
		// leaving.
		for (byte b = 0; b < this.buttons.length; b = (byte) (b + 1)) {
			iptv.graphics.ResourceCache.enqueue(this.buttonLabels[b]);
			this.buttons[b] = new iptv.geom.Button(this.buttonLayout[b][0], 638, this.buttonLayout[b][1], 80, new StageButtonListener(this, b));
		}
		// Stays registered until dispose removes the same array.
		this.canvas.addTouchClips(this.buttons);
	}
}
