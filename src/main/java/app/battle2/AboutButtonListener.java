/*
 * Touch handler for one of the support screen's two buttons: the index fixed at construction picks
 * the release action, with 0 opening feedback and 1 returning to the menu; any other index does
 * nothing.
 */
package app.battle2;

import iptv.geom.TouchHandler;
import mm.activation.AnalyticsHelper;

class AboutButtonListener implements TouchHandler {
	private final int buttonIndex;
	final SupportScreen owner;
	AboutButtonListener(SupportScreen owner, int buttonIndex) {
		this.owner = owner;
		this.buttonIndex = buttonIndex;
	}
	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		switch (buttonIndex) {
		case 0:
			AnalyticsHelper.openFeedback();
			break;
		case 1:
			// back
			owner.backToMenu();			
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}

}
