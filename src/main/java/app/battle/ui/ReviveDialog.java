/*
 * Offers a revive purchase when the hero falls, with a buy button, a decline button and a
 * countdown. load queues the panel image, builds both buttons and starts a 10-step countdown
 * centred horizontally. update advances the countdown, and once it finishes it requests state 7,
 * the same state as the decline button. unload releases the images, removes the touch clips and
 * drops references.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.ui.CountdownNumber;

public class ReviveDialog {
	private final String[] buttonImagePaths = {"font/zi_64.png", "font/zi_0.png"};
	BattleStage game;
	private CountdownNumber tipLabel;

	private NinePatch patchLarge;
	private NinePatch patchSmall;
	private Button[] buttons;

	public ReviveDialog(BattleStage bs) {
		this.game = bs;
		load();
	}

	private void initButtons() {
		this.buttons = new Button[this.buttonImagePaths.length];
		for (int a = 0; a < this.buttons.length; a++) {
			// Buttons are spaced 283 pixels apart from x = 393, so button 0 is at 393 and button 1
			// at 676.
			this.buttons[a] = new Button(393 + (a * 283), 498, 212, 80, new ReviveButtonListener(this,a));
		}
	}
	
	public void load() {
		ResourceCache.enqueue("gui/ui_0.png");
		this.patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		tipLabel = new CountdownNumber(10, GameConfig.screenWidth >> 1, 420);
		initButtons();
		game.canvas.addTouchClips(this.buttons);
	}

	public void onTick(int tick) {
	}

	public void draw(Graphics g) {
		GraphicsUtils.drawLabel(g, "gui/ui_0.png", 324, 142, 20);
		GraphicsUtils.drawLabel(g, "font/zi_80.png", 519, 159, 20);
		
		GraphicsUtils.drawStyledText(g,"购买千年何首乌，可以原地", 408, 268, 20, 40, -1);
		GraphicsUtils.drawStyledText(g, "满血复活，是否购买？", 408, 330, 20, 40, -1);
		GraphicsUtils.drawButtons(g, this.buttons, this.buttonImagePaths, this.patchLarge, this.patchSmall);

		tipLabel.draw(g);
	}

	public void unload() {
		ResourceCache.release("gui/ui_0.png");
		ResourceCache.release("font/zi_80.png");
		for(int a = 0; a < buttonImagePaths.length; a++)
			ResourceCache.release(buttonImagePaths[a]);
		// The touch clips are removed before game is cleared, because game.canvas is still needed.
		game.canvas.removeTouchClips(buttons);
		tipLabel.release();
		tipLabel = null;
		buttons = null;
		patchLarge = patchSmall = null;
		game = null;
	}

	public void update() {
		tipLabel.update();
		// Once finished, each further update call requests state 7 again.
		if (tipLabel.isFinished())
			game.setPendingState((byte) 7);
	}
}
