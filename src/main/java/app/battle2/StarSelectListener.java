/*
 * Touch handler for one cell of an ArmyUpgradeScreen grid. Pressing records the cell as the
 * screen's selected column and row. Releasing upgrades it and plays sound 15 only when the cell is
 * unlocked, the remaining points cover its missing pips and canLearn allows it. Otherwise sound 16
 * plays, with a toast only when the cell is unlocked.
 */
package app.battle2;

import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;

class StarSelectListener implements iptv.geom.TouchHandler {
	final ArmyUpgradeScreen owner;
	private final int column;
	private final int row;

	StarSelectListener(ArmyUpgradeScreen armyUpgradeScreen, int column, int row) {
		this.owner = armyUpgradeScreen;
		this.column = column;
		this.row = row;
	}

	@Override
	public boolean onPress(int x, int y) {
		this.owner.selectedCol = this.column;
		this.owner.selectedRow = this.row;
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		if (this.owner.isUnlocked(this.column, this.row)) {
			// Both checks must pass. For example, 2 remaining points against 3 missing pips fails
			// even if canLearn is true.
			if (this.owner.remainingPoints >= this.owner.getMissingPips(this.column, this.row) && this.owner.canLearn(this.column, this.row)) {
				this.owner.upgrade(this.column, this.row);
				MainCanvas.getInstance().soundEffects.trigger(15);
			} else {
				ToastHelper.showToast("剩余评星不足");
				MainCanvas.getInstance().soundEffects.trigger(16);
			}
		} else {
			MainCanvas.getInstance().soundEffects.trigger(16);
		}
		return false;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}
}
