/*
 * Runs the scrollable city hub: ten tappable buildings on a two-layer parallax background, with a
 * HUD, menu buttons, coin popups and three modal sub-states (mission panel, exit dialog, bonus
 * screen). The owner calls update() and then render(g) each frame. A state change is requested
 * through pendingState and applied at the start of the next update() by changeState, which first
 * tears down the old state's touch registrations or objects and then builds the new one. Scrolling
 * lives in the static scrollX, which only clampScroll writes; it is subtracted from every
 * building, label, bonus and badge x when drawing and hit-testing. Touches on the whole screen
 * area come back to this object as a TouchHandler, which tells drags from taps.
 */
package app.battle2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.core.Task;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.geom.FlyingText;
import iptv.geom.Hit;
import iptv.geom.Oscillator;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.main.MainMIDlet;
import iptv.role.PetRole;
import iptv.role.RoleMover;
import iptv.ui.DialogBox;
import iptv.ui.NumberPainter;
import operator.CarrierDetector;

import java.util.HashMap;
import java.util.Vector;

public class CityScreen implements TouchHandler {
	private PetRole roleLayer;
	public Vector popups;
	private Oscillator fadeIn;
	private Oscillator pulse;
	private Bitmap bgFar;
	private Bitmap bgNear;
	private byte selection;
	private Paint paint;
	private NumberPainter font;
	private DialogBox dialogBox;
	private MissionPanel missionPanel;
	private TreasureScreen bonusScreen;
	private Button leftArrow;
	private Button rightArrow;
	private Button screenArea;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Horizontal scroll in pixels, kept in 0..maxScroll. It is static, so there is one value
	 * across instances, and it is passed to roleLayer and skyEffects when they draw.
	 */
	public static int scrollX;
	private SpriteActor[] buildings;
	private String decorPath;
	private Button[] menuButtons;
	private final byte defaultStep = 10;
	public MainCanvas canvas;
	private SpriteActor coinIcon;
	private RoleMover skyEffects;
	/**
	 * Set by updateUnread when at least one mission has reached its target; drawOverlay then shows
	 * a pulsing badge over building 5.
	 */
	boolean hasUnread;
	/**
	 * Active sub-state: 0 city, 1 mission panel, 2 exit dialog, 4 bonus screen. The starting value
	 * -128 matches no case, so the first changeState has nothing to tear down.
	 */
	public byte screenState;
	/**
	 * Drag bookkeeping: the press x, the scroll at press time and the scroll the drag asks for.
	 * updateDrag applies targetScroll on each update while a drag is under way.
	 */
	private int pointerDownX;
	private int scrollAtPress;
	private int targetScroll;
	/**
	 * Width of the far background minus the screen width, set in loadResources; it stays 0 until
	 * then.
	 */
	private int maxScroll;
	private final int scrollStep;
	private boolean dragged;
	/**
	 * setPendingState stores the next state here, and update() performs the switch on its next
	 * run.
	 */
	public byte pendingState;
	/**
	 * Indexed in parallel with buildingNames and iconPos, this holds each building sprite's world
	 * x,y. Entry 5 also anchors the unread badge.
	 */
	private final int[][] buildingPos;
	private final int[] coinPos;
	/**
	 * World centre of each building's label image; handleTouch builds each label's hit rectangle
	 * around these points.
	 */
	private final int[][] iconPos;
	private final int[] bonusPos;
	private final String[] buildingNames;
	protected final String[] buttonRoles;
	private final String[] bonusImages;
	private final String[] menuImages;
	private SpriteActor bonusButton;

