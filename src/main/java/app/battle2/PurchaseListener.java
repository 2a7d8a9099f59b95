/*
 * Billing callback for the heal purchase: success cures the hero and enters battle, while failure
 * shows a message and queues the popup state.
 */
package app.battle2;

import mm.activation.ResponseListener;

class PurchaseListener implements ResponseListener {
	final HeroSelectScreen owner;

	PurchaseListener(HeroSelectScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(String paramString) {
		owner.enterBattle();
	}

	@Override
	public void onError(String paramString) {
		owner.showMessage("订购失败!");
		owner.setPendingState(HeroSelectScreen.NO_ENOUGH_GOLD);
	}
}
