/*
 * Runs a recruit screen where two cards show the hero at the current page (0 to 26) at three and
 * four stars, and the player spends points to add one to GameProgress. setState is a small state
 * machine that, on each change, tears down the old state's dialog and touch buttons on the canvas
 * and registers the new state's. The handler classes call back into it through package fields such
 * as state, selectedRole and selectedIndex. The constructor runs init, which must build messageBox
 * before createButtons and the buttons before the first setState. update and paint run per frame,
 * and release unregisters the buttons and frees the title image.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.ui.AnimatedArrow;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberLabel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;

import java.util.HashMap;

/**
 * 招募界面. 让玩家花费积分招募新武将.
 */
public class RecruitView {

    private Button[] cardButtons;

	public MainCanvas canvas;

	/**
	 * The pager buttons are created with zero bounds, so each frame copies the arrow bounds onto
	 * them; the shift flags match the 0 to 26 limits of prevPage and nextPage.
	 */
	public void update() {
		pagerArrows.setShifted(rolePage > 0, rolePage < 26);
		pagerArrows.animate();

		pagerButtons[0].setBounds(pagerArrows.getFirstBounds());
		pagerButtons[1].setBounds(pagerArrows.getSecondBounds());

		// 鼠标悬停检测,并自动选中当前鼠标按到的对话框按钮
		switch (state) {
		case STATE_CONFIRM:
		case STATE_ERROR_FULL: {
			updateSelected();
			break;
		}
		}
	}

    public void onShow() {
    }

    /**
     * setState(STATE_INIT) runs the teardown of the current state and then matches no set-up case,
     * so no buttons stay registered.
     */
    public void release() {
		// Leaving the state takes its buttons off the canvas
		setState(STATE_INIT);
		// 卸载内存:
        titleImage.release();
        titleImage = null;
    }

    /**
     * state constants 子状态编号常量:
     */
    static final byte STATE_IDLE = 0;
    static final byte STATE_CONFIRM = 5;
    static final byte STATE_ERROR_FULL = 7;
    static final byte STATE_ERROR_EXISTS = 8;
    static final byte STATE_INIT = -128;

    /**
     * Starting at STATE_INIT means the first setState, from init, removes nothing, since no
     * teardown case matches.
     */
    byte state = STATE_INIT;

	/**
	 * role is a card index and must be 0 or 1; the cost is the last three digits, e.g. 43210200 %
	 * 1000 = 200.
	 */
	protected int getRoleCode(byte role) {
		return roleCodeBase[role] % 1000;
	}

	/**
	 * Card index chosen by RoleSelectHandler; it selects both the heroes entry and the cost.
	 */
	byte selectedRole;
	/**
	 * Roster slot of the already-owned matching unit, set by RecruitHandler and read by
	 * ConfirmHandler.
	 */
	int selectedIndex;

	PopupDialog messageBox;

    private Button confirmButton;
    private Button cancelButton;
    private Button[] pagerButtons;
    private Button backButton;
    private Button closeButton;

    private AnimatedArrow pagerArrows;
    private NumberLabel pageIndicator;
    private TextPanel titleImage;

    private NumberPainter statBar7;
    private NumberPainter statBar1;
    private NumberPainter statBar2;
    private NumberPainter statBar3;
    private NumberPainter statBar4;
    private NumberPainter statBar5;
    private NinePatch dialogPatchLarge;
    private NinePatch dialogPatchSmall;

    private byte rolePage;

    private SpriteActor[] roleSprites;
    private Bitmap[] heroIcons;
    Hero[] heroes;

    /**
     * Teardown switches on the old state, so it must run before this.state is assigned; set-up
     * then switches on the new one. Calling with the current state tears it down and builds it
     * again, and every STATE_IDLE set-up reloads the cards.
     */
    public void setState(byte state) {

		switch (this.state) {
		case STATE_IDLE:
			canvas.removeTouchClips(cardButtons);
			canvas.removeTouchClips(pagerButtons);
			canvas.removeTouchClip(backButton);
			break;

		case STATE_CONFIRM:
			messageBox.reset();
			canvas.removeTouchClip(confirmButton);
			canvas.removeTouchClip(cancelButton);
			break;

		case STATE_ERROR_FULL:
			messageBox.reset();
			canvas.removeTouchClip(confirmButton);
			canvas.removeTouchClip(cancelButton);
			break;

		case STATE_ERROR_EXISTS:
			messageBox.reset();
			canvas.removeTouchClip(closeButton);
			break;
		}

		this.state = state;

		switch (state) {
		case STATE_IDLE:
			loadRoles();
			canvas.addTouchClips(cardButtons);
			canvas.addTouchClips(pagerButtons);
			canvas.addTouchClip(backButton);
			break;

		case STATE_CONFIRM:
			// For card 0 the prompt reads 是否花费100积分招募 followed by the hero's name.
			messageBox.showTimed("是否花费" + getRoleCode(selectedRole) + "积分招募"
					+ heroes[selectedRole].getName() + "?",
					(byte) 2, STATE_CONFIRM);
			canvas.addTouchClip(confirmButton);
			canvas.addTouchClip(cancelButton);
			break;

		// Registers the same confirm and cancel buttons as STATE_CONFIRM; RecruitHandler tells the
		// two apart by state.
		case STATE_ERROR_FULL:
			messageBox.showTimed("武将营已满，请先去融合武将。",
					(byte) 2, STATE_ERROR_FULL);
			// Two buttons, as the mode-2 dialog draws them: fuse (RecruitHandler) or cancel.
			canvas.addTouchClip(confirmButton);
			canvas.addTouchClip(cancelButton);
			break;

		case STATE_ERROR_EXISTS:
			messageBox.showTimed("已有同名武将，请融合武将。",
					(byte) 1, STATE_ERROR_EXISTS);
			canvas.addTouchClip(closeButton);
			break;
		}
	}