	public CityScreen(MainCanvas canvas, HashMap params) {
		super();
		this.selection = 0;
		this.screenState = -128;
		this.pendingState = -111;
		this.buildingPos = new int[][] {{274, 699}, {2380, 602}, {2081, 366}, {1804, 593}, {1303, 574}, {681, 219}, {255, 492}, {874, 659}, {1597, 233}, {1032, 511}};
		this.coinPos = new int[] {559, 598};
		this.iconPos = new int[][] {{276, 602}, {2389, 671}, {2073, 481}, {1795, 630}, {1300, 660}, {680, 54}, {437, 370}, {885, 682}, {1612, 411}, {1030, 174}};
		this.bonusPos = new int[] {559, 660};
		this.buildingNames = new String[] {"city/chuansong.role", "city/chuansong.role", "city/bingying.role", "city/qingwa.role", "city/shangren.role", "city/fukongdao.role", "city/jiuguan.role", "city/paihang.role", "city/wujiangying.role", "city/duobaoge.role"};
		this.buttonRoles = new String[] {"city/anniu_5.role", "city/anniu_4.role"};
		this.bonusImages = new String[] {"city/zhu11.png", "city/zhu12.png"};
		this.menuImages = new String[]{"city/anniu_1.png", "city/anniu_2.png", "city/ui_64.png"};
		this.maxScroll = 0;
		this.scrollStep = 10;
		this.dragged = false;
		this.canvas = canvas;
		// loadResources runs last because it reads buildingNames, menuImages and the other arrays
		// set above.
		this.loadResources();
	}
	
	/**
	 * Clamps into 0..maxScroll and publishes the result to scrollX; for example, with maxScroll
	 * 1280 the value 1285 becomes 1280 and -5 becomes 0.
	 */
	private void clampScroll(int scroll) {
		if(scroll < 0) {
			scroll = 0;
		}
		else if(scroll > this.maxScroll) {
			scroll = this.maxScroll;
		}
		
		CityScreen.scrollX = scroll;
	}

	private void drawOverlay(Graphics g) {
		int badgeAlpha = 0xFF;
		this.paint = new Paint();
		this.paint.setStyle(Paint.Style.STROKE);
		// Alpha scales fadeIn's value by 255/100, so a value of 50 gives 127.
		this.paint.setAlpha(this.fadeIn.getValue() * 0xFF / 0x64);
		// Each arrow appears only while scrolling in its direction is still possible.
		if(CityScreen.scrollX > 0) {
			g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_52.png").getBitmap(), this.leftArrow.x, this.leftArrow.y, this.paint);
		}

		if(CityScreen.scrollX < this.maxScroll) {
			g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_53.png").getBitmap(), this.rightArrow.x, this.rightArrow.y, this.paint);
		}

		if(this.hasUnread) {
			// The pulse value is raised by 30 before scaling, so 50 gives 80*255/100 = 204.
			// Negative results clamp to 0, and results above 255 keep the initial 255.
			int alpha = (this.pulse.getValue() + 30) * 0xFF / 0x64;
			if(alpha < 0) {
				badgeAlpha = 0;
			}
			else if(alpha <= 0xFF) {
				badgeAlpha = alpha;
			}
			
			this.paint.setAlpha(badgeAlpha);
			// The badge sits 24 px up and to the left of building 5's position and moves with the
			// scroll.
			g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_61.png").getBitmap(), this.buildingPos[5][0] - 24 - CityScreen.scrollX, this.buildingPos[5][1] - 24, this.paint);
		}
	}

	/**
	 * Maps a building index to an action, mostly by asking the canvas for another game state
	 * asynchronously. It returns true when the tap was taken, and false for building 3 and for
	 * unknown indices; handleTouch ignores the result.
	 */
	private boolean handleBuildingTap(byte building) {
		boolean handled = true;
		switch(building) {
		case 0: 
		case 1: {
			this.canvas.setPendingStateAsync(((byte)13), null);
			break;
		}
		case 2: {
			this.canvas.setPendingStateAsync(((byte)9), null);
			break;
		}
		case 3: {
			MainCanvas.getInstance().soundEffects.trigger(9);
			// Building 3 flips GameConfig.soundOn and starts or stops looping music. It always
			// returns false, whatever the new setting.
			handled = GameConfig.soundOn ? false : true;
			GameConfig.soundOn = handled;
			if(GameConfig.soundOn) {
				MainCanvas.getInstance().soundEffects.trigger(9);
				MainCanvas.getInstance().musicPlayer.setCurrentIndex(-1);
				MainCanvas.getInstance().musicPlayer.play(0);
			}
			else {
				MainCanvas.getInstance().musicPlayer.stopPlayback();
			}

			handled = false;
			break;
		}
		case 4: {
			this.canvas.setPendingStateAsync(((byte)3), null);
			break;
		}
		// Building 5 opens the mission panel inside this screen instead of leaving the screen.
		case 5: {
			this.setPendingState(((byte)1));
			break;
		}
		case 6: {
			this.canvas.setPendingStateAsync(((byte)12), null);
			break;
		}
		case 7: {
			// Building 7 picks its state the same way MenuScreen item 5 does: 22 while carrier
			// detection is pending or for operator 2, and 5 otherwise.
			if((CarrierDetector.detectPending) || (CarrierDetector.isOperator(2))) {
				this.canvas.setPendingStateAsync(((byte)22), null);
			}
			else {
				this.canvas.setPendingStateAsync(((byte)5), null);
			}

			break;
		}
		case 8: {
			this.canvas.setPendingStateAsync(((byte)10), null);
			break;
		}
		case 9: {
			this.canvas.setPendingStateAsync(((byte)8), null);
			break;
		}
		default: {
			handled = false;
		}
		}

		return handled;
	}

