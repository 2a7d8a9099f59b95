/*
 * Touch handler for an ArmyUpgradeScreen button: on release it resets the screen's menu and sets
 * previous state 0, while press and drag are ignored.
 */
package app.battle2;

class ContinueListener implements iptv.geom.TouchHandler {
	final ArmyUpgradeScreen owner;

	ContinueListener(ArmyUpgradeScreen armyUpgradeScreen) {
		this.owner = armyUpgradeScreen;
	}

	@Override
	public boolean onPress(int i, int i2) {
		return false;
	}

	@Override
	public boolean onRelease(int i, int i2) {
		this.owner.menu.reset();
		this.owner.setPrevState((byte) 0);
		return false;
	}

	@Override
	public boolean onDrag(int i, int i2) {
		return false;
	}
}
