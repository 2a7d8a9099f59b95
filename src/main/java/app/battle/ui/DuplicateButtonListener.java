/*
 * Handles the confirm button of the duplicate-general dialog. Releasing the button hands the
 * battle's boss profile to the forge screen and asks the canvas to switch to state 14, passing a
 * string context.
 */
package app.battle.ui;

import app.battle2.ForgeScreen;
import iptv.geom.TouchHandler;

import java.util.HashMap;

class DuplicateButtonListener implements TouchHandler {
	DuplicateButtonListener(DuplicateGeneralDialog parent){
		this.parent = parent;
	}
	final private DuplicateGeneralDialog parent;
	
	@Override
	public boolean onPress(int action, int position) {
		// Presses are not absorbed, so only the release acts.
		return false;
	}

	@Override
	public boolean onRelease(int action, int position) {
		boolean absorbed = true;
		// The context map carries the next view and the stage's extraLevel as strings to the
		// pending state.
		HashMap<String,String> tempContext = new HashMap<String,String>();
		tempContext.put("force", "fuck");
		tempContext.put("nextView", "7");
		tempContext.put("index", parent.game.extraLevel+"");
		ForgeScreen.chosenHero = parent.game.battleField.boss.profile;
		// The switch is requested asynchronously, so the dialog stays live until the canvas
		// applies the new state.
		parent.game.canvas.setPendingStateAsync((byte)14, tempContext);
		return absorbed;
	}

	@Override
	public boolean onDrag(int action, int position) {
		return false;
	}
}
