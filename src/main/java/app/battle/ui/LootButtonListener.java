/*
 * Routes a release of the loot screen's confirm button to LootScreen.onBack. Both presses and
 * releases are absorbed.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class LootButtonListener implements TouchHandler {
	LootButtonListener(LootScreen parent){
		this.parent = parent;
	}
	final private LootScreen parent;
	
	@Override
	public boolean onPress(int action, int position) {
		return true;
	}

	@Override
	public boolean onRelease(int action, int position) {
		this.parent.onBack();
		return true;
	}

	@Override
	public boolean onDrag(int action, int position) {
		return false;
	}
}