	/**
	 * The coin icon and the gold total sit at fixed screen positions and do not follow the scroll.
	 */
	private void drawHud(Graphics g) {
		this.coinIcon.paintAt(g, 800, 48);
		this.font.drawDigits(g, 860, 48, GameProgress.getCoins(), 36);
	}

	/**
	 * Draws each sprite at its scrolled world position, then its label: slot 0 reuses zhu1, slot 7
	 * uses decorPath, and every other slot uses zhu plus its index. handleTouch picks the same
	 * images, so its hit boxes match what is drawn.
	 */
	private void drawBuildings(Graphics g) {
		String label = "";
		int i;
		for(i = 0; i < this.buildings.length; ++i) {
			this.buildings[i].paintAt(g, this.buildingPos[i][0] - CityScreen.scrollX, this.buildingPos[i][1]);
			if(i == 7) {
				GraphicsUtils.drawLabel(g, decorPath, this.iconPos[i][0] - CityScreen.scrollX, this.iconPos[i][1], 96);
			}
			else {
				if(i == 0) {
					label = "city/zhu1.png";
				}
				else {
					label = "city/zhu" + i + ".png";
				}

				GraphicsUtils.drawLabel(g, label, this.iconPos[i][0] - CityScreen.scrollX, this.iconPos[i][1], 96);
			}
		}

		// The same check guards loadBonusButton, so bonusButton exists whenever this branch runs.
		if(TreasureScreen.isAvailable()) {
			this.bonusButton.paintAt(g, this.coinPos[0] - CityScreen.scrollX, this.coinPos[1]);
			GraphicsUtils.drawLabel(g, this.bonusImages[GameProgress.getBonus()], this.bonusPos[0] - CityScreen.scrollX, this.bonusPos[1], 96);
		}
	}

	/**
	 * Tests buildings in index order and fires the first one hit, on either its sprite or its
	 * label rectangle. If none is hit it tries the bonus button, which opens state 4. It returns
	 * false when nothing was hit.
	 */
	private boolean handleTouch(int x, int y) {
		boolean touched = true;
		int xAxis = 0;
		String imagePath = "";
		int building = 0;
		int labelIndex;
		// labelIndex and building advance together on every pass, so they always hold the same
		// index.
		for(labelIndex = 0; true; ++labelIndex) {
			if(building >= this.buildings.length) {
				break;
			}

			switch(building) {
			case 0: {
				imagePath = "city/zhu1.png";
				break;
			}
			case 7: {
				imagePath = this.decorPath;
				break;
			}
			default: {
				imagePath = "city/zhu" + labelIndex + ".png";
				break;
			}
			}

			int width = ResourceCache.getWidth(imagePath);
			int height = ResourceCache.getHeight(imagePath);
			// The label rectangle is the image size centred on iconPos and shifted by scrollX. For
			// example, a 96x40 label at (276,602) with scroll 0 spans x 228..324 and y 582..622.
			if((!Hit.contains(this.buildings[building], x, y)) && (!Hit.containsReversed(this.iconPos[building][xAxis] - CityScreen.scrollX - width / 2, this.iconPos[building][1] - height / 2, width, height, x, y))) {
				++building;
				continue;
			}

			this.handleBuildingTap(((byte)building));
			return touched;
		}

		if(TreasureScreen.isAvailable()) {
			int bonusWidth = ResourceCache.getWidth(this.bonusImages[GameProgress.getBonus()]);
			int bonusHeight = ResourceCache.getHeight(this.bonusImages[GameProgress.getBonus()]);
			if(Hit.contains(this.bonusButton, x, y)) {
				this.setPendingState(((byte)4));
				return touched;
			}

			if(Hit.containsReversed(this.bonusPos[0] - CityScreen.scrollX - bonusWidth / 2, this.bonusPos[1] - bonusHeight / 2, bonusWidth, bonusHeight, x, y)) {
				this.setPendingState(((byte)4));
				return touched;
			}
		}

		touched = false;
		return touched;
	}

