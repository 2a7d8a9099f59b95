/*
 * Touch handler for one hero portrait in the grid: it claims every gesture and on release makes
 * its fixed hero index the screen's selected hero.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class FaceClickListener implements TouchHandler {
	final HeroSelectScreen owner;
	private final byte heroIndex;

	FaceClickListener(HeroSelectScreen owner, byte heroIndex) {
		this.owner = owner;
		this.heroIndex = heroIndex;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		owner.selectHero(heroIndex);
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
	
}
