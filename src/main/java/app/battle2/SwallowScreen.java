/*
 * Runs the treasure-swallowing screen. Unlocked, living treasures from GameProgress are listed in
 * a paged 5-by-4 grid, and the player drags one into the main slot and another into the swallow
 * slot. Touch input passes through onPress, onDrag and onRelease, which share selectedIndex,
 * touchX/touchY, mainSlot and swallowSlot; each frame, paint reads the same fields to draw the
 * slots, the grid, the held icon and the description. Confirming with tab 0 moves to state 3,
 * where paint slides the swallowed icon left and, on arrival, calls swallowItem to merge stats,
 * clear the swallowed row and save. Every state change goes through setState, because setState
 * swaps the canvas touch clips.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Item;
import iptv.debug.DebugLog;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.geom.Hit;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.graphics.ToastHelper;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.role.ValueHolder;
import iptv.ui.AnimatedArrow;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberLabel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;

import java.util.HashMap;
import java.util.Vector;

/**
 * 吞噬法宝界面
 */
public class SwallowScreen implements TouchHandler {
	public MainCanvas canvas;
	// 页面状态值
	byte state = -128; // 当前状态
	/**
	 * state starts at -128, which matches no case in setState, so the first setState(0) removes
	 * nothing. 0 is the drag screen, 2 the shop prompt and 3 the slide animation; busy is true
	 * only while setState runs, and update and the listeners return early during that time.
	 */
	boolean busy = false; // 标记是否正在切换状态

	// 资源对象
	private TextPanel titleImage; // 标题图片

	private NinePatchPanel panel; // 背景9图对象
	private Button	backButton; // 状态0使用

	private NinePatchPanel slotFrame; // 槽位框
	private SpriteActor selectFrame; // 选中物品时出现的动画图片
	private Vector items = new Vector(); // 物品列表，相当于指针，内容由全局静态数据提供
	/**
	 * Integer.MIN_VALUE marks an empty slot. A grid item already in either slot cannot be picked
	 * up, so the two slots never hold the same index unless both are empty.
	 */
	private int mainSlot, swallowSlot; // 主法宝、被吞噬法宝所在的槽位。是items中的下标
	private final Area mainSlotRect = new Area(136, 166, 120, 120);
	private final Area swallowSlotRect = new Area(352, 166, 120, 120);
	// 主法宝框(第一栏)、吞噬法宝框(第二栏)的位置和大小
	private SpriteActor coinIcon; // 金币图标
	private NumberPainter moneyBar; // 金币数字绘图器
	private String description; // 选中的物品的属性说明
	private int selectedType; // 选中物品的类型号
	private NumberLabel descPanel; // 底部页码显示

	private SpriteActor iconRole; // 主角头像角色
	PopupDialog shopPanel; // 金币不足提示对话框
	private byte choice; // 对话框按钮焦点 0-无 1-前往商城 2-取消
	private Button shopButton, cancelButton; // 状态2使用
	private AnimatedArrow scrollBar; // 翻页控件
	private NinePatch buttonPatchUp, buttonPatchDown; // 页签按钮的9图

	private SpriteActor[] faceRoles; // 主角头像

	/**
	 * Releases any previous head sprite before loading the next; index 0 loads iconic/pj1.role.
	 */
	private void loadIcon(byte index) { // 加载主角头像
		if (iconRole != null) {
			iconRole.release();
			iconRole = null;
		}
		iconRole = new SpriteActor("iconic/pj" + (index + 1) + ".role", 11);
	}

	/**
	 * Order matters: loadResources builds the buttons that setState(0) then registers with the
	 * canvas.
	 */
	public SwallowScreen(final MainCanvas canvas, HashMap params) {
		this.canvas = canvas;
		this.params = params;
		loadResources();
		setup();
		setState((byte) 0);
	}