	private void drawBackground(Graphics g) {
		// The near layer moves in proportion, so both layers reach their right edges together.
		// With screen 1280, far 2560 and near 1920, scrollX 1280 puts the far layer at -1280 and
		// the near layer at -1280*640/1280 = -640. The far layer is drawn second, on top.
		GraphicsUtils.drawAnchoredBitmap(g, this.bgNear, -CityScreen.scrollX * (this.bgNear.getWidth() - GameConfig.screenWidth) / (this.bgFar.getWidth() - GameConfig.screenWidth), 0, 20);
		GraphicsUtils.drawAnchoredBitmap(g, this.bgFar, -CityScreen.scrollX, 0, 20);
	}

	/**
	 * Scans the missions and stops at the first one that has reached its target.
	 */
	private void updateUnread() {
		this.hasUnread = false;
		int i;
		for(i = 0; i < GameProgress.missions.size(); ++i) {
			if(((Task)GameProgress.missions.elementAt(i)).isTargetReached()) {
				this.hasUnread = true;
				break;
			}
		}
	}

	/**
	 * Sets 1 or 2 for whichever dialog button is hovered, or 0 for neither; render passes this
	 * value to dialogBox.draw.
	 */
	private void updateSelection() {
		if(this.confirmButton.isHovered()) {
			this.selection = 1;
		}
		else if(this.cancelButton.isHovered()) {
			this.selection = 2;
		}
		else {
			this.selection = 0;
		}

	}

	/**
	 * The left arrow takes priority over the right, and either arrow takes priority over a drag. A
	 * held arrow moves the view 10 px per update, clamped.
	 */
	private void updateScroll() {
		if((this.leftArrow.isPressed()) && (this.leftArrow.isHovered())) {
			this.clampScroll(CityScreen.scrollX - 10);
		}
		else {
			if((this.rightArrow.isPressed()) && (this.rightArrow.isHovered())) {
				this.clampScroll(CityScreen.scrollX + 10);
			}
			else {
				this.updateDrag();
			}
		}
	}

	/**
	 * Applies the scroll computed in onDrag, but only after the pointer has passed the drag
	 * threshold and while the screen area is still held.
	 */
	private void updateDrag() {
		if((this.screenArea.isPressed()) && (this.dragged)) {
			this.clampScroll(this.targetScroll);
		}
	}

	/**
	 * (r*10+5)%10 is 5 for any non-negative r, so the result is 50; for example, r=3 gives 35,
	 * then 5, then 50.
	 */
	private int randomSlot() {
		return (GraphicsUtils.randomInt(0, 9) * 10 + 5) % 10 * 10;
	}

	/**
	 * screenArea covers the default area and routes touches back to this object. Both arrows sit
	 * at y 278 at the left and right edges and are sized by the left arrow image. The menu buttons
	 * run left to right, 140 px apart from x 15, and each listener receives its index.
	 */
	private void initButtons() {
		this.screenArea = new Button(Area.createDefault(), this);
		this.leftArrow = new Button(0, 278, ResourceCache.getWidth("gui/ui_52.png"), ResourceCache.getHeight("gui/ui_52.png"), new LeftArrowListener(this));
		this.rightArrow = new Button(GameConfig.screenWidth - ResourceCache.getWidth("gui/ui_52.png"), 278, ResourceCache.getWidth("gui/ui_52.png"), ResourceCache.getHeight("gui/ui_52.png"), new AcceptAllListener(this));
		int i;
		for(i = 0; i < this.menuButtons.length; ++i) {
			System.out.println(this.menuImages[i]);
			this.menuButtons[i] = new Button(i * 140 + 15, 20, ResourceCache.getWidth(this.menuImages[i]), ResourceCache.getHeight(this.menuImages[i]), new MenuButtonListener(this, i));
		}

	}

