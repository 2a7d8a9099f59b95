/*
 * Shows the soldier roster as a row of cards, redraws each type's level and experience from
 * GameProgress every frame, and lets the player pick a type, then train it through a confirm
 * dialog or, when coins are short, reach a go-to-shop prompt. setState removes the touch targets
 * of the state being left before registering those of the new one, so only one state's buttons
 * receive touches at a time. Every button shares the inner Action handler, which routes a release
 * by kind and index to selectType, askTrain, train, openSkills, openCoinShop or leave. Leaving the
 * screen goes through the canvas's setPendingStateAsync and never happens inside this class.
 */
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
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.ProgressBar;
import iptv.ui.TextPanel;

import java.util.HashMap;

/**
 * 兵营 (state 9): the five soldier types with their level and experience. A type is trained for
 * coins (+1000 exp, which can raise its level); the screen also leads to the soldier skills
 * (state 21) and back to the city. Like the other screens, listeners only set pendingState and
 * update() applies it on the next frame.
 */
public class BarracksScreen {
	/**
	 * The three screen states; setState and draw switch on them, and any state other than BROWSE
	 * shows the dialog with its confirm and cancel buttons.
	 */
	static final byte BROWSE = 0;
	static final byte CONFIRM_TRAIN = 1;
	static final byte NO_ENOUGH_COINS = 2;

	// The hero version's price for the same +1000 exp (HeroUpgradeScreen.upgradeCost).
	static final int TRAIN_COST = 6000;
	// Mission 13: "use coins to add 1000 exp to any soldier type".
	static final int TRAIN_EXP = 1000;

	public MainCanvas canvas;
	private TextPanel titlePanel;
	private NinePatchPanel[] cards;
	private SpriteActor[] soldierSprites;
	private SpriteActor selectFrame;
	private SpriteActor coinIcon;
	private NumberPainter coinPainter;
	private ProgressBar expBar;
	private NinePatch pressedPatch;
	private NinePatch normalPatch;
	PopupDialog dialog;
	private Button[] typeButtons;
	private Button[] actionButtons;
	private Button confirmButton;
	private Button cancelButton;
	// The type names are ArmyUpgradeScreen's column labels, in the same order.
	private final String[] nameImages = {"font/zi_125.png", "font/zi_126.png", "font/zi_127.png", "font/zi_128.png", "font/zi_129.png"};
	private final String[] actionLabels = {"训练", "兵种技能", "font/zi_0.png"};
	private byte dialogFocus;
	byte selectedType;
	/** Starts outside every state, so the first update registers the browse buttons. */
	byte state = Byte.MIN_VALUE;
	private byte pendingState = BROWSE;
	/**
	 * Card layout: card i starts at x = 40 + 244*i, so the fifth card (i = 4) spans 1016 to 1236;
	 * the 24-pixel gap is the step minus the width.
	 */
	private final int cardX = 40;
	private final int cardY = 120;
	private final int cardStep = 244;
	private final int cardWidth = 220;
	private final int cardHeight = 460;

	public BarracksScreen(MainCanvas canvas, HashMap params) {
		this.canvas = canvas;
		this.load();
		// The first visit brings side mission 13, as the hero upgrade's brings 14
		if(GameProgress.getTipFlag(0) == 0) {
			canvas.tutorialDialog.show(13);
		}
	}

	private void load() {
		this.titlePanel = new TextPanel("title/biaoti_1.png");
		this.coinIcon = new SpriteActor("gui/tongqian.role", 10);
		this.coinPainter = NumberPainter.create((byte)7);
		this.selectFrame = new SpriteActor("role/xuankuang.role", 1);
		this.expBar = ProgressBar.create(0, 0);
		this.pressedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		this.dialog = new PopupDialog();
		// The card, sprite and button arrays are sized by this count, but nameImages, indexed by
		// the same i, has only five entries, so the count must not exceed five.
		int count = GameProgress.getSoldierTypeCount();
		this.cards = new NinePatchPanel[count];
		this.soldierSprites = new SpriteActor[count];
		this.typeButtons = new Button[count];
		for(int i = 0; i < count; i++) {
			int x = this.cardX + this.cardStep * i;
			this.cards[i] = NinePatchPanel.create(x, this.cardY, this.cardWidth, this.cardHeight, (byte)4);
			// Own troops of type i use role/enemy_1_<i+1>, as in battle (Enemy).
			this.soldierSprites[i] = new SpriteActor("role/enemy_1_" + (i + 1) + ".role", 1);
			// The select button covers the whole card, so a tap anywhere on a card picks that
			// type.
			this.typeButtons[i] = new Button(x, this.cardY, this.cardWidth, this.cardHeight, new Action(Action.SELECT, i));
			ResourceCache.enqueue(this.nameImages[i]);
		}
		this.actionButtons = new Button[this.actionLabels.length];
		for(int i = 0; i < this.actionButtons.length; i++) {
			ResourceCache.enqueue(this.actionLabels[i]);
			// The action buttons sit at x = 180, 534 and 888 for index 0 (train), 1 (skills) and 2
			// (back), matching the order of actionLabels.
			this.actionButtons[i] = new Button(180 + 354 * i, 620, 212, 80, new Action(Action.ACTION, i));
		}
		// The confirm and cancel buttons take the dialog's left and right button rectangles, so
		// their hit areas line up with what the dialog draws.
		this.confirmButton = new Button(this.dialog.getPairLeftButton(), new Action(Action.CONFIRM, 0));
		this.cancelButton = new Button(this.dialog.getPairRightButton(), new Action(Action.CANCEL, 0));
	}