	//页签按钮==================================================
	private final byte maxItemsPerPage = 10;
	private Button[] tabButtons;
	/**
	 * Each row is the x, y and width of one tab button; initButtons gives every tab a height of
	 * 80.
	 */
	private int[][] tabPositions = {
			{189, 289, 232}, {1001, 638, 232}
	};
	private String[] tabImages = {
			"font/zi_45.png", "font/zi_0.png"

	};

	/**
	 * The first switch uses the old state to unregister its buttons, so it must run before state
	 * is reassigned; the second registers the new state's buttons. State 3 registers none, so no
	 * button reacts during the slide, and leaving 3 removes nothing.
	 */
	public void setState(byte newState) {
		busy = true; // 锁定整个系统
		switch (this.state) {
		case 0:
			canvas.removeTouchClip(this.backButton);
			canvas.removeTouchClips(tabButtons);
			canvas.removeTouchClip(leftButton);
			canvas.removeTouchClip(rightButton);
			break;
		case 2:
			canvas.removeTouchClip(this.shopButton);
			canvas.removeTouchClip(this.cancelButton);
			break;

		}
		this.state = newState;
		switch (newState) {
		case 0:
			canvas.addTouchClip(this.backButton);
			canvas.addTouchClips(tabButtons);
			canvas.addTouchClip(leftButton);
			canvas.addTouchClip(rightButton);
			break;
		case 2:
			canvas.addTouchClip(this.shopButton);
			canvas.addTouchClip(this.cancelButton);
			shopPanel.showTimed(
					"您的金币不足,是否前往商城购买?", (byte) 2, state);
			break;
		case 3: // 被吞噬法宝向主槽移动
			this.slideOffset = 0;
			break;
		}
		busy = false;
	}

	/**
	 * 20 items per page in 5 columns gives 4 rows per page.
	 */
	final int itemsPerPage = 20, columns = 5;
	int pageIndex = 0, pageCount;
	/**
	 * selectedIndex is an item index while a grid item is held, -1 or -2 while the main or swallow
	 * slot's item is held, and Integer.MIN_VALUE when nothing is held; touchX/touchY keep the last
	 * drag point.
	 */
	int selectedIndex = Integer.MIN_VALUE, touchX = Integer.MIN_VALUE,
			touchY = Integer.MIN_VALUE;

	private Button leftButton, rightButton;

	/**
	 * The held icon is drawn last so it stays above the grid, the slots and the dialog.
	 */
	public void paint(Graphics g) {
		titleImage.draw(g);
		drawTopBar(g);
		this.drawSlots(g); // 上两栏
		drawItemGrid(g); // 第三栏
		switch (state) {
		case 0:
			drawEmpty(g);
			drawStateButtons(g);
			break;
		case 2:
			if (shopPanel.isShown()) {
				shopPanel.draw(g, choice);
			}
			break;
		}

		drawScrollArea(g);
		drawSelectedBuff(g); // 拖动的物品
	}

