/*
 * Runs the hero fusion screen, where the main hero chosen by the "index" parameter absorbs a
 * second hero. That second hero is picked from a five-column grid, or in a forced fusion is the
 * static chosenHero. Touch areas belong to states: setState unregisters the old state's tabs,
 * slots or confirm button and registers the new one's, while setLastState only records a target
 * that restoreState applies later. fuse rewrites GameProgress.units, rebuilds the grid sprites and
 * slot buttons, saves, and queues the progress state whose dialog waits for ForgeConfirmListener.
 * The listener classes call back through the package-private fields and selectSubHero.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.io.ResourceLoader;
import iptv.io.SpriteActor;
import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.geom.Button;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.ProgressBar;
import iptv.ui.TextPanel;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * 强化功能
 */
public class ForgeScreen {

	private static final byte FORM_DEFAULT = 0;
	private static final byte FORM_PROGRESS = 1;// 合成
	private static final byte FORM_SELECT = 2;// 强制融合

	/**
	 * Starts at Byte.MIN_VALUE, which matches no case in setState, so the first transition
	 * unregisters nothing.
	 */
	private byte state = Byte.MIN_VALUE;

	/**
	 * Target recorded by setLastState; restoreState moves state to it only when the two differ.
	 */
	private byte lastState;

	private SpriteActor mainSprite;

	private NinePatchPanel panel;
	private ProgressBar progressBar;

	private NumberPainter starRating;

	private String[] buttons;
	private Button[] slots;// 武将卡牌格子
	private Button[] tab;
	private Button confirm;
	private SpriteActor selectFrame;

	private NinePatch ninePatchLarge;
	private NinePatch ninePatchSmall;
	private SpriteActor[] faceSprites;
	private NinePatchPanel[] panels;
	private TextPanel title;

	PopupDialog messageBox;

	private byte dialogMode;

	/**
	 * 引用MainCanvas
	 */
	public MainCanvas canvas;

	/**
	 * Index in GameProgress.units of the hero receiving the fusion; -1 after a fusion if that hero
	 * was not found again.
	 */
	byte heroIndex;
	/**
	 * Grid index of the hero to sacrifice, negative when none is selected; in a forced fusion it
	 * stays -1 because the fodder is chosenHero.
	 */
	private byte subIndex;
	public static Hero chosenHero;
	boolean forceFusion;

	/**
	 * View id handed to canvas.setPendingStateAsync when a forced fusion is confirmed; defaults to
	 * 10, the id goBack also uses.
	 */
	byte nextView;

	/**
	 * @param canvas
	 *            引用MainCanvas
	 * @param params
	 *            视图参数
	 */
	public ForgeScreen(MainCanvas canvas, HashMap params) {
		this.canvas = canvas;
		// Byte.parseByte throws NumberFormatException unless "index" holds a byte string,
		// including when the entry is absent.
		heroIndex = Byte.parseByte((String) params.get("index"));
		// Forced fusion needs both a "force" entry, whatever its value, and a chosenHero already
		// set.
		forceFusion = (params.get("force") != null) && (chosenHero != null);
		String next = (String) params.get("nextView");
		if (next != null) {
			nextView = Byte.parseByte(next);
		} else {
			nextView = 10;
		}
		init();
		onShow();
	}