	private void setState(byte newState) {
		// The outgoing state is undone first; the initial Byte.MIN_VALUE matches no case, so
		// nothing is removed on the first call.
		switch(this.state) {
		case BROWSE:
			this.canvas.removeTouchClips(this.typeButtons);
			this.canvas.removeTouchClips(this.actionButtons);
			break;
		case CONFIRM_TRAIN:
		case NO_ENOUGH_COINS:
			this.dialog.reset();
			this.canvas.removeTouchClip(this.confirmButton);
			this.canvas.removeTouchClip(this.cancelButton);
			break;
		}
		this.state = newState;
		switch(newState) {
		case BROWSE:
			this.canvas.addTouchClips(this.typeButtons);
			this.canvas.addTouchClips(this.actionButtons);
			break;
		case CONFIRM_TRAIN:
			// The prompt is built from the constants, so changing TRAIN_COST or TRAIN_EXP also
			// changes what the player is asked.
			this.dialog.showTimed("是否消耗" + TRAIN_COST + "铜钱为此兵种增加" + TRAIN_EXP + "经验?", (byte)2, this.state);
			this.canvas.addTouchClip(this.confirmButton);
			this.canvas.addTouchClip(this.cancelButton);
			break;
		case NO_ENOUGH_COINS:
			this.dialog.showTimed("您的铜钱不足,是否前往商城购买?", (byte)2, this.state);
			this.canvas.addTouchClip(this.confirmButton);
			this.canvas.addTouchClip(this.cancelButton);
			break;
		}
	}

	void setPendingState(byte next) {
		this.pendingState = next;
	}

