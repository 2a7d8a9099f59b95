/*
 * Routes the forge screen's two buttons on release: index 0 fuses, index 1 goes back unless a
 * forced fusion is under way, and any other index does nothing.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class ForgeTabListener implements TouchHandler {

	private final byte buttonIndex;
	final ForgeScreen owner;

	ForgeTabListener(ForgeScreen owner, byte buttonIndex) {
		this.owner = owner;
		this.buttonIndex = buttonIndex;
	}
	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		switch (buttonIndex) {
		case 0:
			owner.fuse();
			return true;
		case 1:
			if (owner.forceFusion) {// 强制融合时不能返回
				return false;
			}
			owner.goBack();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}

}