	/**
	 * Draws the held item's icon at half opacity, with its top-left 60 px up and left of the
	 * finger. Before the first onDrag the touch fields are still Integer.MIN_VALUE, and
	 * subtracting 60 wraps to 2147483588, so the icon lands far off-screen.
	 */
	private void drawSelectedBuff(Graphics g) { // 拖动的物品
		int offset = 60;
		switch (selectedIndex) {
		case -1:
			g.getCanvas().drawBitmap(
					ResourceCache.load(
							"buff/fa"
									+ (((ValueHolder) items.elementAt(mainSlot)).getValue() + 1)
									+ ".png").getBitmap(), touchX - offset,
					touchY - offset, alphaPaint);
			break;
		case -2:
			g.getCanvas().drawBitmap(
					ResourceCache.load(
							"buff/fa"
									+ (((ValueHolder) items.elementAt(swallowSlot)).getValue() + 1)
									+ ".png").getBitmap(), touchX - offset,
					touchY - offset, alphaPaint);
			break;
		default:
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				g.getCanvas().drawBitmap(
						ResourceCache.load(
								"buff/fa"
										+ (((ValueHolder) items.elementAt(selectedIndex)).getValue() + 1)
										+ ".png").getBitmap(), touchX - offset,
						touchY - offset, alphaPaint);
			}

		}
	}

	private void drawScrollArea(Graphics g) {
		// Shows one-based page numbers: with 25 items, the first page draws as 1 of 2.
		descPanel.draw(g, pageIndex + 1, pageCount + 1, 96);
		scrollBar.draw(g);
	}

	private void drawTopBar(Graphics g) {
		coinIcon.paintAt(g, 850, 58);
		GraphicsUtils.drawLabel(g, "font/zi_56.png", 910, 65, 96);
		moneyBar.drawDigits(g, 920, 65, GameProgress.getCoins(), 36);
	}

	/**
	 * Treats a point within 20 px of any screen edge as outside; onDrag uses this to end a drag.
	 */
	private boolean isOutOfBounds(int x, int y) {
		return x < 20 || x > GameConfig.screenWidth - 20 || y < 20
				|| y > GameConfig.screenHeight - 20;
	}

	private Paint alphaPaint; // 半透明绘制法宝图片

	private void drawEmpty(Graphics g) {
	}

	private void drawStateButtons(Graphics g) {
		switch (state) {
		case 0:
			GraphicsUtils.drawButtons(g, tabButtons, tabImages, buttonPatchUp,
					buttonPatchDown);
			break;

		}
	}

	/**
	 * While a slot's own item is held, its icon is drawn at half opacity in place; otherwise it is
	 * drawn normally, except for the swallow slot in state 3.
	 */
	private void drawSlots(Graphics g) {
		panel.drawSized(g, 58, 111, 502, 257);
		GraphicsUtils.drawLabel(g, "font/zi_49.png", 137, 115, 20);
		GraphicsUtils.drawLabel(g, "font/zi_50.png", 353, 115, 20);
		GraphicsUtils.drawLabel(g, "font/zi_51.png", 59, 376, 20);

		slotFrame.drawAt(g, mainSlotRect.x, mainSlotRect.y); // 主法宝框
		if (mainSlot >= 0) {
			if (selectedIndex == -1) { // 正被拖动
				g.getCanvas().drawBitmap(
						ResourceCache.load(
								"buff/fa"
										+ (((ValueHolder) items.elementAt(mainSlot))
												.getValue() + 1) + ".png").getBitmap(),
						mainSlotRect.x, mainSlotRect.y, alphaPaint);
			} else {
				GraphicsUtils.drawCachedImage(
						g,
						"buff/fa"
								+ (((ValueHolder) items.elementAt(mainSlot)).getValue() + 1)
								+ ".png", mainSlotRect.x, mainSlotRect.y);
			}
		}
		slotFrame.drawAt(g, swallowSlotRect.x, swallowSlotRect.y); // 吞噬法宝框
		if (swallowSlot >= 0) {
			if (selectedIndex == -2) { // 正被拖动
				g.getCanvas().drawBitmap(
						ResourceCache.load(
								"buff/fa"
										+ (((ValueHolder) items
												.elementAt(swallowSlot)).getValue() + 1)
										+ ".png").getBitmap(), swallowSlotRect.x,
						swallowSlotRect.y, alphaPaint);
			} else {
				switch (state) {
				case 3: // 被吞噬法宝向主槽移动
					int offX;
					// Each frame moves the icon 10 px left from x=352. At slideOffset 22 the value
					// is 132, which is below 136, so it clamps to the main slot and the swallow
					// runs, making the slide 23 frames long.
					if ((offX = swallowSlotRect.x - slideOffset * 10) < mainSlotRect.x) {
						offX = mainSlotRect.x;
						// 已到达主槽，生成爆炸效果
						canvas.effectLayer.add(
								mainSlotRect.centerX(),
								mainSlotRect.centerY(), "bullet/bomb1.role");
						// swallowItem and the return to state 0 run from inside paint. swallowItem
						// sets swallowSlot to Integer.MIN_VALUE, and the check below relies on
						// that to skip drawing the removed item.
						swallowItem();
						setState((byte) 0);
					}
					slideOffset++;

					if (swallowSlot >= 0) { // 吞噬完成后该槽已清空
						g.getCanvas().drawBitmap(
								ResourceCache.load(
										"buff/fa"
												+ (((ValueHolder) items
														.elementAt(swallowSlot)).getValue() + 1)
												+ ".png").getBitmap(), offX,
								swallowSlotRect.y, alphaPaint);
					}
					break;
				default:
					GraphicsUtils.drawCachedImage(
							g,
							"buff/fa"
									+ (((ValueHolder) items.elementAt(swallowSlot))
											.getValue() + 1) + ".png",
							swallowSlotRect.x, swallowSlotRect.y);
					break;
				}

			}
		}

		panel.drawSized(g, 58, 416, 502, 248);
		GraphicsUtils.drawLabel(g, "font/zi_47.png", 58, 416, 20);
		GraphicsUtils.drawLabel(g, "font/zi_135.png", 108, 48, 20);
	}

	private int slideOffset; // 滑进动画帧计数，每帧向左移动10像素

	/**
	 * Cell i of the page is centred at x = i % 5 * 133 + 630, y = i / 5 * 133 + 170; for example,
	 * i = 7 is column 2, row 1, at (896, 303). Cells past the list end and cells whose item sits
	 * in a slot show only an empty frame.
	 */
	private void drawItemGrid(Graphics g) {
		for (int i = 0; i < itemsPerPage; i++) {
			if ((pageIndex * itemsPerPage + i) < items.size()) {
				if (pageIndex * itemsPerPage + i == selectedIndex) { // 正被拖动
					slotFrame.drawAligned(g, i % columns * 133 + 630, i
							/ columns * 133 + 170, 96);
					g.getCanvas().drawBitmap(
							ResourceCache.load(
									"buff/fa"
											+ (((ValueHolder) items
													.elementAt(pageIndex
															* itemsPerPage
															+ i)).getValue() + 1)
											+ ".png").getBitmap(),
							i % columns * 133 + 630 - 60, i / columns * 133
									+ 170 - 60, alphaPaint);
				} else if (pageIndex * itemsPerPage + i == mainSlot) {
					slotFrame.drawAligned(g, i % columns * 133 + 630, i
							/ columns * 133 + 170, 96);
				} else if (pageIndex * itemsPerPage + i == swallowSlot) {
					slotFrame.drawAligned(g, i % columns * 133 + 630, i
							/ columns * 133 + 170, 96);
				} else {
					GraphicsUtils
							.drawLabel(
									g,
									"buff/fa"
											+ (((ValueHolder) items
													.elementAt(pageIndex
															* itemsPerPage
															+ i)).getValue() + 1)
											+ ".png", i % columns * 133 + 630,
									i / columns * 133 + 170, 96);
				}

			} else {
				slotFrame.drawAligned(g, i % columns * 133 + 630, i / columns
						* 133 + 170, 96);
			}
		}

		// Second pass: finds the first entry on the current page whose type equals selectedType.
		// It draws the animated select frame wherever that item is shown, then its name and
		// description, and stops.
		for (int i = 0; i < itemsPerPage; i++) {
			if ((pageIndex * itemsPerPage + i) < items.size()) {
				if (((ValueHolder) items.elementAt(pageIndex * itemsPerPage
						+ i)).getValue() == selectedType) { // 同类型框
					if (pageIndex * itemsPerPage + i == swallowSlot) { // 类型被选中且在吞噬槽
						// The frame on the swallow slot is drawn only in state 0, so it is hidden
						// while the icon slides in state 3.
						switch (state) {
						case 0:
							selectFrame.paintAt(g, swallowSlotRect.centerX(), // 选框
									swallowSlotRect.centerY()); // 显示在第2槽
							break;
						}
					} else if (pageIndex * itemsPerPage + i == mainSlot) { // 类型被选中且在主槽
						selectFrame.paintAt(g, mainSlotRect.centerX(), // 显示在第1槽
								mainSlotRect.centerY());
					} else { // 同类型但不在槽中
						selectFrame.paintAt(g, i % columns * 133 + 630, i
								/ columns * 133 + 170);
					}

					// 说明
					GraphicsUtils.drawColoredText(
							g,
							((ValueHolder) items.elementAt(pageIndex
									* itemsPerPage + i)).owner.getName(),
							350, 422, 0xffffffff, 96);

					GraphicsUtils
							.drawWrappedOutlinedText(
									g,
									(((ValueHolder) items.elementAt(pageIndex
											* itemsPerPage + i)).owner
											.getIconPath())
											+ ((ValueHolder) items
													.elementAt(pageIndex
															* itemsPerPage
															+ i)).owner
													.getDescription()
											+ description, 71, 462, 480, 36,
									0xffffffff, 26, false, -1);

					break;
				}
			}
		}
	}

	/**
	 * Must run after shopPanel exists, because the shop and cancel buttons take the dialog's
	 * button areas. The back button hands its touches to this screen's own onPress, onRelease and
	 * onDrag.
	 */
	private void initButtons() {
		tabButtons = new Button[tabImages.length];
		for (byte i = 0; i < tabButtons.length; i++) {
			ResourceCache.enqueue(tabImages[i]);
			tabButtons[i] = new Button(tabPositions[i][0], tabPositions[i][1],
					tabPositions[i][2], 80, new TabButtonListener(this, i));
		}
		this.shopButton = new Button(shopPanel.getPairLeftButton(), new SwallowShopListener(this));
		this.cancelButton = new Button(shopPanel.getPairRightButton(), new SwallowCancelListener(this));
		this.leftButton = new Button(564, 637, 140, 80, new CounterDecrementListener(this));
		this.rightButton = new Button(840, 637, 140, 80, new CounterIncrementListener(this));
		this.backButton = new Button(Area.createDefault(), this);

	}

	/**
	 * Runs every update in state 2: 1 when the shop button is hovered, 2 for cancel, otherwise 0;
	 * paint passes it to the dialog.
	 */
	private void updateChoice() {
		if (this.shopButton.isHovered()) {
			this.choice = 1;
		} else if (this.cancelButton.isHovered()) {
			this.choice = 2;
		} else {
			this.choice = 0;
		}
	}

	/**
	 * Keeps a treasure only when column 0 of its row is non-zero and column 6 is zero. Both slots
	 * are emptied because old indices no longer match the new list.
	 */
	private void loadItems() {
		GameDataCache.loadTreasures();

		items = new Vector();
		for (int i = 0; i < GameProgress.getTreasureCount(); i++) {
			if (GameProgress.getTreasureValue(i, 0) != 0
					&& GameProgress.getTreasureValue(i, 6) == 0) { // 已解锁&未死亡
				items.addElement(new ValueHolder(i,
						(Item) GameDataCache.treasureList.elementAt(i)));
			}
		}
		mainSlot = swallowSlot = Integer.MIN_VALUE;

		// This is the zero-based index of the last page, shown with +1. For example, 25 items give
		// 1, which means pages 0 and 1; exactly 20 items give 0, and no items also 0.
		pageCount = (items.size() - 1) / itemsPerPage;
	}

	/**
	 * Lists columns 1 to 5 of the selected row, skipping values of zero or less; with column 1 at
	 * 12 and column 3 at 5, the result is tag[0]+12, a space, tag[2]+5 and a trailing space.
	 */
	private void updateDescription() {
		int i = 0;
		DebugLog.logInt(1);
		StringBuffer sb = new StringBuffer();
		DebugLog.logInt(2);
		String[] tag = { "力量", "根骨", "机敏", "道行", "统帅" };
		DebugLog.logInt(3);
		for (; i < tag.length; i++) {
			DebugLog.logMessage("loop" + i);
			// selectedType is used as the row number here, so this runs only after selectedType
			// has been taken from a real item.
			if (GameProgress.getTreasureValue(selectedType, i + 1) > 0) {
				sb.append(tag[i] + "+"
						+ GameProgress.getTreasureValue(selectedType, i + 1)
						+ ' ');
			}
		}
		DebugLog.logInt(4);
		description = sb.toString();
		DebugLog.logMessage("sb=" + description);
	}

	/**
	 * shopPanel is created before initButtons is called, which initButtons needs. The loop
	 * enqueues font/zi_17.png through font/zi_26.png.
	 */
	public void loadResources() {
		loadIcon((byte) 0);

		loadItems();
		this.titleImage = new TextPanel("title/biaoti_17.png");
		this.panel = NinePatchPanel.create(58, 109, 501, 536, (byte) 4);
		this.slotFrame = NinePatchPanel.create(0, 0, 120, 120, (byte) 3);

		this.moneyBar = NumberPainter.create((byte) 0);

		this.buttonPatchUp = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.buttonPatchDown = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		ResourceCache.enqueue("gui/ui_50.png");
		ResourceCache.enqueue("gui/ui_51.png");
		ResourceCache.enqueue("font/zi_5.png");
		ResourceCache.enqueue("font/zi_41.png");
		ResourceCache.enqueue("font/zi_29.png");
		ResourceCache.enqueue("font/zi_51.png");
		ResourceCache.enqueue("font/zi_47.png");
		for (int f = 0; f < 10; f++) {
			ResourceCache.enqueue("font/zi_" + (f + 17) + ".png");
		}
		// Integer.MIN_VALUE matches no item type, so no select frame or description is drawn until
		// an item is pressed.
		this.selectedType = Integer.MIN_VALUE;
		descPanel = NumberLabel.create(764, 673);
		this.scrollBar = AnimatedArrow.create(598, 640, 848, 640);

		shopPanel = new PopupDialog();

		selectFrame = new SpriteActor("role/xuankuang.role", 1);
		coinIcon = new SpriteActor("gui/tongqian.role", 10);

		faceRoles = new SpriteActor[20];
		for (byte i = 0; i < faceRoles.length; i++) {
			faceRoles[i] = new SpriteActor("face/pt" + (i + 1) + ".role", 12);
		}

		this.initButtons();
		alphaPaint = new Paint();
		// Alpha 128 of 255 draws held and sliding icons at about half opacity.
		alphaPaint.setAlpha(128);

	}

	private HashMap params;

	/**
	 * Key code 4 is the Android back key; it leaves the screen the same way tab 1 does.
	 */
	public void onKey(int key) {
		switch (key) {
		case 4:
			this.exitToPrevious();
			return;
		}
	}

	public void release() {
		// Leaving the state takes its buttons off the canvas
		setState(Byte.MIN_VALUE);
		this.titleImage.release();
		this.titleImage = null;
	}

	/**
	 * Skips all work while setState runs. The arrows are marked by whether a previous page
	 * (pageIndex > 0) and a next page (pageIndex < pageCount) exist.
	 */
	public void update() {
		if (busy) {

			return;
		}

		switch (state) {
		case 0:
			break;
		case 2:
			this.updateChoice(); // 根据按钮悬停状态设置 choice

			break;
		}

		this.scrollBar.setShifted(pageIndex > 0, pageIndex < pageCount);
		this.scrollBar.animate();

	}

	/**
	 * Picks the return screen from fromWhere. No params or no fromWhere gives 7; 8 gives 8; 16
	 * gives 16 carrying index, or 7 without one. A non-numeric value throws NumberFormatException
	 * into the catch, which also gives 7. Any other number matches no case and requests nothing.
	 */
	public void exitToPrevious() {
		HashMap newParams = new HashMap();
		if (this.params == null) {
			canvas.setPendingStateAsync((byte) 7, null);
		} else {
			String fromWhere = (String) params.get("fromWhere");
			if (fromWhere != null) {
				try {
					switch (Integer.parseInt(fromWhere)) {
					case 8:
						canvas.setPendingStateAsync((byte) 8,
								newParams);
						break;
					case 16:
						String index = (String) params.get("index");
						if (index != null) {
							newParams.put("index", (String) params.get("index")); // 返回时带回来源界面的索引
							canvas.setPendingStateAsync((byte) 16,
									newParams);
						} else {
							canvas.setPendingStateAsync(
									(byte) 7, null);
						}
						break;
					}
				} catch (Exception ec) {
					canvas.setPendingStateAsync((byte) 7,
							null);
				}
			} else {
				canvas.setPendingStateAsync((byte) 7, null);

			}
		}
	}

	/**
	 * Grid cells are tested first, with a 120 by 120 box around each centre, and an item already
	 * in a slot is skipped. If no cell matches, a filled main or swallow slot is picked up as -1
	 * or -2. Returns false when nothing was taken.
	 */
	@Override
	public boolean onPress(int tx, int ty) {
		for (int i = 0; i < itemsPerPage; i++) {
			if (pageIndex * itemsPerPage + i < items.size()
					&& Hit.inRect(tx, ty, i % columns * 133 + 630 - 60, i
							/ columns * 133 + 170 - 60, 120, 120)) {
				if (pageIndex * itemsPerPage + i != mainSlot // 当前不应处于主槽
						&& pageIndex * itemsPerPage + i != swallowSlot) { // 当前不应处于吞噬槽
					selectedIndex = pageIndex * itemsPerPage + i;
					selectedType = ((ValueHolder) items.elementAt(selectedIndex))
							.getValue();
					updateDescription();
					return true;
				}
			}
		}

		if (Hit.inRect(tx, ty, mainSlotRect) && mainSlot != Integer.MIN_VALUE) {
			selectedIndex = -1;
			selectedType = ((ValueHolder) items.elementAt(mainSlot)).getValue();
			updateDescription();
			return true;
		} else if (Hit.inRect(tx, ty, swallowSlotRect)
				&& swallowSlot != Integer.MIN_VALUE) {
			selectedIndex = -2;
			selectedType = ((ValueHolder) items.elementAt(swallowSlot)).getValue();
			updateDescription();
			return true;
		}
		return false;
	}

	/**
	 * Starts the slide only when both slots hold an item; otherwise a toast names the empty one.
	 */
	protected void confirmSwallow() {
		if (mainSlot == Integer.MIN_VALUE) {
			ToastHelper.showToast("请放置主法宝");
		} else if (swallowSlot == Integer.MIN_VALUE) {
			ToastHelper.showToast("请放置被吞噬法宝");
		} else {
			setState((byte) 3);
		}
	}

	/**
	 * A grid item dropped on a slot replaces what that slot held; dropped elsewhere, nothing
	 * changes. A slot item dropped on the other slot swaps the two, so dragging the main item onto
	 * an empty swallow slot moves it there and empties main. Dropped outside both slots it clears
	 * its own slot. Selection and touch point are reset every time.
	 */
	@Override
	public boolean onRelease(int tx, int ty) {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			if (Hit.inRect(tx, ty, mainSlotRect)) {
				mainSlot = selectedIndex;
			} else if (Hit.inRect(tx, ty, swallowSlotRect)) {
				swallowSlot = selectedIndex;
			}
		} else if (selectedIndex == -1) { // 点中主槽拖动后，移出则清除主槽
			if (!Hit.inRect(tx, ty, mainSlotRect)) {
				if (Hit.inRect(tx, ty, swallowSlotRect)) { // 拖到吞噬槽，两槽交换
					int tmp = mainSlot;
					mainSlot = swallowSlot;
					swallowSlot = tmp;
				} else {
					mainSlot = Integer.MIN_VALUE;
				}
			}
		} else if (selectedIndex == -2) {
			if (Hit.inRect(tx, ty, mainSlotRect)) {
				// 拖到主槽，两槽交换
				int tmp = mainSlot;
				mainSlot = swallowSlot;
				swallowSlot = tmp;
			} else if (!Hit.inRect(tx, ty, swallowSlotRect)) {
				swallowSlot = Integer.MIN_VALUE;
			}
		}
		selectedIndex = touchX = touchY = Integer.MIN_VALUE;
		return true;
	}

	/**
	 * Adds a tenth, rounded down, of five values of the main item itself to columns 1 to 5 of its
	 * row; a value of 35 adds 3. It then zeroes every column of the swallowed row, so loadItems
	 * skips that row later. Both are read before removeElementAt, which shifts later indices down
	 * by one.
	 */
	protected void swallowItem() {
		int i = 0;
		int st = ((ValueHolder) items.elementAt(mainSlot)).getValue();
		GameProgress.addTreasureValue(((ValueHolder) items.elementAt(mainSlot)).getValue(), 1, ((ValueHolder) items.elementAt(mainSlot)).owner.getValue() / 10);
		GameProgress.addTreasureValue(((ValueHolder) items.elementAt(mainSlot)).getValue(), 2, ((ValueHolder) items.elementAt(mainSlot)).owner.getRequiredLevel() / 10);
		GameProgress.addTreasureValue(((ValueHolder) items.elementAt(mainSlot)).getValue(), 3, ((ValueHolder) items.elementAt(mainSlot)).owner.getAttackBonus() / 10);
		GameProgress.addTreasureValue(((ValueHolder) items.elementAt(mainSlot)).getValue(), 4, ((ValueHolder) items.elementAt(mainSlot)).owner.getDefenseBonus() / 10);
		GameProgress.addTreasureValue(((ValueHolder) items.elementAt(mainSlot)).getValue(), 5, ((ValueHolder) items.elementAt(mainSlot)).owner.getDurability() / 10);
		// 清空被吞噬法宝
		for (i = 0; i < GameProgress.getTreasureRowLength(((ValueHolder) items.elementAt(swallowSlot)).getValue()); i++) {
			GameProgress.setTreasureValue(((ValueHolder) items.elementAt(swallowSlot)).getValue(), i, 0);
		}
		items.removeElementAt(swallowSlot);
		touchX = touchY = selectedIndex = swallowSlot = Integer.MIN_VALUE;
		// The page count is recomputed for the shorter list, and the view returns to the first
		// page.
		pageCount = (items.size() - 1) / itemsPerPage;
		pageIndex = 0;
		// mainSlot may have shifted after the removal, so the main item is found again by its
		// saved type st, taking the first match.
		for(i=0;i<items.size();i++){ // 尝试重置主槽
			if(st==((ValueHolder) items.elementAt(i)).getValue()){
				mainSlot = i;
				selectedType= ((ValueHolder) items.elementAt(i)).getValue();
				break;
			}
		}
		updateDescription(); 
		ToastHelper.showToast("吞噬成功");
		
		// Progress is saved after each completed swallow.
		GameProgress.saveState();
	}

	/**
	 * Any active hold updates the touch point. Nearing a screen edge ends the drag through
	 * onRelease; for a slot item this clears its slot, because the point lies outside both slots.
	 */
	@Override
	public boolean onDrag(int tx, int ty) {
		if (selectedIndex >= 0 || selectedIndex == -1 || selectedIndex == -2) {
			touchX = tx;
			touchY = ty;
		}
		if (this.isOutOfBounds(tx, ty))
			this.onRelease(tx, ty);
		return true;
	}

	public void setup() {

	}

}
