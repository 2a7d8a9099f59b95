/*
 * Screen that draws a title banner, a framed image label at a fixed spot and a centred text string
 * on each draw call. initView builds the banner and queues the two label images for loading, and
 * release frees the banner, so drawAnnouncement must not run after release.
 */
package app.battle2;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.TextPanel;

import java.util.HashMap;

public class AnnouncementScreen {
	private TextPanel banner;
	
	public MainCanvas canvas;	

	public AnnouncementScreen(MainCanvas canvas, HashMap initData) {
		super();
		this.canvas = canvas;
		initView();
		onShow();
	}

	
	private void drawFrame(Graphics g) {		
		GraphicsUtils.drawLabel(g, "gui/an_0.png", 977, 683, 96);
		GraphicsUtils.drawLabel(g, "font/zi_0.png", 977, 683, 96);
	}

	public void initView() {
		banner = new TextPanel("title/biaoti_8.png");
		ResourceCache.enqueue("gui/an_0.png");
		ResourceCache.enqueue("font/zi_0.png");
	}


	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		default:
			break;
		}
	}

	public void drawAnnouncement(Graphics g) {	
		banner.draw(g);		
		drawFrame(g);
		// Shifting the screen width and height right by one halves them, which gives the centre
		// point for the text.
		GraphicsUtils.drawStyledText(g, "公告", GameConfig.screenWidth>>1, GameConfig.screenHeight>>1, 66, 40, -1);
	}

	

	public void onShow() {
		
	}

	public void release() {		
		banner.release();
		banner = null;
	}

	public void onHide() {

	}


}
