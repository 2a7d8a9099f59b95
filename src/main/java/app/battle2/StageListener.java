/*
 * Handler for the two bottom tabs under the hero grid: action 0 starts a battle with the selected
 * hero or, if it is still healing, opens the heal offer, and action 1 returns to the menu.
 */
package app.battle2;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;

class StageListener implements TouchHandler {
	final HeroSelectScreen owner;
	private final byte action;

	StageListener(HeroSelectScreen owner, byte action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// Releases are ignored while setState is swapping touch areas.
		if (!owner.switching) {
			switch (action) {
			case 0:
				if (GameProgress.units[owner.selectedHero]
						.getStartTime() > System.currentTimeMillis()) {
					owner.setPendingState(HeroSelectScreen.BUY_OPTIONS);
				} else {
					try {
						owner.saveData.put("heroIndex", owner.selectedHero
								+ "");
						owner.canvas.setPendingStateWithTransition((byte) 1,
								owner.saveData);
						break;
					} catch (Exception e) {
						owner.returnToMenu();
						break;
					}
				}
				break;

			case 1:
				owner.returnToMenu();
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
