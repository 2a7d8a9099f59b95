package app.battle2;

import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.graphics.ToastHelper;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;
import mm.activation.AnalyticsHelper;
import mm.activation.ResponseListener;

import java.util.HashMap;

/**
 * 神秘商人 (state 3): the place to buy items with money. Every item is one pay point; a purchase
 * goes through MainMIDlet.pay and the item is granted only when the billing answers success.
 * params may be null; "shopIndex" pre-selects an item (its GameProgress field), "fromWhere" is
 * the state to go back to (the city, 7, by default). Like the other screens, listeners only set
 * pendingState and onResume() applies it on the next frame.
 */
public class ShopScene {
	/**
	 * These must all differ from Byte.MIN_VALUE, the starting state, so that the first onResume
	 * sees a change and registers the browse buttons.
	 */
	static final byte BROWSE = 0;
	static final byte CONFIRM_BUY = 1;
	static final byte PAYING = 2;

	/** Item names by GameProgress field (0..5), which is also the mission reward type. */
	public static final String[] itemNames = {"回春", "雷电", "谜之宝箱", "蟠桃", "猴儿酒", "琼浆"};
	/**
	 * Names of the pay points, indexed like MON_COIN_ITEM: 0..5 the shop's items, 6 the soldier
	 * skill reset (ArmyUpgradeScreen), 7 the hero revive in battle (BattleStage), 8 the heal potion
	 * (HeroSelectScreen).
	 */
	public static final String[] PRE_AK_LIST = {"回春", "雷电", "谜之宝箱", "蟠桃", "猴儿酒", "琼浆", "洗点", "复活", "疗伤圣药"};
	// Price in yuan per pay point: 6 and 8 are the code's own (10元 reset, 2元 heal potion); the others take the heal potion's 2元.
	public static final double[] MON_COIN_ITEM = {2.0, 2.0, 2.0, 2.0, 2.0, 2.0, 10.0, 2.0, 2.0};
	// Billing codes of the shop's items, placeholders like BattleStage.productCodes (items 0 and 1 use the battle's codes).
	static final String[] PAY_CODES = {"PAYCODE_PLACEHOLDER_2", "PAYCODE_PLACEHOLDER_3", "PAYCODE_PLACEHOLDER_4", "PAYCODE_PLACEHOLDER_5", "PAYCODE_PLACEHOLDER_6", "PAYCODE_PLACEHOLDER_7"};
	// One purchase gives one item, as a purchase in battle does (BattleStage).
	static final int BUY_COUNT = 1;
	// A mystery chest holds what one treasure hunt costs, 5000 to 6000 coins (TreasurePage sends players short of coins here).
	static final int CHEST_MIN_COINS = 5000;
	static final int CHEST_MAX_COINS = 6000;
	static final int CHEST = 2;

	public MainCanvas canvas;
	private TextPanel titlePanel;
	private NinePatchPanel[] cards;
	private SpriteActor coinIcon;
	private NumberPainter coinPainter;
	private NinePatch pressedPatch;
	private NinePatch normalPatch;
	PopupDialog dialog;
	private Button[] itemButtons;
	private Button[] actionButtons;
	private Button confirmButton;
	private Button cancelButton;
	private final String[] actionLabels = {"购买", "font/zi_0.png"};
	private byte dialogFocus;
	byte selectedItem;
	private byte backState = 7;
	private String backIndex;
	/** Starts outside every state, so the first update registers the browse buttons. */
	byte state = Byte.MIN_VALUE;
	// Volatile: the billing answers on its own thread (see onResume)
	private volatile byte pendingState = BROWSE;
	private final int cardX = 70;
	private final int cardY = 130;
	private final int cardStepX = 390;
	private final int cardStepY = 230;
	private final int cardWidth = 360;
	private final int cardHeight = 200;