	/**
	 * Draws a card for a Hero outside the grid, used for chosenHero in the select state; a null
	 * hero leaves only the empty frame.
	 */
	private void drawHeroPanel(Graphics g, int x, int y, final Hero hr,
			final SpriteActor heroSprite) {
		String str;

		panel.drawSized(g, x, y, 502, 258);
		if (hr == null) {
			return;
		}

		int xRight = x + 240;
		try {
			heroSprite.paintAt(g, x + 132, y + 258);
		} catch (Exception e) {
		}
		GraphicsUtils.drawColoredText(g, hr.getName(), x + 183 * 2, y + 20, hr
				.getTitleColor(), 96);

		// 星级
		for (int i = 0; i < 5; i++) {
			str = "gui/ui_";
			// Lights icons for i from 0 up to getStar(), so star 2 shows three ui_50 icons and two
			// ui_51.
			if (i <= hr.getStar()) {
				str += 50 + ".png";
			} else {
				str += 51 + ".png";
			}
			GraphicsUtils.drawLabel(g, str, xRight + i * 50, y + 74,
					20);
		}

		// 级别
		starRating.drawDigits(g, xRight + 2 * 67, y + 79 * 2, hr.getLevel(), 40);

		// 经验值
		String exp = new StringBuilder().append(hr.getExp()).append('/')
				.append(hr.getExpNeeded()).toString();
		GraphicsUtils.drawColoredText(g, exp, xRight + 2 * 56, y + 93 * 2,
				-1, 96);

		GraphicsUtils.drawLabel(g, "font/zi_5.png", xRight + 2 * 68, y + 80 * 2,
				36);

		// Fill percentage uses integer division: 30 exp of 120 needed gives (100*30)/120 = 25.
		progressBar.drawProgress(g, x + 272, y + 226, 172, (100 * hr.getExp())
				/ hr.getExpNeeded());
	}

	/**
	 * Same layout as drawHeroPanel but reads GameProgress.units; a negative index, meaning no
	 * selection, draws only the frame and ignores heroSprite.
	 */
	private void drawHeroPanelByIndex(Graphics g, int x, int y, int heroIndex, final SpriteActor heroSprite) {
		String str;

		panel.drawSized(g, x, y, 502, 258);
		if (heroIndex < 0) {
			return;
		}

		int xRight = x + 240;
		try {
			heroSprite.paintAt(g, x + 132, y + 258);
		} catch (Exception e) {
		}
		GraphicsUtils.drawColoredText(g, GameProgress.units[heroIndex].getName(), x + 183 * 2, y + 20, GameProgress.units[heroIndex]
				.getTitleColor(), 96);

		// 星级
		for (int i = 0; i < 5; i++) {
			str = "gui/ui_";
			if (i <= GameProgress.units[heroIndex].getStar()) {
				str += 50 + ".png";
			} else {
				str += 51 + ".png";
			}
			GraphicsUtils.drawLabel(g, str, xRight + i * 50, y + 74,
					20);
		}

		// 级别
		starRating.drawDigits(g, xRight + 2 * 67, y + 79 * 2, GameProgress.units[heroIndex].getLevel(), 40);

		// 经验值
		String exp = new StringBuilder().append(GameProgress.units[heroIndex].getExp()).append('/')
				.append(GameProgress.units[heroIndex].getExpNeeded()).toString();
		GraphicsUtils.drawColoredText(g, exp, xRight + 2 * 56, y + 93 * 2,
				-1, 96);

		GraphicsUtils.drawLabel(g, "font/zi_5.png", xRight + 2 * 68, y + 80 * 2,
				36);

		progressBar.drawProgress(g, x + 272, y + 226, 172, (100 * GameProgress.units[heroIndex].getExp())
				/ GameProgress.units[heroIndex].getExpNeeded());
	}

	/**
	 * Treasure ids 0 to 29 have names; any other id yields an empty string, which fuse drops from
	 * its message.
	 */
	private String getTreasureName(final int t) {
		String name = "";
		switch (t) {
		case 0:
			name = "如意金箍棒";
			break;
		case 1:
			name = "九齿钉耙";
			break;
		case 2:
			name = "伏魔铲";
			break;
		case 3:
			name = "乾坤圈";
			break;
		case 4:
			name = "缚妖索";
			break;
		case 5:
			name = "定海珠";
			break;
		case 6:
			name = "七宝玲珑塔";
			break;
		case 7:
			name = "羊脂玉净瓶";
			break;
		case 8:
			name = "紫金葫芦";
			break;
		case 9:
			name = "芭蕉扇";
			break;
		case 10:
			name = "阴阳二气瓶";
			break;
		case 11:
			name = "地书";
			break;
		case 12:
			name = "幌金绳";
			break;
		case 13:
			name = "金刚琢";
			break;
		case 14:
			name = "金铙";
			break;
		case 15:
			name = "紫金铃";
			break;
		case 16:
			name = "三宝玉如意";
			break;
		case 17:
			name = "盘古幡";
			break;
		case 18:
			name = "太极图";
			break;
		case 19:
			name = "混沌钟";
			break;
		case 20:
			name = "混元金斗";
			break;
		case 21:
			name = "金蛟剪";
			break;
		case 22:
			name = "诛仙剑";
			break;
		case 23:
			name = "五火七禽扇";
			break;
		case 24:
			name = "玉虚杏黄旗";
			break;
		case 25:
			name = "钻心钉";
			break;
		case 26:
			name = "九龙神火罩";
			break;
		case 27:
			name = "落宝金钱";
			break;
		case 28:
			name = "万鸦壶";
			break;
		case 29:
			name = "斩仙飞刀";
			break;
		}
		return name;
	}

