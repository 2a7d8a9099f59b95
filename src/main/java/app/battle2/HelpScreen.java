/*
 * Paged help screen with four text pages, indexed 0 to 3. Key codes 21 and 22 and the previous and
 * next touch buttons all lead into prevPage and nextPage, which keep the index in range and update
 * the arrow indicator's two flags. drawPage renders the banner, the indicator, a page counter, the
 * back button frame and the text for the current page. initView registers the three buttons with
 * the canvas and release removes them; release also nulls the banner and indicator, so drawPage
 * must not be called after it.
 */
package app.battle2;

import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.AnimatedArrow;
import iptv.ui.NumberLabel;
import iptv.ui.TextPanel;

import java.util.HashMap;

public class HelpScreen {
	private TextPanel titleBanner;
	private AnimatedArrow pageIndicator;
	private NumberLabel pageDots;
	private Button backButton;
	private Button prevButton;
	private Button nextButton;
	private NinePatch largePatch;
	private NinePatch smallPatch;
	int textColor = -1;
	int outlineColor = -1;
	boolean outlined = false;
	/**
	 * Current page, starting at 0 and held within 0..3 by prevPage and nextPage.
	 */
	private int pageIndex;

	public MainCanvas canvas;	

	public HelpScreen(MainCanvas canvas, HashMap initData) {
		super();
		this.canvas = canvas;
		initView();
		onShow();
	}

	

	private void drawFrame(Graphics g) {
		// A hovered back button is drawn with the an_1 patch and otherwise with an_0; the label
		// image is centred on the button in both cases.
		if (backButton.isHovered()) {
			GraphicsUtils.drawNinePatch(g, largePatch, backButton);
		} else {
			GraphicsUtils.drawNinePatch(g, smallPatch, backButton);
		}
		GraphicsUtils.drawLabel(g, "font/zi_0.png", backButton.centerX(), backButton.centerY(),96);
	}

	final void prevPage() {
		if (pageIndex > 0) {
			--pageIndex;
			// The flags say whether an earlier page exists and whether a later one does; for
			// example, stepping back from 3 to 2 passes true, true.
			pageIndicator.setShifted(pageIndex > 0, pageIndex < 3);
		}
	}

	final void nextPage() {
		if (pageIndex < 3) {
			++pageIndex;
			// At index 3 this passes true, false, so the indicator shows there is no next page.
			pageIndicator.setShifted(pageIndex > 0, pageIndex < 3);
		}
	}

	public void initView() {
		titleBanner = new TextPanel("title/biaoti_0.png");
		pageIndicator = AnimatedArrow.create(220, 644, 476, 644);
		// Sets the flags before any paging so that the indicator matches page 0 (false, true).
		pageIndicator.setShifted(pageIndex > 0, pageIndex < 3);
		pageDots = NumberLabel.create(388, 676);
		
		ResourceCache.enqueue("gui/an_0.png");
		largePatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		smallPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		backButton = new Button(976, 635, 212, 80, new HelpBackListener(this));
		prevButton = new Button(190, 638, 149, 81, new HelpPrevListener(this));
		nextButton = new Button(452, 638, 149, 81, new HelpNextListener(this));
		canvas.addTouchClip(backButton);
		canvas.addTouchClip(prevButton);
		canvas.addTouchClip(nextButton);
	}


	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 21: // left key
			prevPage();
			break;
		case 22: // right key
			nextPage();
			break;
		case 4: // back key
			backToMenu();
			break;
		default:
			break;
		}
	}

	public void drawPage(Graphics g) {	
		titleBanner.draw(g);	
		pageIndicator.draw(g);
		// The counter is one-based out of 4, so index 2 appears as 3 of 4.
		pageDots.draw(g, pageIndex + 1, 4, 96);
		drawFrame(g);		
		// Each case draws one fixed text block; an index outside 0..3 would draw no body text, but
		// the paging methods never produce one.
		switch (pageIndex) {
		case 0:
			GraphicsUtils
					.drawWrappedOutlinedText(
							g,
							"《萌将西游》为一款集轻松、搞笑、休闲为一体的策略养成游戏。本作是以西游记为背景，玩家在游戏中要建设自己的主城，通过武将养成和兵种的养成不断提高自己的实力，在关卡中玩家需要打败游戏中的各路神仙妖怪，最终揭开唐僧失踪之谜。\n\n游戏背景：\n故事发生在师徒四人西天取经回来之后。王母娘娘在天庭举办最新一届蟠桃盛会，各路神仙为了获得更多的蟠桃，你争我夺，最后连妖族也参与进来，天庭大乱，许多蟠桃不翼而飞，王母盛怒。八戒收到了蟠桃会大乱的消息，本想拉着孙悟空一起去趁乱打劫，没想到这时候沙和尚来了，弱弱的说了一句：大师兄~师父又被妖怪抓走了。。。",
							100, 100, 1100, 44, textColor, 36, outlined,
							outlineColor);
			break;
		case 1:
			GraphicsUtils
			.drawWrappedOutlinedText(
					g,
					"主城介绍：\n玩家主城里共有5个主要功能。\n1，  武将营：在这里可以查看自己的武将，进行武将的升级、强化、融合。\n2，  兵营：在这里可以查看自己的小兵，进行小兵升级的操作。\n3，  酒馆：在这里可以宴请各方豪杰，刷新武将。\n4，  神秘商人：花钱购买道具的地方。\n5，  多包阁：法宝系统。\n\n还有 “出征”、 “任务”、“排行榜”、“声音开关”4个选择按钮。",
					100, 100, 1000, 44, textColor, 36, outlined,
					outlineColor);
			break;
		case 2:
			GraphicsUtils
			.drawWrappedOutlinedText(
					g,
					"种族相克： \n鬼克仙、仙克妖、妖克鬼\n玩家出战武将是哪个族，玩家兵种就是哪个族的属性。\n此克制关系适用于兵与兵之间，兵与将之间，将与将之间。\n\n武将融合：\n在武将大营里玩家可以用武将融合的方式打造自己的最强武将！玩家需要牺牲掉一个已有的武将融合给自己心仪的武将，诞生的新武将属性将更加优秀！\n在主城的酒馆里可以不断的宴请各方豪杰，获得不同的武将喔~",
					100, 100, 1000, 44, textColor, 36, outlined,
					outlineColor);
			break;
		case 3:
			GraphicsUtils
			.drawWrappedOutlinedText(
					g,
					"排行榜：\n排行榜记录的是玩家单关最高得分。",
					100, 100, 1000, 44, textColor, 36, outlined,
					outlineColor);
			break;

		default:
			break;
		}
	}

	

	public void onShow() {
	}

	public void release() {		
		titleBanner.release();
		pageIndicator.release();
		titleBanner = null;
		pageIndicator = null;
		pageDots.release();
		pageDots = null;
		// The same three buttons added in initView must be removed here, or the canvas would keep
		// routing touches to this screen.
		canvas.removeTouchClip(backButton);
		canvas.removeTouchClip(prevButton);
		canvas.removeTouchClip(nextButton);
	}

	public void onHide() {
		pageIndicator.animate();
	}



	public void backToMenu() {
		// Requests canvas state 7 with an empty parameter map; the back key and the back button
		// both end here.
		canvas.setPendingStateAsync((byte) 7, new HashMap());
	}
}