	public ShopScene(MainCanvas canvas, HashMap params) {
		this.canvas = canvas;
		if(params != null) {
			if(params.get("shopIndex") != null) {
				// Clamped to 0..5, so "9" selects item 5 and "-1" selects item 0. A value that is
				// not a number throws NumberFormatException.
				this.selectedItem = (byte)Math.max(0, Math.min(itemNames.length - 1, Integer.parseInt((String)params.get("shopIndex"))));
			}
			if(params.get("fromWhere") != null) {
				// Byte.parseByte throws on text that is not a number in -128..127.
				this.backState = Byte.parseByte((String)params.get("fromWhere"));
			}
			// This stays null when "index" is missing. leave() relies on that null to pick its way
			// back.
			this.backIndex = (String)params.get("index");
		}
		this.load();
		// The first visit brings side mission 15, as the treasure hunt's brings 16
		if(GameProgress.getTipFlag(2) == 0) {
			canvas.tutorialDialog.show(15);
		}
	}

	/**
	 * Opens one mystery chest: adds a random number of coins and returns it.
	 */
	public static int rollRandomCoins() {
		int coins = GraphicsUtils.randomInt(CHEST_MIN_COINS, CHEST_MAX_COINS + 1);
		// The coins are added before the value is returned, so callers only have to show it.
		GameProgress.addGold(coins);
		return coins;
	}

	private void load() {
		this.titlePanel = new TextPanel("title/biaoti_9.png");
		this.coinIcon = new SpriteActor("gui/tongqian.role", 10);
		this.coinPainter = NumberPainter.create((byte)0);
		this.pressedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		this.dialog = new PopupDialog();
		ResourceCache.enqueue("font/zi_0.png");
		ResourceCache.enqueue("font/zi_56.png");
		this.cards = new NinePatchPanel[itemNames.length];
		this.itemButtons = new Button[itemNames.length];
		for(int i = 0; i < itemNames.length; i++) {
			// Three cards per row. For example, item 4 sits in column 1, row 1: x = 70 + 390 = 460
			// and y = 130 + 230 = 360.
			int x = this.cardX + this.cardStepX * (i % 3);
			int y = this.cardY + this.cardStepY * (i / 3);
			this.cards[i] = NinePatchPanel.create(x, y, this.cardWidth, this.cardHeight, (byte)4);
			this.itemButtons[i] = new Button(x, y, this.cardWidth, this.cardHeight, new Action(Action.SELECT, i));
		}
		this.actionButtons = new Button[this.actionLabels.length];
		for(int i = 0; i < this.actionButtons.length; i++) {
			// Button 0 (购买) sits at x 340 and button 1 (back) at x 680, both at y 620 and 260
			// wide.
			this.actionButtons[i] = new Button(340 + 340 * i, 620, 260, 80, new Action(Action.ACTION, i));
		}
		this.confirmButton = new Button(this.dialog.getPairLeftButton(), new Action(Action.CONFIRM, 0));
		this.cancelButton = new Button(this.dialog.getPairRightButton(), new Action(Action.CANCEL, 0));
	}

	private void setState(byte newState) {
		// The old state's buttons and frames are torn down before the new state's are set up. The
		// starting Byte.MIN_VALUE matches no case, so the first call removes nothing.
		switch(this.state) {
		case BROWSE:
			this.canvas.removeTouchClips(this.itemButtons);
			this.canvas.removeTouchClips(this.actionButtons);
			break;
		case CONFIRM_BUY:
			this.dialog.reset();
			this.canvas.removeTouchClip(this.confirmButton);
			this.canvas.removeTouchClip(this.cancelButton);
			break;
		case PAYING:
			this.canvas.loadingAnimation.unloadFrames();
			break;
		}
		this.state = newState;
		switch(newState) {
		case BROWSE:
			this.canvas.addTouchClips(this.itemButtons);
			this.canvas.addTouchClips(this.actionButtons);
			break;
		case CONFIRM_BUY:
			// The (int) cast drops the fraction, so 2.0 shows as "2元".
			this.dialog.showTimed("是否花费" + (int)MON_COIN_ITEM[this.selectedItem] + "元购买" + itemNames[this.selectedItem] + "X" + BUY_COUNT + "?", (byte)2, this.state);
			this.canvas.addTouchClip(this.confirmButton);
			this.canvas.addTouchClip(this.cancelButton);
			break;
		case PAYING:
			// The busy spinner blocks input until the billing answers
			this.canvas.loadingAnimation.loadFrames();
			break;
		}
	}