	/**
	 * Marks the main hero's cell with the zi_38 label and frames the sub hero's cell only when one
	 * is chosen, both on the grid's 133-pixel pitch.
	 */
	private void drawSelectionCursors(Graphics g) {
		GraphicsUtils.drawLabel(g, "font/zi_38.png", heroIndex % 5 * 133
				+ 2 * 316, heroIndex / 5 * 133 + 210, 96);
		if (subIndex >= 0) {
			selectFrame.paintAt(g, subIndex % 5 * 133 + 630, subIndex / 5
					* 133 + 170);
		}
	}

	/**
	 * Star-up chance for a fodder star, compared with GraphicsUtils.randomPercent() in fuse: stars
	 * 1 to 3 give 8, 10 and 12, star 4 gives 100, anything else 5.
	 */
	private int getFuseChance(final int star) {
		int chance;
		switch (star) {
		case 1:
			chance = 8;
			break;
		case 2:
			chance = 10;
			break;
		case 3:
			chance = 12;
			break;
		case 4:
			chance = 100;
			break;
		default:
			chance = 5;
		}
		return chance;
	}

	private SpriteActor subSprite;

	/**
	 * Called by ForgeSlotListener with a grid index and internally with -1 to clear. Clearing
	 * keeps subSprite, which drawHeroPanelByIndex skips while subIndex is negative; a new choice
	 * releases it before loading the new portrait.
	 */
	void selectSubHero(final byte heroIndex) {
		if (heroIndex == this.heroIndex) {// 主将不能被选为副将
			return;
		}
		if (heroIndex < 0) {// 取消选择
			subIndex = heroIndex;
			return;
		}

		if (subSprite != null) {
			subSprite.release();
			subSprite = null;
		}
		this.subIndex = heroIndex;
		subSprite = new SpriteActor("iconic/pj"
				+ GameProgress.units[this.subIndex].getId() + ".role",
				11);
	}

	/**
	 * Card backgrounds come from panels indexed by star, so stars must lie in 0..4; faces are
	 * drawn only for indexes loadFaceSprites has built.
	 */
	private void drawHeroGrid(Graphics g) {
		for (int i = 0; i < GameProgress.countUnits(); i++) {
			panels[GameProgress.units[i].getStar()].drawAligned(g,
					i % 5 * 133 + 630, i / 5 * 133 + 170, 96);
			if (i < faceSprites.length) {
				faceSprites[i]
						.paintAt(g, i % 5 * 133 + 630, i / 5 * 133 + 230);
			}
		}
	}

	/**
	 * In the select state only the first tab is drawn, though setState registers every tab there.
	 */
	private void drawTabs(Graphics g) {
		switch (state) {
		case FORM_SELECT:
			GraphicsUtils.drawButton(g, tab[0], buttons[0], ninePatchLarge,
					ninePatchSmall);
			break;
		default:
			GraphicsUtils.drawButtons(g, tab, buttons, ninePatchLarge,
					ninePatchSmall);
		}
	}

	/**
	 * 创建底部按钮
	 */
	private void createButtons() {
		createSlotButtons();

		// 下方按钮
		tab = new Button[buttons.length];
		// Tabs sit 806 pixels apart: x 192 for tab 0 and 998 for tab 1.
		for (byte i = 0; i < tab.length; i++) {
			ResourceCache.enqueue(buttons[i]);
			tab[i] = new Button(192 + 403 * 2 * i, 639, 210, 80,
					new ForgeTabListener(this, i));
		}

		// Needs messageBox, which is why init creates the dialog before calling createButtons.
		confirm = new Button(messageBox.getCenterButton(),
				new ForgeConfirmListener(this));// 对话框里的确认按钮
	}

