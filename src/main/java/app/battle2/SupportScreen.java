/*
 * Support screen that draws a title banner, a block of contact text ending in a version string
 * read from resources, and two buttons. The button image paths and bounds arrays are parallel:
 * initView builds one Button for each path and gives it that index, so AboutButtonListener's cases
 * 0 and 1 match the first and second entries. The back key and the second button both lead to
 * backToMenu.
 */
package app.battle2;

import android.graphics.NinePatch;

import com.luckybird.mmmjxy.R;

import app.draw.Graphics;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.TextPanel;
import operator.CarrierDetector;

import java.util.HashMap;

public class SupportScreen {
	private TextPanel titleBanner;
	/**
	 * Must be as long as buttonBounds, because the loop in initView sizes itself by this array and
	 * indexes both.
	 */
	private String[] buttonImagePaths = {"font/zi_137.png", "font/zi_0.png"};
	private Button[] buttons;
	private int[][] buttonBounds = {{176, 635, 292, 80}, {976, 635, 212, 80}};
	private NinePatch largePatch;
	private NinePatch smallPatch;
	int textColor = -1;
	int outlineColor = -1;
	boolean outlined = false;
	public MainCanvas canvas;	

	public SupportScreen(MainCanvas canvas, HashMap initData) {
		super();
		this.canvas = canvas;
		initView();
		onShow();
	}

	private void drawFrame(Graphics g) {
		// Draws every button together with its image label, picking between the two patches the
		// same way HelpScreen does.
		GraphicsUtils.drawButtons(g, buttons, buttonImagePaths, largePatch, smallPatch);
	}

	public void initView() {
		titleBanner = new TextPanel("title/biaoti_24.png");
		
		ResourceCache.enqueue("gui/an_0.png");
		largePatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		smallPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		buttons = new Button[buttonImagePaths.length];
		for (int i = 0; i < buttons.length; ++i) {
			buttons[i] = new Button(buttonBounds[i][0], buttonBounds[i][1],
					buttonBounds[i][2], buttonBounds[i][3], new AboutButtonListener(this, i));
		}
		canvas.addTouchClips(buttons);
	}


	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 4: // back key
			backToMenu();
			break;
		default:
			break;
		}
	}

	public void drawAbout(Graphics g) {
		titleBanner.draw(g);
		GraphicsUtils.drawWrappedOutlinedText(g,
				"中文名称：萌将西游\n应用类型：角色扮演\n公司名称：示例游戏工作室\n客服电话：000-00000000\n客服QQ:000000\nsupport@studio.example\n版本号:"
						+ CarrierDetector.getResourceString(R.string.version) + "\n", 100, 140, 1100, 44,textColor, 36, outlined, outlineColor);
		drawFrame(g);
	}

	public void onShow() {
		
	}

	public void release() {		
		titleBanner.release();
		titleBanner = null;
		canvas.removeTouchClips(buttons);
		// Unlike HelpScreen, this also releases the an_0 image that initView queued.
		ResourceCache.release("gui/an_0.png");
	}

	public void onHide() {

	}

	public void backToMenu() {
		// Same target state 7, with an empty map, as the help screen's return path.
		canvas.setPendingStateAsync((byte) 7, new HashMap());
	}
}