	void setPendingState(byte next) {
		this.pendingState = next;
	}

	public void onResume() {
		// Read once and not written back, so an answer that comes in meanwhile is kept for the next frame
		byte next = this.pendingState;
		// setState runs only on a real change, so the buttons are not re-added every frame.
		if(next != this.state) {
			this.setState(next);
		}
		// The focus is 1 on confirm, 2 on cancel and 0 on neither, and dialog.draw uses it.
		if(this.state == CONFIRM_BUY) {
			if(this.confirmButton.isHovered()) {
				this.dialogFocus = 1;
			}
			else if(this.cancelButton.isHovered()) {
				this.dialogFocus = 2;
			}
			else {
				this.dialogFocus = 0;
			}
		}
	}

	public void render(Graphics g) {
		this.titlePanel.draw(g);
		this.coinIcon.paintAt(g, 856, 58);
		GraphicsUtils.drawLabel(g, "font/zi_56.png", 916, 58, 36);
		this.coinPainter.drawDigits(g, 962, 58, GameProgress.getCoins(), 36);
		for(int i = 0; i < this.cards.length; i++) {
			this.drawCard(g, i);
		}
		switch(this.state) {
		case BROWSE:
			GraphicsUtils.drawButtons(g, this.actionButtons, this.actionLabels, this.pressedPatch, this.normalPatch);
			break;
		case CONFIRM_BUY:
			if(this.dialog.isShown()) {
				this.dialog.draw(g, this.dialogFocus);
			}
			break;
		case PAYING:
			this.canvas.loadingAnimation.paint(g);
			break;
		}
	}

	private void drawCard(Graphics g, int item) {
		int x = this.cardX + this.cardStepX * (item % 3);
		int y = this.cardY + this.cardStepY * (item / 3);
		int centerX = x + this.cardWidth / 2;
		this.cards[item].draw(g);
		// The chosen item gets the pressed frame
		if(item == this.selectedItem) {
			GraphicsUtils.drawNinePatch(g, this.pressedPatch, this.itemButtons[item]);
		}
		GraphicsUtils.drawStyledText(g, itemNames[item], centerX, y + 50, 96, 40, -1);
		if(item == CHEST) {
			GraphicsUtils.drawStyledText(g, "开启得铜钱" + CHEST_MIN_COINS + "~" + CHEST_MAX_COINS, centerX, y + 110, 96, 28, -1);
		}
		else {
			GraphicsUtils.drawStyledText(g, "拥有:" + GameProgress.getItemCount(item), centerX, y + 110, 96, 28, -1);
		}
		GraphicsUtils.drawStyledText(g, (int)MON_COIN_ITEM[item] + "元", centerX, y + 160, 96, 32, 0xFFFFFF00);
	}

	public void handleAction(int key) {
		switch(key) {
		case 4:
			// The back key does nothing while PAYING, so the screen cannot be left while a billing
			// answer is pending.
			if(this.state == BROWSE) {
				this.leave();
			}
			else if(this.state == CONFIRM_BUY) {
				this.setPendingState(BROWSE);
			}
			break;
		}
	}

