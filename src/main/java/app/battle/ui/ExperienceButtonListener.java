/*
 * Routes a release of the experience screen's confirm button to ExperienceScreen.onBack. Both
 * presses and releases are absorbed.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;

class ExperienceButtonListener implements TouchHandler {
	ExperienceButtonListener(ExperienceScreen parent){
		this.parent = parent;
	}
	final private ExperienceScreen parent;
	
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