	/**
	 * Passes a fixed web address to the platform through a VIEW intent started on the main
	 * activity.
	 */
	final void openWebsite() {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://wapgame.189.cn/hd/yx?CAF=YOUR_CHANNEL_ID"));
		MainMIDlet.getInstance().startActivity(intent);
	}

	/**
	 * Builds everything the screen draws and queues images in ResourceCache. Carrier detection
	 * picks decorPath and the number of menu buttons: 2 while detection is pending, leaving the
	 * third menu image unused, and otherwise 3 with a carrier-specific third image.
	 */
	public void loadResources() {
		this.font = new NumberPainter("font/zi_4.png");
		this.coinIcon = new SpriteActor("gui/tongqian.role", 10);
		if(CarrierDetector.detectPending) {
			this.decorPath = "city/zhu10.png";
			this.menuButtons = new Button[2];
		}
		else {
			switch(CarrierDetector.operatorType) {
			case 2: {
				this.decorPath = "city/zhu10.png";
				this.menuButtons = new Button[3];
				this.menuImages[2] = "city/ui_64.png";
				break;
			}
			default: {
				this.decorPath = "city/zhu7.png";
				this.menuButtons = new Button[3];
				this.menuImages[2] = "city/anniu_3.png";
			}
			}
		}

		this.buildings = new SpriteActor[this.buildingNames.length];
		for(int i = 0; i < this.buildings.length; ++i) {
			ResourceCache.enqueue(this.buildingNames[i]);
			this.buildings[i] = new SpriteActor(this.buildingNames[i], 9);
			// Slot 0 queues no label image: it shares zhu1 with slot 1. Others queue the zhu(i)
			// they draw, except slot 7.
			if(i <= 0) {
				continue;
			}

			if(i != 7) {
				ResourceCache.enqueue("city/zhu" + i + ".png");
			}
			else {
				ResourceCache.enqueue(this.decorPath);
			}
		}

		this.loadBonusButton();
		this.fadeIn = new Oscillator(((byte)8));
		this.pulse = new Oscillator(((byte)16));
		ResourceCache.enqueue("gui/ui_52.png");
		ResourceCache.enqueue("gui/ui_53.png");
		this.bgNear = GraphicsUtils.loadBitmap("city/zhucheng_0.png");
		this.bgFar = GraphicsUtils.loadBitmap("city/zhucheng_1.png");
		// maxScroll needs bgFar loaded first; roleLayer then receives the full far width,
		// maxScroll plus the screen width.
		this.maxScroll = this.bgFar.getWidth() - GameConfig.screenWidth;
		this.initButtons();
		this.roleLayer = new PetRole(this, this.maxScroll + GameConfig.screenWidth);
		this.skyEffects = new RoleMover(this);
		this.popups = new Vector();
		this.updateUnread();
		// Requesting state 0 makes the first update() run changeState(0), which registers the
		// touch buttons; until then the screen receives no touches.
		this.setPendingState(((byte)0));
	}

	public void setPendingState(byte state) {
		this.pendingState = state;
	}

	/**
	 * Keys go to whichever sub-state is active. In the city, key 4 opens the exit dialog once
	 * tutorial flag 0 is non-zero; in the dialog, any key returns to the city.
	 */
	public void handleKey(int key) {
		switch(this.screenState) {
		case 0: {
			switch(key) {
			case 4: {
				if(GameProgress.getTutorialFlag(0) != 0) {
					this.showDialog();
				}

				break;
			}
			}

			break;
		}
		case 1: {
			this.missionPanel.onKeyPressed(key);
			break;
		}
		case 2: {
			this.setPendingState(((byte)0));
			break;
		}
		case 4: {
			this.bonusScreen.handleEvent(key);
			break;
		}
		}

	}