	public void release() {
		this.canvas.removeTouchClips(this.itemButtons);
		this.canvas.removeTouchClips(this.actionButtons);
		this.canvas.removeTouchClip(this.confirmButton);
		this.canvas.removeTouchClip(this.cancelButton);
		// The loading frames are loaded only on entering PAYING, so they are unloaded only if the
		// screen is released in that state.
		if(this.state == PAYING) {
			this.canvas.loadingAnimation.unloadFrames();
		}
		this.titlePanel.release();
		this.titlePanel = null;
		this.coinIcon.release();
		this.dialog.release();
		ResourceCache.release("font/zi_0.png");
		ResourceCache.release("font/zi_56.png");
	}

	void selectItem(int item) {
		this.selectedItem = (byte)item;
	}

	/** Asks the billing for the chosen item; the listener grants it only on success. */
	void buy() {
		// PAYING is set before the call, so an answer that comes back at once (setting BROWSE) is
		// not overwritten and the screen does not stay stuck on the spinner.
		this.setPendingState(PAYING);
		// The item is captured now, so a later change to selectedItem cannot change what a pending
		// answer grants. PAY_CODES covers only items 0..5.
		MainMIDlet.getInstance().pay(PAY_CODES[this.selectedItem], new PayListener(this.selectedItem));
	}

	/**
	 * Gives a paid item: the chest is opened at once for coins (mission 15, "open a mystery
	 * chest"), every other item is added to its GameProgress field. Then records and saves.
	 */
	void grant(int item) {
		if(item == CHEST) {
			int coins = rollRandomCoins();
			MissionPanel.triggerMissionEvent((byte)15);
			ToastHelper.showToast("开启谜之宝箱,铜钱X" + coins);
		}
		else {
			GameProgress.addItemCount(item, BUY_COUNT);
			ToastHelper.showToast("[" + itemNames[item] + "]购买成功!");
		}
		// The analytics record and the save run for both the chest and ordinary items.
		AnalyticsHelper.pay(item, BUY_COUNT);
		GameProgress.saveState();
	}

	void leave() {
		HashMap params = new HashMap();
		byte back = this.backState;
		// The hero's treasure screen (16) needs the hero's "index"; without one the hero camp is the way back
		if(back == 16 && this.backIndex == null) {
			back = 10;
		}
		if(this.backIndex != null) {
			params.put("index", this.backIndex);
		}
		this.canvas.setPendingStateAsync(back, params);
	}

	/** The billing's answer for one purchase. */
	private class PayListener implements ResponseListener {
		private final int item;

		PayListener(int item) {
			this.item = item;
		}

		@Override
		public void onResponse(String result) {
			// The grant happens before the state changes, so browsing resumes with the counts
			// already updated.
			grant(this.item);
			setPendingState(BROWSE);
		}

		@Override
		public void onError(String error) {
			ToastHelper.showToast("订购失败!");
			setPendingState(BROWSE);
		}
	}

	/** One handler for every button of the screen: what it does is picked by kind and index. */
	private class Action implements TouchHandler {
		static final int SELECT = 0;
		static final int ACTION = 1;
		static final int CONFIRM = 2;
		static final int CANCEL = 3;
		private final int kind;
		private final int index;

		Action(int kind, int index) {
			this.kind = kind;
			this.index = index;
		}

		@Override
		public boolean onPress(int x, int y) {
			return true;
		}

		@Override
		public boolean onRelease(int x, int y) {
			switch(this.kind) {
			case SELECT:
				// A tap on the chosen item asks to buy it
				if(selectedItem == this.index) {
					setPendingState(CONFIRM_BUY);
				}
				selectItem(this.index);
				break;
			case ACTION:
				// Index 0 is the 购买 label and index 1 the back image, matching actionLabels.
				if(this.index == 0) {
					setPendingState(CONFIRM_BUY);
				}
				else {
					leave();
				}
				break;
			case CONFIRM:
				buy();
				break;
			case CANCEL:
				setPendingState(BROWSE);
				break;
			}
			return true;
		}

		@Override
		public boolean onDrag(int x, int y) {
			return true;
		}
	}
}