	public void update() {
		// Touch clips change only here in update and never inside the touch callbacks that request
		// the change.
		if(this.pendingState != this.state) {
			this.setState(this.pendingState);
			this.pendingState = this.state;
		}
		// Outside BROWSE the dialog is up, and dialogFocus (0 none, 1 confirm, 2 cancel) follows
		// the hovered dialog button for draw.
		if(this.state != BROWSE) {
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

	public void draw(Graphics g) {
		this.titlePanel.draw(g);
		this.coinIcon.paintAt(g, 864, 60);
		this.coinPainter.drawNumber(g, 930, 48, GameProgress.getCoins());
		for(int i = 0; i < this.cards.length; i++) {
			this.drawCard(g, i);
		}
		switch(this.state) {
		case BROWSE:
			// The select frame is centred on the chosen card: for type 2 that is x = 40 + 488 +
			// 110 = 638.
			this.selectFrame.paintAt(g, this.cardX + this.cardStep * this.selectedType + this.cardWidth / 2, this.cardY + 240);
			GraphicsUtils.drawStyledText(g, "训练:消耗" + TRAIN_COST + "铜钱,所选兵种经验+" + TRAIN_EXP, 640, 598, 96, 30, -1);
			GraphicsUtils.drawButtons(g, this.actionButtons, this.actionLabels, this.pressedPatch, this.normalPatch);
			break;
		default:
			// In the dialog states only the dialog is drawn over the cards; the action buttons are
			// hidden because they are also unregistered.
			if(this.dialog.isShown()) {
				this.dialog.draw(g, this.dialogFocus);
			}
			break;
		}
	}

	private void drawCard(Graphics g, int type) {
		int x = this.cardX + this.cardStep * type;
		int centerX = x + this.cardWidth / 2;
		this.cards[type].draw(g);
		GraphicsUtils.drawLabel(g, this.nameImages[type], centerX, this.cardY + 40, 96);
		this.soldierSprites[type].paintAt(g, centerX, this.cardY + 280);
		int level = GameProgress.getSoldierLevel(type);
		// A type at level 0 or below is shown as locked with no experience line, so need is never
		// read for it.
		if(level <= 0) {
			GraphicsUtils.drawStyledText(g, "未解锁", centerX, this.cardY + 360, 96, 30, 0xFF888888);
			return;
		}
		GraphicsUtils.drawStyledText(g, "等级" + level, centerX, this.cardY + 330, 96, 30, -1);
		int need = GameProgress.getSoldierExpNeeded(type);
		GraphicsUtils.drawStyledText(g, GameProgress.getSoldierExp(type) + "/" + need, centerX, this.cardY + 375, 96, 26, -1);
		// The bar is capped at 100 percent, e.g. 1500 of 1000 needed gives 150 and is drawn as
		// 100; need is the divisor, so it must not be 0 for an unlocked type.
		this.expBar.drawProgress(g, x + 20, this.cardY + 400, this.cardWidth - 40, Math.min(100, GameProgress.getSoldierExp(type) * 100 / need));
	}

	public void handleEvent(int key) {
		switch(key) {
		// Key 4 (back) leaves the screen from BROWSE and otherwise only closes the dialog.
		case 4:
			if(this.state == BROWSE) {
				this.leave();
			}
			else {
				this.setPendingState(BROWSE);
			}
			break;
		}
	}

	public void releaseResources() {
		// All four button groups are removed regardless of state, so whichever set is registered
		// at the time gets cleared.
		this.canvas.removeTouchClips(this.typeButtons);
		this.canvas.removeTouchClips(this.actionButtons);
		this.canvas.removeTouchClip(this.confirmButton);
		this.canvas.removeTouchClip(this.cancelButton);
		this.titlePanel.release();
		this.titlePanel = null;
		this.coinIcon.release();
		this.selectFrame.release();
		for(int i = 0; i < this.soldierSprites.length; i++) {
			this.soldierSprites[i].release();
		}
		this.coinPainter.release();
		this.dialog.release();
	}

	void selectType(int type) {
		this.selectedType = (byte)type;
	}

	/**
	 * A locked type (level 0) can't be trained: its level-up cost is 0, so
	 * GameProgress.addLevelProgress would never stop.
	 */
	void askTrain() {
		// Sound 16 goes with this refusal toast, while a successful training plays 15.
		if(GameProgress.getSoldierLevel(this.selectedType) <= 0) {
			ToastHelper.showToast("该兵种尚未解锁");
			this.canvas.soundEffects.trigger(16);
			return;
		}
		this.setPendingState(CONFIRM_TRAIN);
	}

	/**
	 * Spends the coins and adds the experience, or opens the go-to-shop prompt when coins are
	 * short. Returns whether the type was trained.
	 */
	boolean train() {
		// Rechecked when the player confirms; a locked type just goes back to browsing.
		if(GameProgress.getSoldierLevel(this.selectedType) <= 0) {
			this.setPendingState(BROWSE);
			return false;
		}
		if(GameProgress.getCoins() < TRAIN_COST) {
			this.setPendingState(NO_ENOUGH_COINS);
			return false;
		}
		// Coins are taken before the experience is added, and the single saveState comes after
		// both and after the mission event, so it records the whole training.
		GameProgress.addGold(-TRAIN_COST);
		// The type is passed one-based, so type 0 goes as 1.
		GameProgress.addLevelProgress((byte)(this.selectedType + 1), TRAIN_EXP);
		MissionPanel.triggerMissionEvent((byte)13);
		GameProgress.saveState();
		this.canvas.soundEffects.trigger(15);
		this.setPendingState(BROWSE);
		return true;
	}

	void openSkills() {
		this.canvas.setPendingStateAsync((byte)21, new HashMap());
	}

	void openCoinShop() {
		HashMap params = new HashMap();
		// shopIndex "2" pre-selects ShopScene's mystery chest, the item that pays out coins.
		params.put("shopIndex", "2");
		this.canvas.setPendingStateAsync((byte)3, params);
	}

	void leave() {
		// State 7, the city, is also where the back key leads from BROWSE.
		this.canvas.setPendingStateAsync((byte)7, new HashMap());
	}

	/** One handler for every button of the screen: what it does is picked by kind and index. */
	private class Action implements TouchHandler {
		/**
		 * The button kinds; index means the card number for SELECT, the action slot for ACTION,
		 * and is unused for CONFIRM and CANCEL.
		 */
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
			// Press and drag return true; the work is done only on release.
			return true;
		}

		@Override
		public boolean onRelease(int x, int y) {
			switch(this.kind) {
			case SELECT:
				selectType(this.index);
				break;
			case ACTION:
				switch(this.index) {
				case 0:
					askTrain();
					break;
				case 1:
					openSkills();
					break;
				default:
					leave();
					break;
				}
				break;
			case CONFIRM:
				// One confirm button serves both dialogs, so the current state decides whether it
				// trains or opens the coin shop.
				if(state == CONFIRM_TRAIN) {
					train();
				}
				else if(state == NO_ENOUGH_COINS) {
					openCoinShop();
				}
				break;
			case CANCEL:
				// Cancel always returns to browsing, whichever dialog is shown.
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
