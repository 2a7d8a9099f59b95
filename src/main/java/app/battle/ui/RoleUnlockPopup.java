/*
 * Announces that a new soldier type was unlocked, showing a message box and that type's sprite.
 * load picks the text and sprite from game.selectedUnit, then builds the confirm button from the
 * message box's centre button area. update tracks hover to choose the button's drawn state, and
 * confirming requests state 12.
 */
package app.battle.ui;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Button;
import iptv.io.SpriteActor;
import iptv.ui.PopupDialog;

public class RoleUnlockPopup {
	private PopupDialog messageBox;
	private SpriteActor roleSprite;
	private byte buttonState;
	private BattleStage game;
	private Button okButton;

	public RoleUnlockPopup(BattleStage bs) {
		this.game = bs;
		load();
		onEnter();
	}
	
	private void updateButtonState() {
		if (this.okButton.isHovered()) {
			this.buttonState = 1;
		} else {
			this.buttonState = 0;
		}
	}

	public void load() {
		this.messageBox = new PopupDialog();
		// Values 3, 4 and 5 each pick a message and a sprite. draw paints roleSprite without a
		// check, so it needs one of these values.
		switch (game.selectedUnit) {
		case 3:
			this.messageBox.showTimed("[弓兵]已解锁。",(byte)1,(byte)15);
			this.roleSprite = new SpriteActor("role/enemy_1_3.role", 1);
			break;
		case 4:
			this.messageBox.showTimed("[术士]已解锁。",(byte)1,(byte)15);
			this.roleSprite = new SpriteActor("role/enemy_1_4.role", 1);
			break;
		case 5:
			this.messageBox.showTimed("[巨猿]已解锁。",(byte)1,(byte)15);
			this.roleSprite = new SpriteActor("role/enemy_1_5.role", 1);
			break;
		}

		// Needs messageBox to exist first, since the button takes its area from the box's centre
		// button.
		this.okButton = new Button(this.messageBox.getCenterButton(), new RoleUnlockButtonListener(this));
		
		game.canvas.addTouchClip(this.okButton);
	}

	public void onTick(int tick) {
	}

	public void draw(Graphics g) {
		this.messageBox.draw(g, this.buttonState);
		// The sprite is centred horizontally, 128 pixels below the vertical middle of the screen.
		this.roleSprite.paintAt(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight / 2) + 88 + 40);
	}

	public void onEnter() {
	}

	public void unload() {
		if (this.messageBox != null) {
			this.messageBox.release();
			this.messageBox = null;
		}
		if (this.roleSprite != null) {
			this.roleSprite.release();
			this.roleSprite = null;
		}
		if (this.okButton != null) {
			// The touch clip is removed before game is cleared, because game.canvas is still
			// needed.
			game.canvas.removeTouchClip(this.okButton);
			this.okButton = null;
		}
		game = null;
	}

	public void update() {
		// A hovered button gives state 1 and any other case gives 0, which draw passes to
		// messageBox.
		updateButtonState();
	}
	
	public void goNext(){
		
		game.setPendingState((byte) 12);
	}
}