	public void returnToMain() {
		canvas.setPendingStateAsync((byte) 12, null);
	}

	/**
	 * Only key code 4 is handled: from STATE_IDLE it leaves through returnToMain, in
	 * STATE_ERROR_EXISTS it does nothing, and from any other state, STATE_INIT included, it goes
	 * to STATE_IDLE.
	 */
	public void onKey(int key) {
		switch (state) {
		default:
			switch (key) {
			case 4:
				if (state == STATE_IDLE) {
					returnToMain();
				} else if (state != STATE_ERROR_EXISTS) {
					setState(STATE_IDLE);
				}
				break;
			}
			break;
		}
	}

	/**
	 * Draw order sets the layering: header and cards first, then the back button or the dialog,
	 * then the page indicator and arrows, and the recruit buttons last.
	 */
	public void paint(Graphics graphics) {
		// --1> 绘制标题栏:
		drawHeader(graphics);
		
		// -绘制武将卡:
		drawCards(graphics);
		
		// -绘制状态信息(对话框):
		
		switch (state) {
		case STATE_IDLE:
			GraphicsUtils.drawButton(graphics, backButton, "font/zi_0.png",
					dialogPatchLarge, dialogPatchSmall);
			break;

		case STATE_CONFIRM:
		case STATE_ERROR_FULL:
		case STATE_ERROR_EXISTS:
			if (messageBox.isShown())
				messageBox.draw(graphics, hoverState);
			break;
		}

		// rolePage is zero-based, so page 0 is shown as 1 of 27.
		pageIndicator.draw(graphics, rolePage + 1, 27, 96);
		pagerArrows.draw(graphics);

		drawMessage(graphics);
	}

	/**
	 * Lays out one card inside a 500 by 536 panel at (px, py); every position below is an offset
	 * from that corner.
	 */
	private void drawRoleDetail(Graphics graphics, int px, int py, Hero role,
			SpriteActor spr) {
		panel.drawSized(graphics, px, py, 500, 536);

		if (spr != null) {
			spr.paintAt(graphics, px + 130, py + 258);
		}

		GraphicsUtils.drawLabel(graphics, "font/zi_88.png", px + 232, py + 18,
				20);
		GraphicsUtils.drawLabel(graphics, "font/zi_89.png", px + 408, py + 18,
				20);

		// Shows (star - 2) * 100, which is 100 for the star-3 card and 200 for the star-4 card.
		statBar7.drawDigits(graphics, px + 304, py + 18,
				(role.getStar() - 2) * 100, 20);

		GraphicsUtils.drawStyledText(graphics, role.getName(), px + 364,
				py + 136, 96, 36, role.getTitleColor());

		// Five star slots, of which the first star + 1 are filled: star 3 fills four and star 4
		// fills all five.
		for (int i = 0; i < 5; i++) {
			GraphicsUtils.drawLabel(graphics,
					(i < role.getStar() + 1 ? "gui/ui_50.png"
							: "gui/ui_51.png"), px + 238 + i * 50, py + 74, 20);
		}

		// Ten labels zi_17 to zi_26 in two columns 174 apart and five rows 40 apart from py + 280;
		// the digit rows below step by the same 40 pixels.
		for (int i = 0; i < 10; i++) {
			GraphicsUtils.drawCachedImage(graphics, "font/zi_" + (i + 17)
					+ ".png", px + 38 + (i / 5) * 174, py + 280 + (i % 5) * 40);
		}

		statBar1.drawDigits(graphics, px + 116, py + 282, role.getBoneFinal(),
				20);
		statBar1.drawDigits(graphics, px + 292, py + 282, role.getMaxMana(), 20);
		statBar2.drawDigits(graphics, px + 116, py + 322,
				role.getStrengthFinal(), 20);
		statBar2.drawDigits(graphics, px + 292, py + 322, role.getMaxHealth(),
				20);
		statBar3.drawDigits(graphics, px + 116, py + 362,
				role.getCultivationFinal(), 20);
		statBar3.drawDigits(graphics, px + 292, py + 362, role.getMoveSpeed(),
				20);
		statBar4.drawDigits(graphics, px + 116, py + 402,
				role.getAgilityFinal(), 20);
		statBar4.drawDigits(graphics, px + 374, py + 402,
				role.getAttackRange(), 20);
		GraphicsUtils.drawLabel(graphics, "font/zi_29.png", px + 406, py + 398,
				20);

		statBar5.drawDigits(graphics, px + 116, py + 442,
				role.getCommandFinal(), 20);
		statBar5.drawDigits(graphics, px + 374, py + 442, role.getDefense(), 20);

		GraphicsUtils.drawCachedImage(graphics, "font/zi_41.png", px + 38,
				py + 480);
		GraphicsUtils.drawStyledText(graphics, getRoleName(role.getId()),
				px + 112, py + 480, 20, 24, -1);

	}

