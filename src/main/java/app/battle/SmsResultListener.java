package app.battle;

import mm.activation.ResponseListener;

/**
 * Result of the order made by BattleStage.requestBilling for the HUD's target slot (0 heal, 1
 * lightning, 2 revive): the item is granted only when the order is paid.
 */
class SmsResultListener implements ResponseListener {
	final BattleStage stage;

	SmsResultListener(BattleStage stage) {
		this.stage = stage;
	}

	@Override
	public void onResponse(String result) {
		// targetSlot is read when the result arrives, so it must not change while the order is
		// pending.
		stage.handleMenuSelection(stage.hudLayer.targetSlot);
		stage.setPendingState((byte) 2);
	}

	@Override
	public void onError(String error) {
		stage.showPurchaseFailed(stage.hudLayer.targetSlot);
	}
}
