/*
 * Handler behind the dialog's confirm button, dispatching on the view's state. In STATE_CONFIRM it
 * checks the card's cost against the player's points and then adds the hero, switches to the
 * duplicate or full-roster error, or reports too few points. In STATE_ERROR_FULL it forwards to
 * canvas state 14 with index "0".
 */
package app.battle2;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;

import java.util.HashMap;

class RecruitHandler implements TouchHandler {

	final RecruitView owner;

	RecruitHandler(RecruitView view) {
		owner = view;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		boolean handled = false;
		owner.messageBox.reset();

		switch (owner.state) {
		case RecruitView.STATE_CONFIRM: {
			// The cost is the last three digits of the card's roleCodeBase entry, e.g. 100 for
			// card 0 and 200 for card 1.
			if (GameProgress.getPoints() >= owner
					.getRoleCode(owner.selectedRole)) {
				int code = owner.getRoleCode(owner.selectedRole);

				if (code <= 0)
					GraphicsUtils.warnAndThrow();
				// A unit with the same id already in the roster stops the recruit; its slot is
				// stored in selectedIndex before the state change so ConfirmHandler can forward
				// it.
				for (int i = 0; i < GameProgress.units.length; i++) {
					if (GameProgress.units[i] != null)
						if (owner.heroes[owner.selectedRole].getId() == GameProgress.units[i]
						.getId()) {
							owner.selectedIndex = i;
							GameProgress.addPoints(-code);
							owner.setState(RecruitView.STATE_ERROR_EXISTS);
							ForgeScreen.chosenHero = owner.heroes[owner.selectedRole];
							owner.loadRoles();
							handled = true;
							return handled; // 返回多层循环
						}
				}
				// addUnit returning false is taken as a full roster, and in that branch no points
				// are deducted.
				if (GameProgress.addUnit(owner.heroes[owner.selectedRole])) {
					owner.loadRoles();
					ToastHelper.showToast("["
							+ owner.heroes[owner.selectedRole].getName()
							+ "]招募成功!");

					GameProgress.addPoints(-code);
					owner.setState(RecruitView.STATE_IDLE);
					GameProgress.saveState();
				} else
					owner.setState(RecruitView.STATE_ERROR_FULL);
			} else {
				ToastHelper.showToast("您的积分不足,请继续努力!");
				owner.setState(RecruitView.STATE_IDLE);
			}
			handled = true;
			break;
		}

		case RecruitView.STATE_ERROR_FULL: {
			// The roster is full: the forge, on the first hero, fuses heroes to make room.
			HashMap map = new HashMap();
			map.put("index", "0");
			owner.canvas.setPendingStateAsync((byte) 14, map);
			handled = true;
			break;
		}
		}
		return handled;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return false;
	}

}