	/**
	 * Draws back to front: the backgrounds, buildings, role and sky layers at the current scroll,
	 * the HUD, menu buttons and popups, and finally the active state's overlay on top.
	 */
	public void render(Graphics g) {
		this.drawBackground(g);
		this.drawBuildings(g);
		this.roleLayer.draw(g, CityScreen.scrollX);
		this.skyEffects.draw(g, CityScreen.scrollX);
		this.drawHud(g);

		
		for(int i=0;i<menuButtons.length;i++){
			GraphicsUtils.drawCachedImage(g, menuImages[i],this.menuButtons[i].x, this.menuButtons[i].y);
		}
		this.drawPopups(g);
		switch(this.screenState) {
		case 0: {
			this.drawOverlay(g);
			break;
		}
		case 1: {
			this.missionPanel.draw(g);
			break;
		}
		case 2: {
			this.dialogBox.draw(g, this.selection);
			break;
		}
		case 4: {
			this.bonusScreen.draw(g);
			break;
		}
		}

	}

	@Override
	public boolean onPress(int x, int y) {
		// targetScroll ends up equal to scrollAtPress here, because pointerDownX was just set to
		// x. Clearing dragged makes each new gesture start as a tap.
		this.pointerDownX = x;
		this.scrollAtPress = CityScreen.scrollX;
		this.targetScroll = this.scrollAtPress + this.pointerDownX - x;
		this.dragged = false;
		return true;
	}

	public void loadBonusButton() {
		if(TreasureScreen.isAvailable()) {
			this.bonusButton = new SpriteActor(this.buttonRoles[GameProgress.getBonus()], 9);
			ResourceCache.enqueue(this.bonusImages[GameProgress.getBonus()]);
		}

	}

	/**
	 * Tear-down runs against the old screenState before it is overwritten. Leaving state 0 removes
	 * every touch clip that entering it added, and the other states drop their panel objects.
	 * Setting both fields stops update() from switching again. Direct callers such as showDialog
	 * and ReturnToCityListener get the switch at once.
	 */
	public void changeState(byte state) {
		switch(this.screenState) {
		case ((byte)0): {
			this.canvas.removeTouchClip(this.screenArea);
			this.canvas.removeTouchClips(this.menuButtons);
			this.canvas.removeTouchClip(this.leftArrow);
			this.canvas.removeTouchClip(this.rightArrow);
			this.skyEffects.removeTouchClip();
			this.roleLayer.removeTouchClip();
			break;
		}
		case ((byte)1): {
			this.missionPanel.releaseImages();
			this.missionPanel = null;
			break;
		}
		case ((byte)2): {
			this.canvas.removeTouchClip(this.confirmButton);
			this.canvas.removeTouchClip(this.cancelButton);
			this.dialogBox.reset();
			this.dialogBox.release();
			this.dialogBox = null;
			break;
		}
		case ((byte)4): {
			this.bonusScreen.release();
			this.bonusScreen = null;
			break;
		}
		}

		this.pendingState = state;
		this.screenState = state;
		switch(state) {
		case 0: {
			this.canvas.addTouchClip(this.screenArea);
			this.canvas.addTouchClips(this.menuButtons);
			this.canvas.addTouchClip(this.leftArrow);
			this.canvas.addTouchClip(this.rightArrow);
			this.skyEffects.addTouchClip();
			this.roleLayer.addTouchClip();
			break;
		}
		case 1: {
			this.missionPanel = new MissionPanel(this.canvas);
			break;
		}
		case 2: {
			this.dialogBox = new DialogBox();
			// screenState is already 2 at this point, and that is the value the dialog receives.
			this.dialogBox.showAndStart("小白：大王，您真的要离开小白了么？", ((byte)2), this.screenState);
			// The left dialog button exits the game and the right one returns to the city.
			this.confirmButton = new Button(this.dialogBox.getLeftButtonBounds(), new ExitConfirmListener(this));
			this.cancelButton = new Button(this.dialogBox.getRightButtonBounds(), new ReturnToCityListener(this));
			this.canvas.addTouchClip(this.confirmButton);
			this.canvas.addTouchClip(this.cancelButton);
			break;
		}
		case 4: {
			this.bonusScreen = new TreasureScreen(this);
			break;
		}
		}
	}

	public void drawPopups(Graphics g) {
		int i;
		for(i = 0; i < this.popups.size(); ++i) {
			((FlyingText)this.popups.elementAt(i)).draw(g, "gui/ui_54.png", "font/zi_27.png", this.font);
		}

	}