	/**
	 * Maps an id from 1 to 27 to its display string; any other id gives an empty string.
	 */
	private String getRoleName(int roleCode) {
		String roleName;

		switch (roleCode) {
		case 1:
			roleName = "三根毫毛";
			break;
		case 2:
			roleName = "九齿钉耙";
			break;
		case 3:
			roleName = "大浪淘沙";
			break;
		case 4:
			roleName = "乾坤圈";
			break;
		case 5:
			roleName = "哮天犬";
			break;
		case 6:
			roleName = "石破天惊";
			break;
		case 7:
			roleName = "幽冥鬼爪";
			break;
		case 8:
			roleName = "虎啸山林";
			break;
		case 9:
			roleName = "夜叉探海";
			break;
		case 10:
			roleName = "行云布雨";
			break;
		case 11:
			roleName = "腐尸毒";
			break;
		case 12:
			roleName = "黄泉之息";
			break;
		case 13:
			roleName = "六道轮回";
			break;
		case 14:
			roleName = "移山镇海";
			break;
		case 15:
			roleName = "玲珑塔";
			break;
		case 16:
			roleName = "天罗地网";
			break;
		case 17:
			roleName = "金光黄雾阵";
			break;
		case 18:
			roleName = "羊脂玉净瓶";
			break;
		case 19:
			roleName = "紫金红葫芦";
			break;
		case 20:
			roleName = "三昧真火";
			break;
		case 21:
			roleName = "芭蕉扇";
			break;
		case 22:
			roleName = "法天象地";
			break;
		case 23:
			roleName = "吞天噬地";
			break;
		case 24:
			roleName = "地动山摇";
			break;
		case 25:
			roleName = "风卷残云";
			break;
		case 26:
			roleName = "横扫天下";
			break;
		case 27:
			roleName = "天地同寿";
			break;
		default:
			roleName = "";
		}
		return roleName;
	}

	/**
	 * Card i sits at x = 108 + 558 * i, so 108 and 666, with its icon drawn 58 to the left and 16
	 * above. The loop relies on roleSprites and heroIcons being as long as heroes, which loadRoles
	 * keeps.
	 */
	private void drawCards(Graphics graphics) {
		final int scx = 108;
		int scy = 116;

		for (int i = 0; i < heroes.length; i++) {
			drawRoleDetail(graphics, i * 558 + scx, scy, heroes[i],
					roleSprites[i]);
			GraphicsUtils.drawBitmap(graphics, heroIcons[i], i * 558 + scx - 58,
					scy - 16);
		}
	}

	private void drawHeader(Graphics graphics) {
		titleImage.draw(graphics);

		GraphicsUtils.drawLabel(graphics, "font/zi_90.png", 821, 44, 20);
		GraphicsUtils.drawLabel(graphics, "font/zi_89.png", 897, 44, 20);

		statBar7.drawDigits(graphics, 993, 66, GameProgress.getPoints(), 36);
	}

	/**
	 * Recruit buttons appear only in STATE_IDLE while no dialog is shown.
	 */
	private void drawMessage(Graphics graphics) {
		if (!messageBox.isShown()) {
			switch (state) {
			case STATE_IDLE:
				GraphicsUtils.drawButtons(graphics, cardButtons, cardImagePaths,
						dialogPatchLarge, dialogPatchSmall);
				break;
			}
		}
	}

	// 对话框中被悬停的按钮: 1 确认, 2 取消, 0 无
	private byte hoverState;

	/**
	 * Confirm wins when both buttons report hover; paint passes the value to messageBox.draw.
	 */
	private void updateSelected() {
		if (confirmButton.isHovered())
			hoverState = 1;
		else if (cancelButton.isHovered())
			hoverState = 2;
		else
			hoverState = 0;
	}

