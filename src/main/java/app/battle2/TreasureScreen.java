package app.battle2;

import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.geom.TouchHandler;
import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;
import iptv.ui.PopupDialog;

/**
 * The city's gift panel (city sub-state 4), opened from the bonus button. GameProgress.getBonus()
 * is the gift step: 0 and 1 each offer one gift, from 2 on the button is gone. Claiming grants
 * the gift, moves to the next step, saves and closes the panel.
 */
public class TreasureScreen {
	// A gift is worth one coin upgrade of a hero (HeroUpgradeScreen.upgradeCost).
	static final int GIFT_COINS = 6000;
	// And one peach, the amount HeroUpgradeScreen eats at a time (field 3).
	static final int GIFT_PEACHES = 1;

	private final CityScreen owner;
	private final PopupDialog dialog;
	private final Button claimButton;
	private final Button closeButton;
	private byte focus;
	/** Set by the first claim, so a second tap before the panel closes grants nothing. */
	private boolean claimed;

	/**
	 * Only steps 0 and 1 exist: CityScreen indexes its two-entry bonus arrays with getBonus().
	 */
	public static boolean isAvailable() {
		// Only steps 0 and 1 give true. A negative step also gives false.
		return GameProgress.getBonus() >= 0 && GameProgress.getBonus() <= 1;
	}

	public TreasureScreen(CityScreen owner) {
		this.owner = owner;
		this.dialog = new PopupDialog();
		// Step 0 shows "礼包1" and step 1 shows "礼包2".
		this.dialog.showTimed("礼包" + (GameProgress.getBonus() + 1) + ":\n铜钱X" + GIFT_COINS + "，蟠桃X" + GIFT_PEACHES
				+ "，是否领取?", (byte)2, (byte)4);
		this.claimButton = new Button(this.dialog.getPairLeftButton(), new Action(true));
		this.closeButton = new Button(this.dialog.getPairRightButton(), new Action(false));
		// The buttons stay registered from here until release() removes them.
		owner.canvas.addTouchClip(this.claimButton);
		owner.canvas.addTouchClip(this.closeButton);
	}

	public void handleEvent(int key) {
		switch(key) {
		case 4: {
			this.close();
			break;
		}
		}
	}

	public void draw(Graphics g) {
		this.dialog.draw(g, this.focus);
	}

	/**
	 * Called every frame while the panel shows.
	 */
	public void onShow() {
		if(this.claimButton.isHovered()) {
			this.focus = 1;
		}
		else if(this.closeButton.isHovered()) {
			this.focus = 2;
		}
		else {
			this.focus = 0;
		}
	}

	public void release() {
		this.owner.canvas.removeTouchClip(this.claimButton);
		this.owner.canvas.removeTouchClip(this.closeButton);
		this.dialog.reset();
		this.dialog.release();
	}

	/**
	 * Grants the gift of the current step once: a second claim after the last step does nothing.
	 */
	void claim() {
		// The claimed flag stops a double tap. isAvailable stops a claim after the last step.
		if(!this.claimed && isAvailable()) {
			this.claimed = true;
			GameProgress.addGold(GIFT_COINS);
			// Field 3 is 蟠桃, the same index as ShopScene.itemNames.
			GameProgress.addItemCount(3, GIFT_PEACHES);
			// The step advances and is saved before loadBonusButton, so the city button shows the
			// new step. From step 2 the button is gone.
			GameProgress.addBonus(1);
			GameProgress.saveState();
			this.owner.loadBonusButton();
			MainCanvas.getInstance().soundEffects.trigger(15);
			ToastHelper.showToast("领取成功!");
		}
		// close runs even when nothing was granted, so every tap on claim leaves the panel.
		this.close();
	}

	void close() {
		// This only queues the city's sub-state 0, and the owner applies it later.
		this.owner.setPendingState((byte)0);
	}

	/** The panel's two buttons: claim, or close without claiming. */
	private class Action implements TouchHandler {
		private final boolean claims;

		Action(boolean claims) {
			this.claims = claims;
		}

		@Override
		public boolean onPress(int x, int y) {
			return true;
		}

		@Override
		public boolean onRelease(int x, int y) {
			if(this.claims) {
				claim();
			}
			else {
				close();
			}
			return true;
		}

		@Override
		public boolean onDrag(int x, int y) {
			return true;
		}
	}
}
