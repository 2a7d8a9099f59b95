/*
 * Handles the two result-screen buttons. Button 0 starts a score upload, and button 1 leaves the
 * screen. While an upload is pending, releases are ignored and reported as not absorbed.
 */
package app.battle.ui;

import iptv.geom.TouchHandler;
import iptv.main.MainCanvas;

class ResultButtonListener implements TouchHandler {
	ResultButtonListener(ResultScreen parent,int idx){
		this.parent = parent;
		this.index = idx;
	}
	final private ResultScreen parent;
	final private int index;

	@Override
	public boolean onPress(int action, int position) {
		return true;
	}

	@Override
	public boolean onRelease(int action, int position) {
		boolean absorbed = true;
		if (this.parent.uploading) {
			absorbed = false;
		} else {
			switch (this.index) {
			case 0:
				// The flag is raised before the upload call, so ResultScreen.update starts polling
				// and drawContent switches to the loading animation.
				this.parent.uploading = true;
				MainCanvas.getInstance().serverClient.uploadScore(parent.getTotalScore());
				break;
			case 1:
				this.parent.onBack();
				break;
			}
		}
		return absorbed;
	}

	@Override
	public boolean onDrag(int action, int position) {
		return false;
	}
}