	/**
	 * 创建武将卡牌格子
	 */
	private void createSlotButtons() {
		slots = null;
		// 武将卡牌
		slots = new Button[faceSprites.length];
		for (byte i = 0; i < faceSprites.length; i++) {
			slots[i] = new Button(570 + i % 5 * 133, 110 + i
					/ 5 * 133, 120, 120, new ForgeSlotListener(this, i));
		}
	}

	/**
	 * One face sprite per unit counted by GameProgress.countUnits(); runs from init and again
	 * after fuse shrinks the unit list.
	 */
	private void loadFaceSprites() {
		SpriteActor[] old = faceSprites;
		faceSprites = new SpriteActor[GameProgress.countUnits()];
		for (byte i = 0; i < faceSprites.length; i++) {
			faceSprites[i] = new SpriteActor("face/pt"
					+ GameProgress.units[i].getId() + ".role",
					12);
		}
		// The sprites of an earlier load are released once replaced.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].release();
		}
	}

	public void init() {
		buttons = new String[2];
		buttons[0] = "font/zi_33.png";
		buttons[1] = "font/zi_0.png";

		// The forced fodder has no grid cell, so its portrait comes straight from chosenHero.
		if (forceFusion) {
			subSprite = new SpriteActor("iconic/pj" + chosenHero.getId() + ".role",
					11);
			subIndex = -1; // no unit of the grid is the fodder
		} else {
			selectSubHero((byte) -1);
		}

		// 标题
		title = new TextPanel("title/biaoti_18.png");
		panel = NinePatchPanel.create(29 * 2, 54 * 2 + 1, 501, 268 * 2,
				(byte) 4);

		// 每个星级一种格子底板
		panels = new NinePatchPanel[5];
		for (byte i = 0; i < panels.length; i++) {
			panels[i] = NinePatchPanel.create(0, 0, 120, 120,
					(byte) (i + 5));
		}

		progressBar = ProgressBar.create(330, 171 * 2);

		starRating = NumberPainter.create((byte) 0);

		Bitmap largeBitmap = null;
		Bitmap smallBitmap = null;
		try {
			InputStream in = ResourceLoader.openAsset("gui/an_1.9.png");
			largeBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = ResourceLoader.openAsset("gui/an_0.9.png");
			smallBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.showDefaultToast();
		}
		// If decoding failed above, largeBitmap or smallBitmap is still null and these calls throw.
		ninePatchLarge = new NinePatch(largeBitmap, largeBitmap.getNinePatchChunk(), "gui/an_1.9.png");
		ninePatchSmall = new NinePatch(smallBitmap, smallBitmap.getNinePatchChunk(), "gui/an_0.9.png");

		// mainSprite is loaded only here, from the hero at heroIndex when the screen opens.
		mainSprite = new SpriteActor("iconic/pj" + GameProgress.units[heroIndex].getId() + ".role",
				11);

		ResourceCache.enqueue("gui/ui_50.png");
		ResourceCache.enqueue("gui/ui_51.png");
		ResourceCache.enqueue("font/zi_5.png");
		ResourceCache.enqueue("font/zi_37.png");
		ResourceCache.enqueue("font/zi_38.png");
		ResourceCache.enqueue("font/zi_39.png");

		messageBox = new PopupDialog();

		selectFrame = new SpriteActor("role/xuankuang.role", 1);

		// Order matters: loadFaceSprites sizes the slots, and createButtons needs both faceSprites
		// and messageBox.
		loadFaceSprites();
		createButtons();

		// Only records the start state; its touch areas appear when restoreState next runs.
		if (forceFusion) {
			setLastState(FORM_SELECT);
		} else {
			setLastState(FORM_DEFAULT);
		}
	}

	public void setLastState(final byte v) {
		lastState = v;
	}

	/**
	 * Key code 4 goes through goBack, which does nothing during a forced fusion.
	 */
	public void onKeyEvent(int key) {
		switch (key) {
		case 4:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * The open dialog replaces the tabs; the grid and cursors are drawn in every state.
	 */
	public void paint(Graphics g) {
		title.draw(g);

		drawHeroPanelByIndex(g, 58, 108, heroIndex, mainSprite);

		switch (state) {
		case FORM_DEFAULT:
		case FORM_PROGRESS:
			drawHeroPanelByIndex(g, 58, 188 * 2, subIndex, subSprite);
			break;
		case FORM_SELECT:
			// chosenHero has no grid index, so the object-based card is used here.
			drawHeroPanel(g, 58, 188 * 2, chosenHero, subSprite);
			break;
		}

		GraphicsUtils.drawLabel(g, "font/zi_38.png", 56, 110, 20);
		GraphicsUtils.drawLabel(g, "font/zi_39.png", 56, 378, 20);
		GraphicsUtils.drawLabel(g, "font/zi_37.png", 542, 661, 20);
		drawHeroGrid(g);
		drawSelectionCursors(g);
		if (messageBox.isShown()) {
			messageBox.draw(g, dialogMode);
		} else {
			drawTabs(g);
		}
	}

	/**
	 * 构造完成时被调用
	 */
	public void onShow() {
	}

	/**
	 * Default owns tabs and slots, progress opens the dialog and owns confirm, select owns the
	 * tabs and shows the teaching hand; each state's buttons are active only while it is current.
	 */
	public void setState(final byte state) {
		switch (this.state) {
		case FORM_DEFAULT:
			canvas.removeTouchClips(tab);
			canvas.removeTouchClips(slots);
			break;
		case FORM_PROGRESS:
			canvas.removeTouchClip(confirm);
			break;
		case FORM_SELECT:
			canvas.teachHand.hide();
			canvas.removeTouchClips(tab);
			break;
		}
		this.state = state;
		switch (this.state) {
		case FORM_DEFAULT:
			canvas.addTouchClips(tab);
			canvas.addTouchClips(slots);
			break;
		case FORM_PROGRESS:
			messageBox.open();
			canvas.addTouchClip(confirm);
			break;
		case FORM_SELECT:
			// 297, 679 is the centre of tab 0, whose box runs from x 192 to 402 and y 639 to 719.
			canvas.teachHand.setPosition(297, 679);
			canvas.addTouchClips(tab);
			break;
		}
	}

	public void release() {
		setState(Byte.MIN_VALUE); // removes the current state's touch areas
		title.release();
		title = null;
		mainSprite.release();
		if (subSprite != null) {
			subSprite.release();
		}
		selectFrame.release();
		for (int i = 0; i < faceSprites.length; i++) {
			faceSprites[i].release();
		}
	}

	public void restoreState() {
		if (lastState != state) {
			setState(lastState);
			// Leaves both fields equal, so repeated calls do nothing until a new target is set.
			lastState = state;
		}
	}

	/**
	 * A forced fusion can be left only through the confirm dialog.
	 */
	public void goBack() {
		if (!forceFusion) {
			canvas.setPendingStateAsync((byte) 10, null);
		}
	}

	/**
	 * Merges the fodder into the main hero, removes the fodder, rebuilds the grid, saves progress
	 * and queues the progress state so the result dialog appears.
	 */
	protected void fuse() {
		final Hero fodder;// 被吞噬的副将武将
		if (forceFusion) {
			fodder = chosenHero;
		} else {
			if (subIndex < 0) {
				ToastHelper.showToast("请先选择要牺牲掉的武将");
				return;
			}
			fodder = GameProgress.units[subIndex];
		}

		// Fodder with id 0 to 3 may only join a main hero of the same id.
		if (fodder.getId() <= 3// 前四名武将做副将时只能同名融合
				&& (fodder.getId() != GameProgress.units[heroIndex].getId())) {
			ToastHelper.showToast("此武将做副将时只能和同名武将融合。");
			return;
		}

		// In a forced fusion the heroes swap stars when the fodder ranks higher: main 1 and fodder
		// 3 become main 3 and fodder 1.
		if (forceFusion && chosenHero.getStar() > GameProgress.units[heroIndex].getStar()) {
			final int temp = chosenHero.getStar();
			chosenHero.setStar(GameProgress.units[heroIndex].getStar());
			GameProgress.units[heroIndex].setStar(temp);
		}

		final boolean heroStarUp;
		// A main hero at star 4 or above never rises; below that a star 4 fodder scores 100 and
		// always succeeds.
		if (GameProgress.units[heroIndex].getStar() >= 4) {
			heroStarUp = false;
		} else {
			heroStarUp = (GraphicsUtils.randomPercent() < getFuseChance(fodder
					.getStar()));
		}

		StringBuffer bf = new StringBuffer("融合成功!");
		bf.append("\n");

		if (heroStarUp) {// 星级提升
			GameProgress.units[heroIndex]
					.setStar(GameProgress.units[heroIndex].getStar() + 1);
			bf.append("[" + GameProgress.units[heroIndex].getName() + "]品质 + 1");
		} else {
			// Without a star-up, gainPeach receives fodder star + 1, so a star 2 fodder gives 3.
			final int value = fodder.getStar() + 1;
			bf.append("[" + GameProgress.units[heroIndex].getName() + "]力量+"
					+ value + ",根骨+" + value);
			bf.append(",");
			bf.append("机敏+" + value + ",道行+" + value + ",统帅+" + value);
			GameProgress.units[heroIndex].gainPeach(value);
		}

		Vector arts = new Vector();// 可能被放回法宝背包的各类法宝的名字
		// A negative treasure id means none; each equipped one goes to setTreasureValue with 6, 0
		// and its name to the message.
		if (fodder.getTreasure1() >= 0) {
			GameProgress.setTreasureValue(fodder.getTreasure1(), 6, 0);
			arts.addElement(getTreasureName(fodder.getTreasure1()));
		}
		if (fodder.getTreasure2() >= 0) {
			GameProgress.setTreasureValue(fodder.getTreasure2(), 6, 0);
			arts.addElement(getTreasureName(fodder.getTreasure2()));
		}

		// The index advances only when nothing was removed, so adjacent empty names are all
		// dropped.
		for (int i = 0; i < arts.size();) {
			String art = (String) arts.elementAt(i);
			if (art.equalsIgnoreCase("")) {
				arts.removeElementAt(i);
				continue;
			}
			i++;
		}

		if (!arts.isEmpty()) {
			bf.append(",副武将[" + fodder.getName() + "]身上的");
			for (int i = 0; i < arts.size(); i++) {
				if (i > 0) {
					bf.append("、");
				}
				bf.append((String) arts.elementAt(i));
			}
			bf.append("法宝已经自动放回法宝背包。");
		}

		arts.removeAllElements();

		// Taken before the fodder is removed so the main hero can be found again by hashCode after
		// compaction.
		int heroHash = GameProgress.units[heroIndex].hashCode();
		if (forceFusion) {
			chosenHero = null;
		} else {
			GameProgress.units[subIndex] = null;
		}

		// The canvas holds the old slot objects, so they are unregistered before createSlotButtons
		// replaces the array.
		canvas.removeTouchClips(slots);

		GameProgress.compactUnits();
		loadFaceSprites();

		createSlotButtons();
		// Only the default state has its slots registered (not the forced fusion's select state).
		if (state == FORM_DEFAULT) {
			canvas.addTouchClips(slots);
		}

		// Clears the choice, since the old subIndex no longer names the sacrificed hero.
		selectSubHero((byte) -1);
		messageBox.show(bf.toString(), (byte) 1, (byte) 1);
		if (heroIndex > subIndex) {
			--heroIndex;
		}

		// The search leaves heroIndex -1 if no unit matches, which ForgeConfirmListener treats as
		// leaving the screen.
		heroIndex = -1;
		for (int i = 0; i < GameProgress.units.length; i++) {
			if (GameProgress.units[i] != null
					&& GameProgress.units[i].hashCode() == heroHash) {
				heroIndex = (byte) i;
			}
		}

		GameProgress.saveState();

		// Only recorded; restoreState later opens the dialog and registers the confirm button.
		setLastState(FORM_PROGRESS);
	}
}
