/*
 * Shows one unit's two treasure slots beside a paged 5-by-4 grid of treasures that are not in a
 * slot, and lets the player drag treasures between grid and slots. A press on a cell or slot
 * stores the drag source in hoverIndex and selects that treasure. Each drag moves a
 * half-transparent copy with the finger, and the release fills, swaps or empties a slot, updates
 * GameProgress and saves. Cells freed by placing a treasure are marked Integer.MIN_VALUE rather
 * than removed, so grid positions stay stable. setState swaps the canvas touch areas between the
 * normal view (state 0) and the tip dialog (state 2).
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;

import app.draw.Graphics;

import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Item;
import iptv.debug.DebugLog;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.role.ValueHolder;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.geom.Hit;
import iptv.geom.TouchHandler;
import iptv.ui.AnimatedArrow;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberLabel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;

import java.util.HashMap;
import java.util.Vector;

public class EquipScreen implements TouchHandler {
	public MainCanvas canvas;
	/**
	 * Which dialog button is hovered in state 2: 1 confirm, 2 cancel, 0 neither; set by
	 * updateButtonState and passed to tipDialog.draw.
	 */
	private byte actionState;
	private Button backButton;
	private Button cancelButton;
	private Button confirmButton;

	/**
	 * One row per bottom button as {x, y, width}; initButtons gives each a height of 80, and row i
	 * pairs with slotImages[i] and listener index i.
	 */
	private int[][] slotPositions = new int[][] { { 162, 638, 292 }, {
			1001,638,232 } };
	private String[] slotImages = new String[] { "font/zi_44.png",
			"font/zi_0.png" };
	private Button[] slotButtons;

	private NinePatchPanel panel;
	private NinePatchPanel slotFrame;
	private iptv.ui.NumberPainter goldText;
	private iptv.io.SpriteActor ornamentRole;
	private iptv.io.SpriteActor selectorRole;
	private iptv.io.SpriteActor coinRole;

	private Button nextPageButton;
	private Button prevPageButton;
	private iptv.ui.NumberLabel pageIndicator;
	private iptv.ui.AnimatedArrow pageSlider;

	private NinePatch frameLarge;
	private NinePatch frameSmall;
	private Paint paint;
	PopupDialog tipDialog;

	private iptv.ui.TextPanel title;
	/**
	 * Starts at Byte.MIN_VALUE, for which setState removes nothing, so the constructor's first
	 * setState(0) only adds touch areas.
	 */
	byte state = -128;
	/**
	 * Set only inside setState, for the time the touch areas are being swapped; the listeners
	 * ignore releases and update skips its work while it is true.
	 */
	boolean busy = false;

	/**
	 * ValueHolder entries pairing a treasure index with its Item, in grid order; a value of
	 * Integer.MIN_VALUE marks a freed cell. Entries are only ever appended, never removed, so an
	 * index held in hoverIndex stays valid.
	 */
	private Vector items = new Vector();
	/**
	 * Index into treasureList whose details are shown; the initial Integer.MIN_VALUE hides the
	 * attribute text.
	 */
	private int selectedIndex;
	/**
	 * The left slot goes with getTreasure1 and the right with getTreasure2; both are 120x120 at y
	 * 220.
	 */
	private final Area buffSlotRect1 = new Area(260, 220, 120, 120);
	private final Area buffSlotRect2 = new Area(404, 220, 120, 120);

	final int pageSize = 20;//每页显示20个物品
	final int columns = 5;
	int pageIndex = 0;
	/**
	 * Drag source: Integer.MIN_VALUE for none, 0 or more for an absolute index into items (not a
	 * page-relative cell), -1 for the left slot, -2 for the right.
	 */
	int hoverIndex = Integer.MIN_VALUE;
	int touchX = Integer.MIN_VALUE;
	int touchY = Integer.MIN_VALUE;
	/**
	 * Index of the last page, not the number of pages.
	 */
	int pageCount;
	private int playerIndex;// 角色编号
	private String statText;

	/**
	 * vars must hold "index" as a decimal string, or Integer.parseInt throws
	 * NumberFormatException. playerIndex is set first because loadAssets reads units[playerIndex],
	 * and setState(0) runs last because it registers buttons that loadAssets builds.
	 */
	public EquipScreen(MainCanvas canvas, HashMap vars) {
		this.canvas = canvas;
		playerIndex = Integer.parseInt((String) vars.get("index"));
		loadAssets();
		onEnter();
		this.setState((byte) 0);
	}

	/**
	 * Sets flag column 6 of the treasure to 1 and frees every items entry holding that index: the
	 * value becomes Integer.MIN_VALUE and the Item is dropped, leaving a gap that equipItem can
	 * refill.
	 */
	private void unequipItem(int index) {
		GameProgress.setTreasureValue(index, 6, 1);// 重置标志位
		for (int i = 0; i < items.size(); i++) {
			if (((ValueHolder) items.elementAt(i)).getValue() == index) {
				((ValueHolder) items.elementAt(i)).setValue(Integer.MIN_VALUE);
				((ValueHolder) items.elementAt(i)).owner = null;
			}
		}
	}

	/**
	 * Draws the dragged treasure's icon with the half-opacity paint, 60 pixels up and left of the
	 * finger. The file is buff/fa plus the treasure index plus one, so index 4 loads buff/fa5.png.
	 */
	private void drawBuffIcons(Graphics g) {
		// 根据hoverIndex绘制正在拖动的buff图标
		switch (hoverIndex) {
		case -2:
			g
					.getCanvas()
					.drawBitmap(
							ResourceCache
									.load("buff/fa"
											+ (GameProgress.units[playerIndex]
													.getTreasure2() + 1) + ".png")
									.getBitmap(), touchX - 60, touchY - 60,
							paint);
			break;
		case -1:
			g
					.getCanvas()
					.drawBitmap(
							ResourceCache
									.load("buff/fa"
											+ (GameProgress.units[playerIndex]
													.getTreasure1() + 1) + ".png")
									.getBitmap(), touchX - 60, touchY - 60,
							paint);
			break;

		default:
			// Grid drags only; the bounds check keeps elementAt from throwing.
			if (hoverIndex >= 0 && hoverIndex < items.size()) {
				g
						.getCanvas()
						.drawBitmap(
								ResourceCache.load(
										"buff/fa"
												+ (((ValueHolder) items
														.elementAt(hoverIndex))
														.getValue() + 1)
														+ ".png").getBitmap(),
								touchX - 60, touchY - 60, paint);
			}
			break;
		}

	}

	/**
	 * 翻页
	 * 
	 * @param g
	 */
	private void drawPaging(Graphics g) {
		// 绘制页码
		pageIndicator.draw(g, pageIndex + 1, pageCount + 1, 96);
		// 绘制向左或者向右箭头
		pageSlider.draw(g);
	}

	/**
	 * Quality 0 lets any unit equip the treasure. Any other quality must equal the unit's id;
	 * otherwise a toast names the unit that getRoleName gives for that quality, and false is
	 * returned.
	 */
	private boolean canEquip(int index) {
		boolean can = true;
		if (((Item) GameDataCache.treasureList.elementAt(index)).getQuality() != 0) {
			// 看是否属于当前角色的
			if (((Item) GameDataCache.treasureList.elementAt(index))
					.getQuality() != GameProgress.units[playerIndex].getId()) {
				ToastHelper.showToast("此法宝只有"
						+ getRoleName(((Item) GameDataCache.treasureList
								.elementAt(index)).getQuality()) + "才能装备!");
				can = false;
			}

		}
		return can;
	}

	/**
	 * Maps ids 1 to 27 to display names; any other id gives the empty string, so the toast then
	 * names no unit.
	 */
	private String getRoleName(int qua) {
		String name = "";
		switch (qua) {
		case 1:
			name = "孙悟空";
			break;
		case 2:
			name = "猪八戒";
			break;
		case 3:
			name = "沙悟净";
			break;
		case 4:
			name = "哪吒";
			break;
		case 5:
			name = "杨戬";
			break;
		case 6:
			name = "黑熊怪";
			break;
		case 7:
			name = "白骨精";
			break;
		case 8:
			name = "虎力大仙";
			break;
		case 9:
			name = "巡海夜叉";
			break;
		case 10:
			name = "东海龙王";
			break;
		case 11:
			name = "黑无常";
			break;
		case 12:
			name = "白无常";
			break;
		case 13:
			name = "阎王";
			break;
		case 14:
			name = "巨灵神";
			break;
		case 15:
			name = "李靖";
			break;
		case 16:
			name = "蜘蛛精";
			break;
		case 17:
			name = "百眼魔君";
			break;
		case 18:
			name = "银角";
			break;
		case 19:
			name = "金角";
			break;
		case 20:
			name = "红孩儿";
			break;
		case 21:
			name = "铁扇公主";
			break;
		case 22:
			name = "牛魔王";
			break;
		case 23:
			name = "狮王";
			break;
		case 24:
			name = "象王";
			break;
		case 25:
			name = "大鹏金翅雕";
			break;
		case 26:
			name = "六耳猕猴";
			break;
		case 27:
			name = "镇元子";
			break;
		default:
			break;
		}
		return name;
	}

	private void drawHeader(Graphics g) {
		coinRole.paintAt(g, 850, 58);
		GraphicsUtils.drawLabel(g, "font/zi_56.png", 910, 65, 96);
		goldText.drawDigits(g, 920, 65, GameProgress.getCoins(),
				36);
	}

	/**
	 * Sets flag column 6 to 0 and puts the treasure back in the list. It reuses the first freed
	 * entry and appends only when no entry is free, which may add a page.
	 */
	private void equipItem(int index) {
		GameProgress.setTreasureValue(index, 6, 0);// 改变标志位
		boolean notFound = true;
		for (int i = 0; i < items.size(); i++) {
			if (((ValueHolder) items.elementAt(i)).getValue() == Integer.MIN_VALUE) {
				notFound = false;
				((ValueHolder) items.elementAt(i)).setValue(index);
				((ValueHolder) items.elementAt(i)).owner = (Item) GameDataCache.treasureList
						.elementAt(index);
				break;
			}
		}
		if (notFound) {
			items.addElement(new ValueHolder(
					index,(Item)GameDataCache.treasureList.elementAt(index)));
			// Recomputed only when the list grows, because reusing a freed cell leaves the page
			// count unchanged.
			pageCount = (items.size() - 1) / pageSize;
		}

	}

	private void drawExtras(Graphics g) {

	}

	/**
	 * Draws the upper panel with the unit's portrait, name and two slots, then the lower attribute
	 * panel for selectedIndex. A slot that is the drag source keeps its icon, but drawn with the
	 * half-opacity paint.
	 */
	private void drawDetailPanel(Graphics g) {
		// 详细信息面板
		panel.drawSized(g, 58, 111, 502, 257);

		ornamentRole.paintAt(g, 162, 350);
		GraphicsUtils.drawColoredText(g, GameProgress.units[playerIndex].getName(), 389,
				160, GameProgress.units[playerIndex].getTitleColor(),
				96);

		// 画槽位
		slotFrame.drawAt(g, buffSlotRect1.x, buffSlotRect1.y);
		// A negative value, such as the Integer.MIN_VALUE stored when a slot is emptied, leaves
		// the slot blank.
		if (GameProgress.units[playerIndex].getTreasure1() >= 0) {
			if (hoverIndex == -1) {
				g
						.getCanvas()
						.drawBitmap(
								ResourceCache.load(
										"buff/fa"
												+ (GameProgress.units[playerIndex]
														.getTreasure1() + 1)
														+ ".png").getBitmap(),
								buffSlotRect1.x, buffSlotRect1.y, paint);
			} else {
				GraphicsUtils.drawCachedImage(g, "buff/fa"
						+ (GameProgress.units[playerIndex].getTreasure1() + 1)
						+ ".png", buffSlotRect1.x, buffSlotRect1.y);
			}
		}
		slotFrame.drawAt(g, buffSlotRect2.x, buffSlotRect2.y);
		if (GameProgress.units[playerIndex].getTreasure2() >= 0) {
			if (hoverIndex == -2) {
				g
						.getCanvas()
						.drawBitmap(
								ResourceCache.load(
										"buff/fa"
												+ (GameProgress.units[playerIndex]
														.getTreasure2() + 1)
														+ ".png").getBitmap(),
								buffSlotRect2.x, buffSlotRect2.y, paint);
			} else
				GraphicsUtils.drawCachedImage(
						g,
						"buff/fa"
								+ (GameProgress.units[playerIndex]
										.getTreasure2() + 1) + ".png",
						buffSlotRect2.x, buffSlotRect2.y);
		}

		// 属性面板
		panel.drawSized(g, 58, 376, 502, 256);
		GraphicsUtils.drawLabel(g, "font/zi_47.png", 58, 378, 20);

		// The attribute text is the item's icon path, description and the bonus list from
		// buildStatText, wrapped to 479 pixels and drawn in green.
		if (selectedIndex >= 0) {
			// 法宝名称
			GraphicsUtils.drawColoredText(g, ((Item) GameDataCache.treasureList
					.elementAt(selectedIndex)).getName(), 350, 382, -1,
					96);
			// 属性值
			GraphicsUtils.drawWrappedOutlinedText(
					g,
					String.valueOf(((Item) GameDataCache.treasureList.elementAt(selectedIndex))
							.getIconPath())
							+ ((Item) GameDataCache.treasureList
									.elementAt(selectedIndex)).getDescription() + statText,
					74, 418, 479, 36, -1, 24, false, 0xFF00FF00);
			// Marks whichever slot holds the selected treasure; a treasure selected in the grid
			// gets its marker from drawItemGrid.
			if (selectedIndex == GameProgress.units[playerIndex].getTreasure1()) {
				selectorRole.paintAt(g, buffSlotRect1.centerX(), buffSlotRect1
						.centerY());
			} else if (selectedIndex == GameProgress.units[playerIndex]
					.getTreasure2()) {
				selectorRole.paintAt(g, buffSlotRect2.centerX(), buffSlotRect1
						.centerY());
			}
		}

		GraphicsUtils.drawLabel(g, "font/zi_135.png", 108, 48, 20);
		switch (state) {
		case 0:
			break;

		default:
			break;
		}
	}

	/**
	 * tipDialog must exist before this runs, since the confirm and cancel buttons take its pair
	 * areas. backButton passes the screen itself as handler, so registering it in state 0 is what
	 * attaches onPress, onDrag and onRelease to the canvas.
	 */
	private void initButtons() {
		this.slotButtons = new Button[this.slotImages.length];
		for (byte i = 0; i < this.slotButtons.length; i++) {
			ResourceCache.enqueue(this.slotImages[i]);
			this.slotButtons[i] = new Button(this.slotPositions[i][0],
					this.slotPositions[i][1], this.slotPositions[i][2], 80,
					new EquipButtonListener(this, i));
		}

		// 确认和取消
		this.confirmButton = new Button(tipDialog.getPairLeftButton(),
				new ShopEntryListener(this));
		this.cancelButton = new Button(tipDialog.getPairRightButton(),
				new BackButtonListener(this));
		this.prevPageButton = new Button(564, 637, 140, 80,
				new PrevPageListener(this));
		this.nextPageButton = new Button(840, 637, 140, 80,
				new NextPageListener(this));
		this.backButton = new Button(Area.createDefault(), this);
	}

	/**
	 * Cell i of the page sits at x = i % 5 * 133 + 630, y = i / 5 * 133 + 170, so cell 7 lands at
	 * (896, 303). Cells past the list end, or freed, show only the frame. The cell being dragged
	 * shows its icon at half opacity in place.
	 */
	private void drawItemGrid(Graphics g) {
		// 先绘制面板
		for (int i = 0; i < pageSize; i++) {
			// pageIndex * pageSize + i is the absolute items index; page 1, cell 3 is index 23.
			if (pageIndex * pageSize + i < items.size()
					&& ((ValueHolder) items.elementAt(pageIndex * pageSize + i))
							.getValue() != Integer.MIN_VALUE) {
				// 画图标
				if (pageIndex * pageSize + i == hoverIndex) {
					slotFrame
							.drawAligned(g, i % columns * 133 + 630, i
									/ columns * 133 + 170, 96);
					g
							.getCanvas()
							.drawBitmap(
									ResourceCache
											.load(
													"buff/fa"
															+ (((ValueHolder) items
																	.elementAt(pageIndex
																			* pageSize
																			+ i))
																	.getValue() + 1)
																	+ ".png")
											.getBitmap(),
									i % columns * 133 + 630 - 60, i / columns
											* 133 + 170 - 60, paint);
				} else {
					GraphicsUtils.drawLabel(g, "buff/fa"
							+ (((ValueHolder) items.elementAt(pageIndex
									* pageSize + i)).getValue() + 1) + ".png",
							i % columns * 133 + 630, i / columns * 133 + 170,
							96);
				}

			} else {
				slotFrame.drawAligned(g, i % columns * 133 + 630, i / columns
						* 133 + 170, 96);
			}

		}
		// 画选择框
		for (int i = 0; i < pageSize; i++) {
			if (pageIndex * pageSize + i < items.size()
					&& ((ValueHolder) items.elementAt(pageIndex * pageSize + i)).getValue() == selectedIndex) {
				selectorRole.paintAt(g, i % columns * 133 + 630, i / columns
						* 133 + 170);
			}
		}
	}

	/**
	 * Rebuilds items from the progress table in index order: treasure i is listed when column 0 is
	 * non-zero and column 6 is zero. Paging restarts at page 0, and an empty list gives (0 - 1) /
	 * 20, which truncates to 0, so it still shows page 1 of 1.
	 */
	private void loadItems() {
		// 遍历法宝库
		items = new Vector();
		for (int i = 0; i < GameProgress.getTreasureCount(); i++) {
			if (GameProgress.getTreasureValue(i, 0) != 0
					&& GameProgress.getTreasureValue(i, 6) == 0) {
				// 该法宝已获得并未装备，加入列表
				items.addElement(new ValueHolder(i,(Item)GameDataCache.treasureList.elementAt(i)));
			}

		}
		// The last page's index: 20 items are one page (0), 21 two
		pageCount = (items.size() - 1) / pageSize;
		pageIndex = 0;
	}

	private void drawSlotButtons(Graphics g) {
		switch (state) {
		case 0:
			iptv.graphics.GraphicsUtils.drawButtons(g, slotButtons, slotImages, frameLarge,
					frameSmall);
			break;
		}
	}

	/**
	 * Needs a valid selectedIndex. It reads bonus columns 1 to 5 of row getId() - 1 and lists each
	 * positive one with its attribute name, so column 1 = 3 and column 3 = 2 give "力量+3 机敏+2 "
	 * with a trailing space.
	 */
	private void buildStatText() {
		int buffIndex = ((Item) GameDataCache.treasureList
				.elementAt(selectedIndex)).getId() - 1;
		// 根据法宝编号获取属性值
		DebugLog.logInt(1);
		StringBuffer sb = new StringBuffer();
		DebugLog.logInt(2);
		String[] attrs = new String[] { "力量", "根骨", "机敏", "道行", "统帅" };
		DebugLog.logInt(3);
		for (int i = 0; i < 5; i++) {
			DebugLog.logMessage("loop" + i);
			if (GameProgress.getTreasureValue(buffIndex, i + 1) > 0) {
				sb.append(attrs[i] + "+"
						+ GameProgress.getTreasureValue(buffIndex, i + 1) + " ");
			}
		}
		DebugLog.logInt(4);
		statText = sb.toString();
		DebugLog.logMessage("sb=" + statText);
	}

	private void updateButtonState() {
		if (confirmButton.isHovered()) {
			actionState = 1;
		} else if (cancelButton.isHovered()) {
			actionState = 2;
		} else {
			actionState = 0;
		}
	}

	/**
	 * Order matters here: treasures load before loadItems reads treasureList, and tipDialog is
	 * created before initButtons reads its button areas. The portrait sprite needs playerIndex
	 * already set. selectedIndex starts unset, so no details show until a press.
	 */
	public void loadAssets() {
		GameDataCache.loadTreasures();
		loadItems();
		selectedIndex = Integer.MIN_VALUE;
		title = new TextPanel("title/biaoti_16.png");
		panel = NinePatchPanel.create(58, 109, 501, 536, (byte) 4);
		slotFrame = NinePatchPanel.create(0, 0, 120, 120, (byte) 3);
		goldText = NumberPainter.create((byte) 0);
		frameLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		frameSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		ResourceCache.enqueue("font/zi_47.png");
		// Queues font/zi_17.png through font/zi_26.png.
		for (int i = 0; i < 10; i++) {
			ResourceCache.enqueue("font/zi_" + (i + 17) + ".png");
		}
		pageIndicator = NumberLabel.create(764, 673);
		pageSlider = AnimatedArrow.create(598, 640, 848, 640);
		tipDialog = new PopupDialog();
		selectorRole = new SpriteActor("role/xuankuang.role", 1);
		coinRole = new SpriteActor("gui/tongqian.role", 10);
		ornamentRole = new SpriteActor("iconic/pj"
				+ GameProgress.units[playerIndex].getId() + ".role",
				11);
		initButtons();
		paint = new Paint();
		// Half opacity, used for every dragged icon and for the source icon it leaves behind.
		paint.setAlpha(128);
	}

	/**
	 * Removes the current state's touch areas before adding the new state's, so each button is
	 * registered at most once. Any state other than 0 and 2, such as Byte.MIN_VALUE from release,
	 * adds nothing.
	 */
	public void setState(byte state) {
		busy = true;
		switch (this.state) {
		case 0:
			this.canvas.removeTouchClip(this.backButton);
			this.canvas.removeTouchClips(this.slotButtons);
			this.canvas.removeTouchClip(this.prevPageButton);
			this.canvas.removeTouchClip(this.nextPageButton);
			break;
		case 2:
			this.canvas.removeTouchClip(this.confirmButton);
			this.canvas.removeTouchClip(this.cancelButton);
			break;
		}
		this.state = state;
		switch (state) {
		case 0:
			this.canvas.addTouchClip(this.backButton);
			this.canvas.addTouchClips(this.slotButtons);
			this.canvas.addTouchClip(this.prevPageButton);
			this.canvas.addTouchClip(this.nextPageButton);
			break;
		case 2:
			this.canvas.addTouchClip(this.confirmButton);
			this.canvas.addTouchClip(this.cancelButton);
			// this.state already holds the new state at this point.
			tipDialog.showTimed("您的金币不足,是否前往商城购买?", (byte) 2, this.state);
			break;
		}
		busy = false;
	}

	/**
	 * Key code 4 leaves the screen through goHome; other keys are ignored.
	 */
	public void onKey(int keyCode) {
		switch (keyCode) {
		case 4:
			this.goHome();
			break;
		}
	}

	/**
	 * Paint order decides overlap: panels and grid come first, then the state's buttons or dialog,
	 * then paging, and the dragged icon is drawn last so it stays on top.
	 */
	public void draw(Graphics g) {
		title.draw(g);
		drawHeader(g);
		drawDetailPanel(g);
		drawItemGrid(g);
		switch (state) {
		case 0:
			drawExtras(g);
			drawSlotButtons(g);
			break;
		case 2:
			if(tipDialog.isShown())tipDialog.draw(g, this.actionState);
			break;
		}
		drawPaging(g);
		drawBuffIcons(g);
	}

	/**
	 * Grid cells of the current page are tested first, each as a 120x120 square centred on the
	 * cell point, and only occupied cells count; a hit returns at once. Otherwise the left slot is
	 * tested before the right. A hit selects the treasure, rebuilds its stat text and starts a
	 * drag through hoverIndex.
	 */
	@Override
	public boolean onPress(int touchX, int touchY) {
		boolean handled = false;
		//点在法宝上
		for(int i=0;i<pageSize;i++){
			if(pageIndex*pageSize+i<items.size()&&((ValueHolder)items.elementAt(pageIndex*pageSize+i)).getValue()!=Integer.MIN_VALUE
					&&Hit.inRect(touchX, touchY, i%columns*133+630-60, i/columns*133+170-60, 120, 120)){
				hoverIndex = pageIndex*pageSize+i;
				selectedIndex = ((ValueHolder)items.elementAt(hoverIndex)).getValue();
				buildStatText();
				handled = true;
				return handled;
			}
		}
		//再检查左边或右边的槽位
		if(Hit.inRect(touchX, touchY, buffSlotRect1) && GameProgress.units[this.playerIndex].getTreasure1()!=Integer.MIN_VALUE){
			selectedIndex = GameProgress.units[this.playerIndex]
            							.getTreasure1();
			buildStatText();
			hoverIndex = -1;
			handled = true;
		}else
				if(Hit.inRect(touchX, touchY,buffSlotRect2) && GameProgress.units[this.playerIndex].getTreasure2()!=Integer.MIN_VALUE){
			selectedIndex = GameProgress.units[this.playerIndex]
       							.getTreasure2();
			buildStatText();
			hoverIndex = -2;
			handled = true;			
			}
		return handled;
	}

	/**
	 * Requests state 19, passing the source tag "16" and the unit index as strings.
	 */
	protected void openDetailPage() {
		HashMap vars = new HashMap();
		vars.put("fromWhere", "16");
		vars.put("index", String.valueOf(this.playerIndex));
		canvas.setPendingStateAsync((byte) 19, vars);
	}

	@Override
	public boolean onRelease(int touchX, int touchY) {
		//本来可能本来就装备着东西，可能本来没装备东西
		boolean handled = false;
		// A grid treasure dropped on a slot is placed only if canEquip allows it; a refusal plays
		// sound effect 16 after canEquip's toast. A drop anywhere else changes nothing.
		if(hoverIndex>=0 && hoverIndex<items.size()){
			if(Hit.inRect(touchX, touchY, buffSlotRect1)){
				//试图装备，如果不能，给出警告
				if(this.canEquip(((ValueHolder) items.elementAt(hoverIndex)).getValue())){
					//如果可以
					if(GameProgress.units[this.playerIndex].getTreasure1()>=0){
						//原来的物品放回
						this.equipItem(GameProgress.units[this.playerIndex]
						           							.getTreasure1());
					}
					// The old treasure went back to the list first, and because items only grows,
					// hoverIndex still points at the dragged entry here.
					GameProgress.units[this.playerIndex]
					   							.setTreasure1(((ValueHolder) items.elementAt(hoverIndex))
					   							.getValue());
					GameProgress.saveState();
					selectedIndex = GameProgress.units[this.playerIndex]
   					                            .getTreasure1();
					buildStatText();
					// The dragged treasure's cell is freed last, after its index has been copied
					// into the slot.
					this.unequipItem(((ValueHolder) items.elementAt(hoverIndex)).getValue());
				
				}else{
                    //不能装备这个
					MainCanvas.getInstance().soundEffects.trigger(16);
				}
			}else
				if(Hit.inRect(touchX, touchY, buffSlotRect2)){
					//试图装备，如果不能，给出警告
					if(this.canEquip(((ValueHolder) items.elementAt(hoverIndex)).getValue())){
						//如果可以
						if(GameProgress.units[this.playerIndex].getTreasure2()>=0){
							//原来的物品放回
							this.equipItem(GameProgress.units[this.playerIndex]
							           							.getTreasure2());
						}
						GameProgress.units[this.playerIndex]
						   							.setTreasure2(((ValueHolder) items.elementAt(hoverIndex))
						   							.getValue());
						GameProgress.saveState();
						selectedIndex = GameProgress.units[this.playerIndex]
	   					                            .getTreasure2();
						buildStatText();
						this.unequipItem(((ValueHolder) items.elementAt(hoverIndex)).getValue());
					}else{
	                    //不能装备这个
						MainCanvas.getInstance().soundEffects.trigger(16);
					}
				}
		}else if(hoverIndex==-1){
			// A left-slot drag dropped back on the left slot changes nothing. On the right slot
			// the two slot values are swapped. Anywhere else the treasure returns to the list and
			// the slot is cleared to Integer.MIN_VALUE.
			if(!Hit.inRect(touchX, touchY, buffSlotRect1)){
				if(Hit.inRect(touchX, touchY, buffSlotRect2)){
					//放在右边
					int temp = GameProgress.units[this.playerIndex].getTreasure1();
					GameProgress.units[this.playerIndex].setTreasure1(GameProgress.units[this.playerIndex].getTreasure2());
					GameProgress.units[this.playerIndex].setTreasure2(temp);
					GameProgress.saveState();
				}else{
				//放在空白处就自动卸载
				this.equipItem(GameProgress.units[this.playerIndex].getTreasure1());
				GameProgress.units[this.playerIndex].setTreasure1(Integer.MIN_VALUE);
				GameProgress.saveState();	
				}
			}
		}else if(hoverIndex==-2){
			// Mirror of the left-slot case, with the two slots exchanged.
			if(Hit.inRect(touchX, touchY, buffSlotRect1)){
				//放在左边
				int temp = GameProgress.units[this.playerIndex].getTreasure1();
				GameProgress.units[this.playerIndex].setTreasure1(GameProgress.units[this.playerIndex].getTreasure2());
				GameProgress.units[this.playerIndex].setTreasure2(temp);
				GameProgress.saveState();	
			}else{
				if(Hit.inRect(touchX, touchY, buffSlotRect2)){
					//放在右边,自动归位不用更新
				}else{
					//放在空白处就自动卸载
					this.equipItem(GameProgress.units[this.playerIndex].getTreasure2());
					GameProgress.units[this.playerIndex].setTreasure2(Integer.MIN_VALUE);
					GameProgress.saveState();	
				}
			}
		}
		//复位拖动状态
		if (hoverIndex != Integer.MIN_VALUE) {
			hoverIndex = Integer.MIN_VALUE;
			this.touchX = Integer.MIN_VALUE;
			this.touchY = Integer.MIN_VALUE;
			handled = true;
		}		
       return handled;
	}

	public void onEnter() {

	}

	@Override
	public boolean onDrag(int touchX, int touchY) {
		// Positions are recorded only while a drag is active, yet the event is always reported as
		// handled.
		if (hoverIndex >= 0 || hoverIndex == -1 || hoverIndex == -2) {
			this.touchX = touchX;
			this.touchY = touchY;
		}
		return true;
	}

	/**
	 * Once this has run, title is null, so draw must not be called again.
	 */
	public void release() {
		setState(Byte.MIN_VALUE); // removes the current state's touch areas
		GameDataCache.clearTreasures();
		title.release();
		title = null;
	}

	/**
	 * The arrow is told whether an earlier page (pageIndex > 0) and a later page (pageIndex <
	 * pageCount) exist before it animates.
	 */
	public void update() {
		if (!busy) {
			switch (this.state) {
			case 2:
				updateButtonState();
				break;
			}
			pageSlider.setShifted(pageIndex > 0, pageIndex < pageCount);
			pageSlider.animate();
		}
	}

	/**
	 * Requests state 10 with no variables; used by the key handler and by bottom button 1.
	 */
	public void goHome() {
		canvas.setPendingStateAsync((byte) 10, null);
	}
}