	/**
	 * Needs messageBox to exist already, since the confirm, cancel and close buttons are built
	 * from its button getters. Card button i gets a RoleSelectHandler for card i at
	 * cardPositions[i], 220 by 80.
	 */
	void createButtons() {
		confirmButton = new Button(messageBox.getPairLeftButton(),
				new RecruitHandler(this));
		cancelButton = new Button(messageBox.getPairRightButton(), new BackHandler(this));
		
		pagerButtons = new Button[2];
		for (int i = 0; i < pagerButtons.length; i++) {
			pagerButtons[i] = new Button(0, 0, 0, 0, new PageArrowHandler(this, i));
		}
		
		backButton = new Button(976, 635, 212, 80, new ReturnHandler(this));
		
		cardButtons = new Button[2];
		byte i = 0;
		for (; i < cardButtons.length; i++) {
			cardButtons[i] = new Button(cardPositions[i][0], cardPositions[i][1],
					220, 80, new RoleSelectHandler(this, i));
		}
		closeButton = new Button(messageBox.getCenterButton(), new ConfirmHandler(this));

	}

    public RecruitView(MainCanvas canvas, HashMap map) {
    	this.canvas = canvas;

        init();
        onShow();
    }

    private String[] cardImagePaths = {"font/zi_84.png", "font/zi_84.png"
    };
    private int[][] cardPositions = {{360, 294}, {918, 294}
    }; // 招募按钮的 ( X, Y ) 列表

    private final int[] roleCodeBase = {43210100, 43210200}; // 后三位为招募所需积分

	/**
	 * Both slots read the roleList entry at rolePage, loading and clearing the cache around each
	 * read, so the two cards show one hero at stars 3 and 4, level 1. The sprite path follows the
	 * page, e.g. page 0 loads iconic/pj1.role.
	 */
	final void loadRoles() {
		Hero[] result = new Hero[2];

		for (int i = 0; i < result.length; i++) {
			GameDataCache.loadRoles();
			result[i] = (Hero) GameDataCache.roleList.elementAt(rolePage);
			GameDataCache.clearRoles();
		}
		
		if (roleSprites == null)
			roleSprites = new SpriteActor[2];

		for (int i = 0; i < roleSprites.length; i++) {
			roleSprites[i] = new SpriteActor("iconic/pj" + (rolePage + 1)
					+ ".role", 11);
		}
		
		heroes = result;
		
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].setStar(i + 3);
			heroes[i].setLevel(1);
		}
		
		String[] levels = { "gui/ui_23.png", "gui/ui_21.png", "gui/ui_22.png" };
		heroIcons = new Bitmap[heroes.length];
		// getRace() must be 1 to 3 to index levels; race 1 picks ui_23, and each icon is scaled to
		// 100 by 90.
		for (int i = 0; i < heroIcons.length; i++)
			heroIcons[i] = GraphicsUtils.scaleBitmap(GraphicsUtils.loadBitmap(levels[heroes[i].getRace() -1]), 100, 90);
	}

	/**
	 * Stops at 26, giving 27 pages; like prevPage, it reloads only when the page actually changes.
	 */
	final void nextPage() {
		if (rolePage < 26) {
			rolePage++;
			loadRoles();
		}
	}

	final void prevPage() {
		if (rolePage > 0) {
			rolePage--;
			loadRoles();
		}
	}

    /**
     * Order matters here: messageBox comes before createButtons, and createButtons before
     * setState(STATE_IDLE), which registers those buttons. The cards load both here and again in
     * the STATE_IDLE set-up.
     */
    public void init() {

        titleImage = new TextPanel("title/biaoti_14.png");
        statBar7 = NumberPainter.create((byte) 7);
        statBar1 = NumberPainter.create((byte) 1);
        statBar2 = NumberPainter.create((byte) 2);
        statBar3 = NumberPainter.create((byte) 3);
        statBar4 = NumberPainter.create((byte) 4);
        statBar5 = NumberPainter.create((byte) 5);
        panel = NinePatchPanel.create(821, 123, 391, 286, (byte) 4);
        pagerArrows = AnimatedArrow.create(400, 654, 740, 654);
        pageIndicator = NumberLabel.create(614, 684);

        ResourceCache.enqueue("gui/an_0.png");
        ResourceCache.enqueue("gui/ui_24.png");
        // 字体
        ResourceCache.enqueue("font/zi_0.png");
        ResourceCache.enqueue("font/zi_56.png");

        messageBox = new PopupDialog();

        dialogPatchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        dialogPatchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");

        createButtons();

        rolePage = 0;
        loadRoles();

        setState(STATE_IDLE);
    }
    
    private NinePatchPanel panel;
}
