/*
 * Response listener for an ArmyUpgradeScreen request. Success resets all and shows one toast, and
 * failure only shows another. Both end by setting previous state 0.
 */
package app.battle2;

import iptv.graphics.ToastHelper;

class ResetPointsCallback implements mm.activation.ResponseListener {
	final ArmyUpgradeScreen owner;

	ResetPointsCallback(ArmyUpgradeScreen armyUpgradeScreen) {
		this.owner = armyUpgradeScreen;
	}

	@Override
	public void onResponse(String str) {
		this.owner.resetAll();
		ToastHelper.showToast("洗点成功!");
		this.owner.setPrevState((byte) 0);
	}

	@Override
	public void onError(String str) {
		ToastHelper.showToast("洗点失败!");
		this.owner.setPrevState((byte) 0);
	}
}
