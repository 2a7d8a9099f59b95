/*
 * Drives the hero selection screen: a left panel with the chosen hero's stats, a five-column
 * portrait grid, and two bottom tabs to start a battle or leave. Listeners and the billing
 * callback only call setPendingState; update then applies it through setState, which swaps the
 * touch areas of the old and new mode. A hero that is still healing opens a heal offer instead of
 * fighting; buying cures it and enters battle, and a failed purchase shows a popup. paint draws
 * the shared panels and then the current mode's overlay.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.RectF;

import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.ProgressBar;
import iptv.ui.TextPanel;
import mm.activation.AnalyticsHelper;

import java.util.HashMap;

public class HeroSelectScreen {
	public MainCanvas canvas;
	private NumberPainter titleText, attackStat, defenseStat, speedStat,
			hitStat, critStat;
	private Bitmap heroPortrait;
	private Button[] heroButtons, labelButtons;
	private SpriteActor heroIcon, selectFrame, peachSprite, coinSprite;
	private NinePatch selectedPatch, normalPatch;
	/**
	 * Index into GameProgress.units of the hero shown in the detail panel and framed in the grid;
	 * written by selectHero.
	 */
	byte selectedHero;
	private TextPanel titleBar;
	private NinePatchPanel frame, heroFrames[];
	/**
	 * Mode codes held in state and pendingState; a value matching none of them, such as the
	 * initial Byte.MIN_VALUE, registers no touch areas and draws no overlay.
	 */
	static final byte SELECT_HERO = 0, BUY_OPTIONS = 1, BUYING_HP = 4,
			NO_ENOUGH_GOLD = 5;

	/**
	 * Ends the selected hero's healing: every check here treats a hero as healing only while its
	 * start time is later than now, so 0 clears it at once.
	 */
	final void cureSelectedHero() {
		GameProgress.units[selectedHero].setStartTime(0L);
	}

	private SpriteActor[] heroSprites;
	private ProgressBar hpBar;
	/**
	 * Shared popup for the heal offer and the failure message; the three dialog buttons take their
	 * rectangles from it.
	 */
	PopupDialog dialog;
	/**
	 * Current mode; it starts at Byte.MIN_VALUE so the first setState has no old touch areas to
	 * remove.
	 */
	byte state = Byte.MIN_VALUE;
	private Button startButton, backButton, cancelButton;
	/**
	 * True only while setState is swapping touch areas; StageListener ignores releases during that
	 * time.
	 */
	boolean switching = false;
	// x position and width of the two bottom buttons
	private int buttonPositions[][] = { { 594, 214 }, { 922, 214 } };
	private byte selectedTab;
	private String[] tabLabels;
	/**
	 * Map received from the canvas and handed back on every screen change; the chosen hero is
	 * stored under heroIndex as a decimal string.
	 */
	HashMap saveData;

	void showMessage(String message) {
		dialog.show(message, (byte) 1, state);
	}

	/**
	 * The pending state is SELECT_HERO, but no touch area exists until the first update call turns
	 * it into the real state.
	 */
	public HeroSelectScreen(MainCanvas canvas, HashMap saveInfo) {
		this.canvas = canvas;
		this.saveData = saveInfo;
		loadResources();
		onEnter();
		setPendingState(SELECT_HERO);
	}

	/**
	 * Maps a unit id from 1 to 27 to its fixed display name; any other id yields the empty string.
	 */
	private String getHeroName(int id) {
		String name;
		switch (id) {
		case 1:
			name = "\u4e09\u6839\u6beb\u6bdb";
			break;
		case 2:
			name = "\u4e5d\u9f7f\u9489\u8019";
			break;
		case 3:
			name = "\u5927\u6d6a\u6dd8\u6c99";
			break;
		case 4:
			name = "\u4e7e\u5764\u5708";
			break;
		case 5:
			name = "\u54ee\u5929\u72ac";
			break;
		case 6:
			name = "\u77f3\u7834\u5929\u60ca";
			break;
		case 7:
			name = "\u5e7d\u51a5\u9b3c\u722a";
			break;
		case 8:
			name = "\u864e\u5578\u5c71\u6797";
			break;
		case 9:
			name = "\u591c\u53c9\u63a2\u6d77";
			break;
		case 10:
			name = "\u884c\u4e91\u5e03\u96e8";
			break;
		case 11:
			name = "\u8150\u5c38\u6bd2";
			break;
		case 12:
			name = "\u9ec4\u6cc9\u4e4b\u606f";
			break;
		case 13:
			name = "\u516d\u9053\u8f6e\u56de";
			break;
		case 14:
			name = "\u79fb\u5c71\u9547\u6d77";
			break;
		case 15:
			name = "\u73b2\u73d1\u5854";
			break;
		case 16:
			name = "\u5929\u7f57\u5730\u7f51";
			break;
		case 17:
			name = "\u91d1\u5149\u9ec4\u96fe\u9635";
			break;
		case 18:
			name = "\u7f8a\u8102\u7389\u51c0\u74f6";
			break;
		case 19:
			name = "\u7d2b\u91d1\u7ea2\u846b\u82a6";
			break;
		case 20:
			name = "\u4e09\u6627\u771f\u706b";
			break;
		case 21:
			name = "\u82ad\u8549\u6247";
			break;
		case 22:
			name = "\u6cd5\u5929\u8c61\u5730";
			break;
		case 23:
			name = "\u541e\u5929\u566c\u5730";
			break;
		case 24:
			name = "\u5730\u52a8\u5c71\u6447";
			break;
		case 25:
			name = "\u98ce\u5377\u6b8b\u4e91";
			break;
		case 26:
			name = "\u6a2a\u626b\u5929\u4e0b";
			break;
		case 27:
			name = "\u5929\u5730\u540c\u5bff";
			break;
		default:
			name = "";
		}
		return name;
	}

	/**
	 * Top bar: the count of item 3 beside the peach sprite and the coin total beside the coin
	 * sprite, both drawn in the title digit style.
	 */
	private void drawHeader(Graphics gc) {
		peachSprite.paintAt(gc, 116, 68);
		GraphicsUtils.drawLabel(gc, "font/zi_56.png", 196, 65,
				96);
		titleText.drawDigits(gc, 220, 65, GameProgress.getItemCount(3), 36);
		coinSprite.paintAt(gc, 860, 58);
		titleText.drawDigits(gc, 910, 60, GameProgress.getCoins(), 36);
	}

	/**
	 * Replaces the detail icon and race badge, releasing the old icon first. getRace is expected
	 * in 1..3 to pick one of three badges; race 2 loads gui/ui_21.png, scaled to 100 by 90.
	 */
	void selectHero(byte index) {
		String raceIcons[] = { "gui/ui_23.png", "gui/ui_21.png",
				"gui/ui_22.png" };
		this.selectedHero = index;
		if (heroIcon != null) {
			heroIcon.release();
			heroIcon = null;
		}
		heroIcon = new SpriteActor("iconic/pj"
				+ GameProgress.units[index].getId() + ".role", 11);
		heroPortrait = GraphicsUtils.scaleBitmap(GraphicsUtils
				.loadBitmap(raceIcons[GameProgress.units[index]
						.getRace() - 1]), 100, 90);
	}

	/**
	 * Grid cell math shared with drawHeroList: five heroes per row, 133 pixels apart from (630,
	 * 170); hero 7 lands at column 2, row 1, i.e. (896, 303).
	 */
	private void drawSelectFrame(Graphics gc) {
		selectFrame.paintAt(gc, ((selectedHero) % 5) * 133 + 630,
				((selectedHero) / 5) * 133 + 170);
	}

	private void drawHeroDetail(Graphics gc) {
		frame.draw(gc);
		// A failure while painting the icon is swallowed so the rest of the panel still draws.
		try {
			heroIcon.paintAt(gc, 190, 368);
		} catch (Exception e) {
		}
		GraphicsUtils.drawBitmap(gc, heroPortrait, 0, 100);
		GraphicsUtils.drawColoredText(gc,
				GameProgress.units[selectedHero].getName(), 424, 130,
				GameProgress.units[selectedHero].getTitleColor(), 96);
		// Fills getStar()+1 of the five stars; star 2 shows three filled and two empty.
		for (int star = 0; star < 5; star++) {
			GraphicsUtils.drawLabel(gc, ((star) < GameProgress.units[selectedHero]
					.getStar() + 1 ? "gui/ui_50.png"
					: "gui/ui_51.png"), 298 + star * 50, 184, 20);
		}
		titleText.drawDigits(gc, 433, 269,
				GameProgress.units[selectedHero].getLevel(), 40);
		GraphicsUtils.drawColoredText(gc,
				(GameProgress.units[selectedHero].getExp()) + "/"
						+ (GameProgress.units[selectedHero].getExpNeeded()),
				416, 300, 0xFFFFFFFF, 96);
		GraphicsUtils.drawLabel(gc, "font/zi_5.png", 433, 269, 36);
		// Ten stat captions, zi_17 to zi_26, in two columns of five, 174 pixels apart and 40
		// pixels per row; label 7 is zi_24 at (272, 470).
		for (int label = 0; label < 10; label++) {
			GraphicsUtils.drawCachedImage(gc, "font/zi_" + (label + 17) + ".png",
					174 * (label / 5) + 98, 390 + (label % 5) * 40);
		}
		attackStat.drawDigits(gc, 176, 392, GameProgress.units[selectedHero]
				.getBoneWithTreasure(), 20);
		attackStat.drawDigits(gc, 352, 392, GameProgress.units[selectedHero]
				.getMaxDamage(), 20);
		defenseStat.drawDigits(gc, 176, 432, GameProgress.units[selectedHero]
				.getStrengthWithTreasure(), 20);
		defenseStat.drawDigits(gc, 352, 432, GameProgress.units[selectedHero]
				.getMinDamage(), 20);
		speedStat.drawDigits(gc, 176, 472, GameProgress.units[selectedHero]
				.getCultivationWithTreasure(), 20);
		speedStat.drawDigits(gc, 352, 472, GameProgress.units[selectedHero]
				.getCritRate(), 20);
		hitStat.drawDigits(gc, 176, 512, GameProgress.units[selectedHero]
				.getAgilityWithTreasure(), 20);
		hitStat.drawDigits(gc, 434, 512, GameProgress.units[selectedHero]
				.getDodgeRate(), 20);
		GraphicsUtils.drawLabel(gc, "font/zi_29.png", 466, 508, 20);
		critStat.drawDigits(gc, 176, 552, GameProgress.units[selectedHero]
				.getCommandWithTreasure(), 20);
		critStat.drawDigits(gc, 434, 552, GameProgress.units[selectedHero]
				.getArmor(), 20);
		GraphicsUtils.drawCachedImage(gc, "font/zi_41.png", 98, 590);
		GraphicsUtils.drawStyledText(gc,
				getHeroName(GameProgress.units[selectedHero].getId()), 172,
				590, 20, 24, 0xFFFFFFFF);
		// The bar fill is the experience percentage by integer division and needs a non-zero
		// getExpNeeded; 30 of 120 gives 25.
		hpBar.draw(gc, 172, GameProgress.units[selectedHero].getExp() * 100
				/ GameProgress.units[selectedHero].getExpNeeded());
	}

	private void drawHeroList(Graphics gc) {
		long now = System.currentTimeMillis();
		int i = 0;
		// Loops over the current unit count, but sprites exist only for the units present at load
		// time, hence the length check.
		while (i < GameProgress.countUnits()) {
			// Frame style comes from the star level, which must stay within the five frames built
			// in loadResources.
			heroFrames[GameProgress.units[i].getStar()].drawAligned(gc, (i % 5)
					* 133 + 630, (i / 5) * 133 + 170, 96);
			if (i < this.heroSprites.length) {
				this.heroSprites[i].paintAt(gc, (i % 5) * 133 + 630,
						(i / 5) * 133 + 226);
				// A hero whose start time is still ahead is healing; its cell shows a fixed
				// caption and the time left above the portrait.
				if (GameProgress.units[i].getStartTime() > now) {
					GraphicsUtils.drawAlignedOutlinedText(gc,
							"\u7597\u4f24\u4e2d",
							(i % 5) * 133 + 630,
							(i / 5) * 133 + 146, -1, 24, true, -16777216, 1);
					GraphicsUtils.drawAlignedOutlinedText(gc,
							GameProgress.units[i].getRemainingTime(),
							(i % 5) * 133 + 630,
							(i / 5) * 133 + 186, -1, 24, true, -16777216, 1);
				}
			}
			++i;
		}
	}

	private void drawTabs(Graphics gc) {
		int i = 0;
		while (i < this.tabLabels.length) {
			// A hovered tab uses the highlighted nine-patch; labels are centred on the button,
			// e.g. 594 + 214/2 = 701.
			if (this.labelButtons[i].isHovered()) {
				this.selectedPatch.draw(gc.getCanvas(), new RectF(
						this.labelButtons[i].x, this.labelButtons[i].y,
						this.labelButtons[i].x + this.labelButtons[i].width,
						this.labelButtons[i].y + this.labelButtons[i].height));
			} else {
				this.normalPatch.draw(gc.getCanvas(), new RectF(
						this.labelButtons[i].x, this.labelButtons[i].y,
						this.labelButtons[i].x + this.labelButtons[i].width,
						this.labelButtons[i].y + this.labelButtons[i].height));
			}

			GraphicsUtils.drawLabel(gc, this.tabLabels[i], this.buttonPositions[i][0]
					+ this.buttonPositions[i][1] / 2, 678, 96);
			++i;
		}
	}

	/**
	 * Maps the hovered dialog button to selectedTab, which paint passes to dialog.draw: 1 for the
	 * left, 2 for the right, 0 for none.
	 */
	private void updateTab() {
		if (startButton.isHovered()) {
			selectedTab = 1;
		} else if (backButton.isHovered()) {
			selectedTab = 2;
		} else {
			selectedTab = 0;
		}
	}

	/**
	 * Must run before the first paint: selectHero(0) creates the detail icon and badge, so at
	 * least one unit must exist.
	 */
	public void loadResources() {
		this.tabLabels = new String[2];
		this.tabLabels[0] = "font/zi_58.png";
		this.tabLabels[1] = "font/zi_0.png";
		selectHero((byte) 0);
		titleBar = new TextPanel("title/biaoti_3.png");
		frame = NinePatchPanel.create(58, 109, 501, 536, (byte) 4);
		heroFrames = new NinePatchPanel[5];
		for (byte i = 0; i < this.heroFrames.length; ++i) {
			heroFrames[i] = NinePatchPanel.create(0, 0, 120, 120,
					(byte) (i + 5));
		}
		dialog = new PopupDialog();
		hpBar = ProgressBar.create(330, 342);
		titleText = NumberPainter.create((byte) 0);
		attackStat = NumberPainter.create((byte) 1);
		defenseStat = NumberPainter.create((byte) 2);
		speedStat = NumberPainter.create((byte) 3);
		hitStat = NumberPainter.create((byte) 4);
		critStat = NumberPainter.create((byte) 5);
		selectedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		ResourceCache.enqueue("gui/ui_50.png");
		ResourceCache.enqueue("gui/ui_51.png");
		ResourceCache.enqueue("font/zi_5.png");
		ResourceCache.enqueue("font/zi_41.png");
		ResourceCache.enqueue("font/zi_29.png");
		int i = 0;
		for (i = 0; i < 10; i++) {
			ResourceCache.enqueue("font/zi_" + (i + 17) + ".png");
		}
		coinSprite = new SpriteActor("gui/tongqian.role", 10);
		selectFrame = new SpriteActor("role/xuankuang.role", 1);
		peachSprite = new SpriteActor("gui/pantao.role", 10);
		heroSprites = new SpriteActor[GameProgress.countUnits()];
		heroButtons = new Button[this.heroSprites.length];
		for (byte b = 0; b < this.heroSprites.length; b++) {
			heroSprites[b] = new SpriteActor("face/pt" + GameProgress.units[b].getId() + ".role",
					12);
			// Each button is a 120-pixel square at (570, 110) plus the cell offset, so its centre
			// is the cell point (630, 170) used for drawing.
			heroButtons[b] = new Button((b % 5) * 133 + 570, (b / 5) * 133 + 110, 120,
					120, new FaceClickListener(this, b));
		}
		// These rectangles come from the dialog, so it must be created before this point.
		startButton = new Button(dialog.getPairLeftButton(), new StartListener(this));
		backButton = new Button(dialog.getPairRightButton(), new BackListener(this));
		cancelButton = new Button(dialog.getCenterButton(), new CancelListener(this));
		labelButtons = new Button[this.tabLabels.length];
		for (byte b = 0; b < this.labelButtons.length; b++) {
			ResourceCache.enqueue(tabLabels[b]);
			// Tab b gets StageListener action b; the label row at y 678 is the box centre, 638 +
			// 80/2.
			labelButtons[b] = new Button(buttonPositions[b][0], 638,
					buttonPositions[b][1], 80, new StageListener(this, b));
		}
	}

	/**
	 * Removes the old mode's touch areas, then sets up the new one; the two popup modes open their
	 * dialogs, while BUYING_HP loads the loading animation frames and unloads them on exit.
	 */
	public void setState(final byte state) {
		this.switching = true;
		switch (this.state) {
		case SELECT_HERO: {
			canvas.removeTouchClips(this.labelButtons);
			canvas.removeTouchClips(heroButtons);
			break;
		}
		case BUY_OPTIONS: {
			canvas.removeTouchClip(startButton);
			canvas.removeTouchClip(backButton);
			break;
		}
		case BUYING_HP: {
			canvas.loadingAnimation.unloadFrames();
			break;
		}
		case NO_ENOUGH_GOLD: {
			canvas.removeTouchClip(cancelButton);
			break;
		}
		}
		this.state = state;
		switch (this.state) {
		case SELECT_HERO: {
			canvas.addTouchClips(this.labelButtons);
			canvas.addTouchClips(heroButtons);
			break;
		}
		case BUY_OPTIONS: {
			dialog.showTimed("", (byte) 2, this.state);
			canvas.addTouchClip(startButton);
			canvas.addTouchClip(backButton);
			break;
		}
		case BUYING_HP: {
			canvas.loadingAnimation.loadFrames();
			break;
		}
		case NO_ENOUGH_GOLD: {
			dialog.open();
			canvas.addTouchClip(cancelButton);
			break;
		}
		}
		this.switching = false;
	}

	/**
	 * Key code 4 asks to return to the menu; other keys are ignored.
	 */
	public void onKeyPressed(final int keyCode) {
		switch (keyCode) {
		case 4: {
			returnToMenu();
			break;
		}
		default:
			break;
		}
	}

	public void paint(final Graphics gc) {
		titleBar.draw(gc);
		drawHeader(gc);
		drawHeroDetail(gc);
		drawHeroList(gc);
		switch (this.state) {
		case SELECT_HERO: {
			drawSelectFrame(gc);
			drawTabs(gc);
			break;
		}
		case BUY_OPTIONS: {
			// Four offer lines, 50 pixels apart from y 270, naming the hero and its remaining
			// healing time.
			int ypos = 270;
			if (this.dialog.isShown()) {
				this.dialog.draw(gc, this.selectedTab);
				GraphicsUtils.drawStyledText(
						gc,
						"["
								+ GameProgress.units[this.selectedHero]
										.getName() + "]在上次战斗中重伤，", 420,
						ypos, 20, 36, 0xFFFFFFFF);
				ypos += 50;
				GraphicsUtils
						.drawStyledText(
								gc,
								"疗伤时间00:"
										+ GameProgress.units[this.selectedHero]
												.getRemainingTime() + ",", 420, ypos, 20,
								36, 0xFFFFFFFF);
				ypos += 50;
				GraphicsUtils.drawStyledText(gc, "是否购买疗伤圣药使其立即",
						420, ypos, 20, 36, 0xFFFFFFFF);
				ypos += 50;
				GraphicsUtils.drawStyledText(gc, "痊愈？疗伤圣药需花费2元。",
						420, ypos, 20, 36, 0xFFFFFFFF);
			}
			break;
		}
		case BUYING_HP: {
			canvas.loadingAnimation.paint(gc);
			break;
		}
		case NO_ENOUGH_GOLD: {
			if (dialog.isShown()) {
				this.dialog.draw(gc, this.selectedTab);
			}
			break;
		}
		default:
			break;
		}

	}

	public void onEnter() {
	}

	/**
	 * Only records the request; update applies it, so calling this again before then keeps the
	 * last value.
	 */
	public void setPendingState(byte stat) {
		pendingState = stat;
	}

	public void release() {
		// Leaving the state removes its touch areas (and the payment overlay)
		setState(Byte.MIN_VALUE);
		this.titleBar.release();
		this.titleBar = null;
		heroIcon.release();
		selectFrame.release();
		peachSprite.release();
		coinSprite.release();
		for (int i = 0; i < heroSprites.length; i++) {
			heroSprites[i].release();
		}
	}

	/**
	 * Shows the loading animation while the billing request runs; PurchaseListener decides what
	 * follows.
	 */
	protected void requestPurchase() {
		this.setPendingState(BUYING_HP);
		MainMIDlet.getInstance().pay("YOUR_PAYCODE",
				new PurchaseListener(this));
	}

	/**
	 * Cures the hero, logs the purchase events, then starts battle with the same saveData handoff
	 * as the start tab.
	 */
	protected void enterBattle() {
		this.cureSelectedHero();
		AnalyticsHelper.onEvent("s8");
		AnalyticsHelper.payOnce(8);
		AnalyticsHelper.useItemOnce(8);
		saveData.put("heroIndex", this.selectedHero+"");
		canvas.setPendingStateWithTransition((byte) 1, saveData);
	}

	private byte pendingState = 0;

	public void update() {
		// read once, not written back: a billing answer that comes in meanwhile is kept
		byte next = pendingState;
		if (next != state) {
			setState(next);
		}
		switch (state) {
		case BUY_OPTIONS:
			this.updateTab();
			// close the offer once the hero has healed on its own
			if (GameProgress.units[selectedHero].getStartTime() > System.currentTimeMillis()) {
				break;
			} else {
				dialog.reset();
				this.setPendingState(SELECT_HERO);
				break;
			}
		case NO_ENOUGH_GOLD:
			this.updateTab();
			break;
		}

	}

	public void returnToMenu() {
		canvas.setPendingStateAsync((byte) 11, saveData);
	}
}