	/**
	 * A release counts as a tap only when no drag started and the screen area was pressed, and it
	 * is acted on only once tutorial flag 0 is set. dragged stays true after a drag until the next
	 * onPress clears it.
	 */
	@Override
	public boolean onRelease(int x, int y) {
		int zero = 0;
		boolean handled = false;
		this.scrollAtPress = zero;
		this.pointerDownX = zero;
		if((!this.dragged) && (this.screenArea.isPressed())) {
			this.dragged = false;
			if(GameProgress.getTutorialFlag(0) != zero) {
				handled = this.handleTouch(x, y);
			}
		}

		return handled;
	}

	/**
	 * Frees bitmaps, sprites, the font and the sub-layers and drops the references; render and
	 * update would dereference these null fields if called afterwards.
	 */
	public void release() {
		if(this.bgFar != null) {
			this.bgFar.recycle();
			this.bgFar = null;
		}

		if(this.bgNear != null) {
			this.bgNear.recycle();
			this.bgNear = null;
		}

		if(this.coinIcon != null) {
			this.coinIcon.release();
			this.coinIcon = null;
		}

		if(this.font != null) {
			this.font.release();
			this.font = null;
		}

		if(this.buildings != null) {
			int i;
			for(i = 0; i < this.buildings.length; ++i) {
				if(this.buildings[i] != null) {
					this.buildings[i].release();
					this.buildings[i] = null;
				}
			}

			this.buildings = null;
		}

		this.decorPath = null;
		this.fadeIn = null;
		this.pulse = null;
		this.paint = null;
		if(this.roleLayer != null) {
			this.roleLayer.dispose();
			this.roleLayer = null;
		}

		if(this.skyEffects != null) {
			this.skyEffects.dispose();
			this.skyEffects = null;
		}

		if(this.missionPanel != null) {
			this.missionPanel.releaseImages();
			this.missionPanel = null;
		}

		if(!this.popups.isEmpty()) {
			this.popups.removeAllElements();
			this.popups = null;
		}

		this.menuButtons = null;
		this.rightArrow = null;
		this.leftArrow = null;
		this.screenArea = null;
		this.canvas = null;
	}

	/**
	 * The first move more than 10 px from the press marks a drag; later moves set targetScroll to
	 * scrollAtPress + pointerDownX - x, so moving left scrolls right. For example, a press at 600
	 * with scroll 200 dragged to 450 gives 350.
	 */
	@Override
	public boolean onDrag(int x, int y) {
		if(this.dragged) {
			this.targetScroll = this.scrollAtPress + this.pointerDownX - x;
		}
		else {
			if(Math.abs(x - this.pointerDownX) > 10) {
				this.dragged = true;
			}
		}

		return true;
	}

	/**
	 * Applies any pending state first, so the rest of this update already runs the new state. In
	 * the city, this advances the fades, scrolling, the role and sky layers, and the popups.
	 */
	public void update() {
		if(this.pendingState != this.screenState) {
			this.changeState(this.pendingState);
			this.pendingState = this.screenState;
		}

		switch(this.screenState) {
		case 0: {
			this.fadeIn.advance();
			this.pulse.advance();
			this.updateScroll();
			this.roleLayer.update();
			this.skyEffects.update();
			this.updatePopups();
			break;
		}
		case 1: {
			this.missionPanel.update();
			break;
		}
		case 2: {
			this.updateSelection();
			break;
		}
		case 4: {
			// onShow is called on every update while in state 4.
			this.bonusScreen.onShow();
			break;
		}
		}

	}

	/**
	 * The popup receives the HUD coin position (800,48) as its second point and randomSlot's
	 * value, which updatePopups credits once the popup reports arrived.
	 */
	public void addPopup(int x, int y) {
		this.popups.addElement(new FlyingText(x, y, 800, 48, this.randomSlot()));
	}

	/**
	 * An arrived popup adds its value to gold, leaves the list and then gets onFinish; every other
	 * popup advances one step.
	 */
	public void updatePopups() {
		int i = 0;
		while(i < this.popups.size()) {
			FlyingText popup = (FlyingText)this.popups.elementAt(i);
			if(popup.arrived) {
				GameProgress.addGold(popup.value);
				this.popups.removeElementAt(i);
				popup.onFinish();
				// the next popup has moved into slot i
				continue;
			}

			popup.update();
			i++;
		}
	}

	/**
	 * Switches to the exit dialog immediately instead of going through pendingState.
	 */
	public void showDialog() {
		this.changeState(((byte)2));
	}
}
