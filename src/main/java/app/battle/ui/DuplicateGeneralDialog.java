/*
 * Shows a modal message over the battle saying a general with the same name is already owned, with
 * one confirm button. load queues the panel image, loads the button nine-patches, builds the
 * button and registers it as a touch clip on the battle canvas. unload undoes that registration
 * and drops every reference, so it must run before the BattleStage is discarded.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

public class DuplicateGeneralDialog {
	private final String fontPath = "font/zi_1.png";
	BattleStage game;

	private NinePatch patchLarge;
	private NinePatch patchSmall;
	private Button okButton;

	public DuplicateGeneralDialog(BattleStage bs) {
		this.game = bs;
		load();
	}

	private void initButton() {
			// The button uses fixed screen coordinates, placed inside the panel drawn at 324,142.
			this.okButton = new Button(534, 498, 212, 80, new DuplicateButtonListener(this));

	}
	
	public void load() {
		ResourceCache.enqueue("gui/ui_0.png");
		this.patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		initButton();
		// The touch clip is added only after initButton has created okButton.
		game.canvas.addTouchClip(this.okButton);
	}

	public void onTick(int tick) {
	}

	public void draw(Graphics g) {
		GraphicsUtils.drawLabel(g, "gui/ui_0.png", 324, 142, 20);
		GraphicsUtils.drawStyledText(g,"已有同名武将，", 408, 268, 20, 40, -1);
		GraphicsUtils.drawStyledText(g, "请融合武将。", 408, 330, 20, 40, -1);
		GraphicsUtils.drawButton(g, this.okButton, fontPath, this.patchLarge, this.patchSmall);
	}

	public void unload() {
		ResourceCache.release("gui/ui_0.png");
		ResourceCache.release(fontPath);
		// The touch clip is removed before game is cleared, because game.canvas is still needed
		// here.
		game.canvas.removeTouchClip(okButton);
		okButton = null;
		patchLarge = patchSmall = null;
		game = null;
	}

	public void update() {
	}
}
