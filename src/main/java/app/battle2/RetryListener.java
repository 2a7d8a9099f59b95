/*
 * Touch handler for an ArmyUpgradeScreen button. On release it resets the menu. When
 * DebugLog.paused is set, it then resets all and sets previous state 0 directly; otherwise it
 * calls requestBuy.
 */
package app.battle2;

import iptv.debug.DebugLog;

class RetryListener implements iptv.geom.TouchHandler {
	final ArmyUpgradeScreen owner;

	RetryListener(ArmyUpgradeScreen armyUpgradeScreen) {
		this.owner = armyUpgradeScreen;
	}

	@Override
	public boolean onPress(int i, int i2) {
		return false;
	}

	@Override
	public boolean onRelease(int i, int i2) {
		this.owner.menu.reset();
		if (DebugLog.paused) {
			this.owner.resetAll();
			this.owner.setPrevState((byte) 0);
		} else {
			this.owner.requestBuy();
		}
		return false;
	}

	@Override
	public boolean onDrag(int i, int i2) {
		return false;
	}
}
