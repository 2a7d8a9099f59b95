/*
 * Confirm handler for the tip dialog: a release, unless the screen is busy, resets the dialog and,
 * from state 2, requests state 3 with shop index "1" and source tag "16". Press and drag are
 * always accepted.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

class ShopEntryListener implements TouchHandler {
	final EquipScreen owner;

	ShopEntryListener(EquipScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDrag(int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onPress(int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onRelease(int touchX, int touchY) {
		if (!owner.busy) {
			owner.tipDialog.reset();
			switch (owner.state) {
			case 2:
				// 跳转到商店
				HashMap vars = new HashMap();
				vars.put("shopIndex", "1");
				vars.put("fromWhere", "16");
				owner.canvas
						.setPendingStateAsync((byte) 3, vars);
				break;
			}
		}
		return true;
	}
}
