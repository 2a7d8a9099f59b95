/*
 * Drives the game from one SurfaceView: a render thread runs a timed loop that starts any queued
 * screen change, updates timers and the current screen, then draws that screen with its overlays.
 * The byte screenState picks which screen object gets updates, keys and drawing, through three
 * parallel switch statements; each screen has its own field with create, update, render, release
 * and key helpers. A screen change is queued by setPendingStateAsync or
 * setPendingStateWithTransition and started at the next frame by startLoading, which runs a
 * FrameTask on a new thread while modalOpen blocks input and updates and a loading animation is
 * drawn. Touch input is tested against a shared Vector of Button areas, last added first. Surface
 * callbacks start and stop the loop, and progress is saved when the surface changes or is
 * destroyed.
 */
package iptv.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.battle.BattleStage;

import app.battle2.AboutScreen;
import app.battle2.SupportScreen;
import app.battle2.AnnouncementScreen;
import app.battle2.ArmyUpgradeScreen;
import app.battle2.BarracksScreen;
import app.battle2.BattleStageScreen;
import app.battle2.ChargePage;
import app.battle2.EquipScreen;
import app.battle2.ForgeScreen;
import app.battle2.HeroSelectScreen;
import app.battle2.HeroUpgradeScreen;
import app.battle2.HelpScreen;
import app.battle2.IntroScreen;
import app.battle2.LoadingScreen;
import app.battle2.LogoScreen;
import app.battle2.MenuScreen;
import app.battle2.RankScreen;
import app.battle2.RecruitView;
import app.battle2.CityScreen;
import app.battle2.ShopScene;
import app.battle2.SplashScene;
import app.battle2.SwallowScreen;
import app.battle2.TavernView;
import app.battle2.TowerMapScreen;
import app.battle2.TreasurePage;
import app.battle2.WashScreen;

import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.debug.DebugLog;
import iptv.geom.Button;
import iptv.geom.EffectLayer;
import iptv.geom.TouchHandler;
import iptv.graphics.FloatingText;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.LoadingAnimation;
import iptv.graphics.ResourceCache;
import iptv.timer.TimerPool;
import iptv.ui.LogoView;
import iptv.ui.TeachHand;
import iptv.ui.TypewriterDialog;

import app.draw.Graphics;
import app.draw.TextFont;

import app.sound.SoundEffectPlayer;
import app.sound.SoundPlayer;

import java.util.HashMap;
import java.util.Vector;

import mm.activation.GameServerClient;

/**
 * Main game canvas: screen state dispatch, touch and key handling, rendering and the frame loop.
 */
public class MainCanvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Starts at -128, which no case in updateCurrentScreen, renderScreen or dispatchKeyPress
     * matches, so nothing is updated, drawn or sent keys until a state change sets it. The values
     * those switches handle are -5 through 23.
     */
    public byte screenState = -0x80;
    private Thread renderThread = null;
    public static MainCanvas instance;
    /**
     * Set by startLoading to the screen being loaded; renderScreen compares it with -4 when it
     * picks the background fill.
     */
    public static byte nextState;
    /**
     * While true, renderScreen draws only transitionScreen (when it exists), updateCurrentScreen
     * only waits for that screen to finish, and every touch and key handler ignores input.
     */
    public boolean transitioning;
    public SoundEffectPlayer soundEffects = new SoundEffectPlayer();
    /**
     * Set by startLoading. While true, input is ignored, per-screen updates are skipped and
     * renderScreen draws only loadingAnimation over the background.
     */
    public boolean modalOpen;
    public LoadingAnimation loadingAnimation = new LoadingAnimation();
    /**
     * The floating text now on screen. updateCurrentScreen takes one at a time from popupQueue,
     * and renderScreen drops it once it reports hidden.
     */
    private FloatingText pendingPopup;
    /**
     * Queue of FloatingText waiting to be shown, taken from the front.
     */
    private Vector popupQueue = new Vector();

    public boolean touchEnabled;

    LogoScreen logoScreen;
    SplashScene splashScene;
    ChargePage chargePage;
    MenuScreen menuScreen;
    HelpScreen helpScreen;
    AnnouncementScreen announcementScreen;
    public ShopScene shopScene;
    RankScreen rankScreen;
    AboutScreen aboutScreen;
    SupportScreen supportScreen;
    ArmyUpgradeScreen armyUpgradeScreen;
    /**
     * Read by renderScreen to pick the background fill and by updateMusic to decide whether a
     * playing track must stop.
     */
    public static byte previousState;
    private TimerPool timerPool = new TimerPool();
    public BattleStage battleStage;
    public TreasurePage treasurePage;
    public LoadingScreen transitionScreen;
    public CityScreen cityScreen;
    public BarracksScreen barracksScreen;
    public HeroUpgradeScreen heroUpgradeScreen;
    public static boolean running = true;
    public BattleStageScreen battleStageScreen;
    /**
     * When false, resetLoginFlags also sets skipUpdate.
     */
    public static boolean ready = true;
    public HeroSelectScreen heroSelectScreen;
    public TavernView tavernView;
    public TowerMapScreen towerMapScreen;
    public WashScreen washScreen;
    public ForgeScreen forgeScreen;
    public EquipScreen equipScreen;
    public SwallowScreen swallowScreen;
    public RecruitView recruitView;
    public IntroScreen introScreen;
    /**
     * Clock time of the last drawn frame; run draws again only once the clock passes this plus
     * frameInterval.
     */
    long lastFrameTime = System.currentTimeMillis();
    /**
     * Minimum gap between frames in milliseconds. run needs the clock to be strictly greater than
     * lastFrameTime + 44, so frames are at least 45 ms apart, about 22 frames per second at most.
     */
    public long frameInterval = 44L;
    public long elapsedTime = 0L;
    /**
     * Counts calls to tick; every 500th call resets it and requests a garbage collection.
     */
    public int gcCounter;
    public boolean dirty;
    /**
     * Volatile because run reads it on the render thread while surfaceCreated, surfaceDestroyed
     * and startRenderThread write it from the thread that calls them.
     */
    public volatile boolean stopped = true;
    public boolean loginFailed;
    public int loginFailTimer;
    /**
     * pendingState, pendingParams and hasPendingState hold one queued state change; a second
     * request before the next frame overwrites the first, so only the latest one is started.
     */
    private byte pendingState;
    private HashMap pendingParams;
    private boolean hasPendingState = false;
    private boolean pendingTransition = false;  // passed to startLoading as the transition flag
    /**
     * Starts at -1. drawLoginFailure and drawLoginStatus print a status line only for the values 2
     * and 3.
     */
    public int loginStatus = -1;
    public int loginStatusAux = -1;
    /**
     * Indexed by loginStatus - 2, so status 2 shows entry 0 and status 3 shows entry 1.
     */
    public String[] statusMessages = {"下载数据失败", "保存数据失败"};  // "Failed to download data", "Failed to save data"
    long frameStart;
    long frameDelta;
    public GameServerClient serverClient;
    public TeachHand teachHand;
    public TypewriterDialog tutorialDialog;
    public EffectLayer effectLayer;
    public SoundPlayer musicPlayer;
    /**
     * Kept in order from bottom to top: the last Button added is hit-tested first by every pointer
     * handler.
     */
    public Vector touchClips;
    public Paint paint;
    public SurfaceHolder surfaceHolder;
    /**
     * When true, updateCurrentScreen skips the update call for state -3.
     */
    public static boolean skipUpdate;

    public MainCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        stopped = false;

        createTouchList();
        serverClient = new GameServerClient(this);
        teachHand = new TeachHand();
        tutorialDialog = new TypewriterDialog();

        effectLayer = new EffectLayer();
        initStatics();

        if (DebugLog.verbose) {
            DebugLog.resetLines();
        }

        musicPlayer = new SoundPlayer();
        surfaceHolder = getHolder();
        // Registering the callback lets surfaceCreated start the render thread; the constructor
        // itself starts no frame.
        surfaceHolder.addCallback(this);
        // Saved progress is loaded before the first state is queued, so it is in place before any
        // screen loads.
        GameProgress.loadSavedState();
        // The logo state is only queued here. applyPendingState starts loading it at the beginning
        // of the first frame the render thread draws.
        setPendingStateAsync((byte) -5, new HashMap());
    }

    /**
     * Debug grid drawn when DebugLog.verbose is set, with vertical lines every 100 units and
     * horizontal lines every 50. With a width of 1280 the vertical lines fall at 0, 100, ...,
     * 1200, thirteen in all, and none is drawn at 1280 because the loop stops below the width. run
     * calls this after canvas.scale, so the spacing is in unscaled game coordinates.
     */
    private void drawGrid(Graphics graphics) {
        for (int x = 0; x < GameConfig.screenWidth; x += 100) {
            graphics.drawLine(x, 0, x, GameConfig.screenHeight);
        }
        for (int y = 0; y < GameConfig.screenHeight; y += 50) {
            graphics.drawLine(0, y, GameConfig.screenWidth, y);
        }
    }

    /**
     * Sets modalOpen and records the target and transition flag, then runs a FrameTask with params
     * on a new thread, so the render loop keeps drawing the loading animation meanwhile. modalOpen
     * is set before the thread starts, and run calls this before tick, so the update and render of
     * the same frame already see the load as active.
     */
    private void startLoading(byte nextScreen, boolean transition, HashMap params) {
        modalOpen = true;
        nextState = nextScreen;
        transitioning = transition;
        new Thread(new FrameTask(this, params)).start();
    }

    // Starts a queued state change at the beginning of a frame
    private void applyPendingState() {
        // Called inside run's locked frame before tick, so a change queued at any time takes
        // effect between frames. pendingParams is cleared after it is handed on, so this canvas
        // does not keep the map.
        if (hasPendingState) {
            startLoading(pendingState, pendingTransition, pendingParams);
            pendingParams = null;
            hasPendingState = false;
        }
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    public static void initStatics() {}

    /**
     * Per-frame update for state 4; it calls announcementScreen.onHide as that screen's per-frame
     * hook.
     */
    public void updateAnnouncementScreen() {
        announcementScreen.onHide();
    }

    public void forwardKeyToForge(int keyCode) {
        forgeScreen.onKeyEvent(keyCode);
    }

    public void renderWashScreen(Graphics graphics) {
        washScreen.draw(graphics);
    }

    /**
     * params is not passed on; IntroScreen receives only this canvas.
     */
    public void createIntroScreen(HashMap params) {
        introScreen = new IntroScreen(this);
    }

    /**
     * Release helpers like this one call the screen's cleanup method and then null the field. Most
     * do not check for null, so each may only be called while its screen exists, and a second call
     * throws NullPointerException.
     */
    public void releaseAnnouncementScreen() {
        announcementScreen.release();
        announcementScreen = null;
    }

    public void forwardKeyToEquip(int keyCode) {
        equipScreen.onKey(keyCode);
    }

    public void renderForgeScreen(Graphics graphics) {
        forgeScreen.paint(graphics);
    }

    /**
     * Per-frame update for state 3 calls shopScene.onResume.
     */
    public void updateShopScene() {
        shopScene.onResume();
    }

    public void forwardKeyToSwallow(int keyCode) {
        swallowScreen.onKey(keyCode);
    }

    public void renderEquipScreen(Graphics graphics) {
        equipScreen.draw(graphics);
    }

    public void releaseShopScene() {
        shopScene.release();
        shopScene = null;
    }

    public void forwardKeyToRecruit(int keyCode) {
        recruitView.onKey(keyCode);
    }

    public void renderSwallowScreen(Graphics graphics) {
        swallowScreen.paint(graphics);
    }

    public void updateRankScreen() {
        rankScreen.update();
    }

    public void forwardKeyToIntro(int keyCode) {
        introScreen.onKeyPressed(keyCode);
    }

    public void renderRecruitView(Graphics graphics) {
        recruitView.paint(graphics);
    }

    public void releaseRankScreen() {
        rankScreen.release();
        rankScreen = null;
    }

    public void renderIntroScreen(Graphics graphics) {
        introScreen.draw(graphics);
    }

    /**
     * Per-frame update for state 22 calls aboutScreen.resume.
     */
    public void updateAboutScreen() {
        aboutScreen.resume();
    }

    public void releaseAboutScreen() {
        aboutScreen.dispose();
        aboutScreen = null;
    }

    /**
     * Per-frame update for state 23 calls supportScreen.onHide.
     */
    public void updateSupportScreen() {
        supportScreen.onHide();
    }

    public void releaseSupportScreen() {
        supportScreen.release();
        supportScreen = null;
    }

    /**
     * Per-frame update for state 1.
     */
    public void updateBattleStage() {
        battleStage.updateState();
    }

    /**
     * BattleStage's cleanup step is resetState, after which the field is cleared.
     */
    public void releaseBattleStage() {
        battleStage.resetState();
        battleStage = null;
    }

    public void updateTreasurePage() {
        treasurePage.update();
    }

    public void releaseTreasurePage() {
        treasurePage.dispose();
        treasurePage = null;
    }

    public void updateCityScreen() {
        cityScreen.update();
    }

    /**
     * This is null-safe, unlike the other release methods, so it can be called when no city
     * screen exists.
     */
    public void releaseCityScreen() {
        if (cityScreen != null) {
            cityScreen.release();
            cityScreen = null;
        }
    }

    /**
     * Moves an existing city screen to its state 3; with no city screen it does nothing.
     */
    public void changeCityScreenState() {
        if (cityScreen != null) {
            cityScreen.changeState((byte) 3);
        }
    }

    public void updateBarracksScreen() {
        barracksScreen.update();
    }

    public void releaseBarracksScreen() {
        barracksScreen.releaseResources();
        barracksScreen = null;
    }

    public void updateHeroUpgradeScreen() {
        heroUpgradeScreen.update();
    }

    public void releaseHeroUpgradeScreen() {
        heroUpgradeScreen.release();
        heroUpgradeScreen = null;
    }

    public void updateBattleStageScreen() {
        battleStageScreen.update();
    }

    public void releaseBattleStageScreen() {
        battleStageScreen.dispose();
        battleStageScreen = null;
    }

    public void updateHeroSelectScreen() {
        heroSelectScreen.update();
    }

    public void releaseHeroSelectScreen() {
        heroSelectScreen.release();
        heroSelectScreen = null;
    }

    public void updateTavernView() {
        tavernView.update();
    }

    /**
     * One update step per frame, called by run after applyPendingState and before rendering.
     * timerPool advances only while the loop is not stopped, but the screen update runs either
     * way. A garbage collection is requested on every 500th call; at 45 ms or more per frame that
     * is at most once every 22.5 seconds.
     */
    public void tick() {
        if (!stopped) {
            timerPool.updateAll();
        }
        updateCurrentScreen();
        gcCounter++;
        if (gcCounter >= 500) {
            gcCounter = 0;
            System.gc();
        }
    }

    /**
     * Queues a change with no transition screen. Nothing changes until applyPendingState runs at
     * the start of the next frame, and params goes to FrameTask unchanged.
     */
    public void setPendingStateAsync(byte state, HashMap params) {
        pendingState = state;
        pendingTransition = false;
        pendingParams = params;
        hasPendingState = true;
    }

    /**
     * Key 19 prints info for each non-null entry of GameProgress.units and reaches no screen. Key
     * 7 is sent on as key 4, so it is also swallowed while the tutorial dialog shows. Any other
     * key passes through unchanged.
     */
    protected void handleKeyDown(int keyCode) {
        switch (keyCode) {
            case 19:
                for (int i = 0; i < GameProgress.units.length; i++) {
                    if (GameProgress.units[i] != null) {
                        GameProgress.units[i].printInfo();
                    }
                }
                break;
            case 7:
                dispatchKeyPress(4);
                break;
            default:
                dispatchKeyPress(keyCode);
                break;
        }
    }

    /**
     * Areas are tested from the last added to the first, so later areas lie on top. Each area
     * containing the point is armed and given the press, and the first whose dispatchPress returns
     * true ends the scan; until then, areas beneath are armed too. A null entry logs and ends the
     * scan, leaving the areas beneath it untested.
     */
    public void onPointerPressed(int x, int y) {
        if (!GameConfig.spinnerActive && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                if (touchArea == null) {
                    DebugLog.logMessage("null");
                    return;
                }
                if (touchArea.contains(x, y)) {
                    touchArea.arm();
                    if (touchArea.dispatchPress(x, y)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Wraps the rectangle and handler in a new Button placed on top of the hit-test order.
     */
    public void addTouchArea(int x, int y, int width, int height, TouchHandler handler) {
        touchClips.addElement(new Button(x, y, width, height, handler));
    }

    protected void renderFrame(Graphics graphics) {
        renderScreen(graphics);
    }

    /**
     * clearState runs even when the area is not in the list. Vector.removeElement drops only the
     * first match, so an area added twice stays listed after one removal.
     */
    public void removeTouchClip(Button touchArea) {
        if (touchArea != null) {
            touchArea.clearState();
        }
        if (touchClips.contains(touchArea)) {
            touchClips.removeElement(touchArea);
        }
    }

    /**
     * The same response text goes to all six handlers in this order, and each is called whatever
     * the earlier ones did with it.
     */
    public void dispatchServerResponse(String data) {
        this.serverClient.handleGameIdResponse(data);
        this.serverClient.handleCdKeyResponse(data);
        this.serverClient.handleCdKeyLookupResponse(data);
        this.serverClient.handleCountResponse(data);
        this.serverClient.handleScoreResponse(data);
        this.serverClient.handleRankResponse(data);
    }

    /**
     * Clears the failure flag and its frame counter, so drawLoginFailure stops counting toward
     * exit.
     */
    public void resetLoginFlags(HashMap params) {
        loginFailed = false;
        loginFailTimer = 0;
        if (!ready) {
            skipUpdate = true;
        }
    }

    /**
     * A null array is ignored; null entries are logged with their index and skipped.
     */
    public void removeTouchClips(Button[] touchAreas) {
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.length; i++) {
                if (touchAreas[i] == null) {
                    DebugLog.logMessage("touchClips[" + i + "]=NULL");
                } else {
                    removeTouchClip(touchAreas[i]);
                }
            }
        }
    }

    /**
     * Each row goes through the single-array overload; null rows are logged with their index and
     * skipped.
     */
    public void removeTouchClips(Button[][] touchAreas) {
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.length; i++) {
                if (touchAreas[i] == null) {
                    DebugLog.logMessage("touchClips[" + i + "]=NULL");
                } else {
                    removeTouchClips(touchAreas[i]);
                }
            }
        }
    }

    public void releaseTavernView() {
        tavernView.release();
        tavernView = null;
    }

    public void updateTowerMapScreen() {
        towerMapScreen.update();
    }

    public void releaseTowerMapScreen() {
        towerMapScreen.release();
        towerMapScreen = null;
    }

    public void updateWashScreen() {
        washScreen.onTick();
    }

    public void releaseWashScreen() {
        washScreen.release();
        washScreen = null;
    }

    public void updateForgeScreen() {
        forgeScreen.restoreState();
    }

    public void releaseForgeScreen() {
        forgeScreen.release();
        forgeScreen = null;
    }

    public void updateEquipScreen() {
        equipScreen.update();
    }

    public void releaseEquipScreen() {
        equipScreen.release();
        equipScreen = null;
    }

    public void updateSwallowScreen() {
        swallowScreen.update();
    }

    public void releaseSwallowScreen() {
        swallowScreen.release();
        swallowScreen = null;
    }

    public void updateRecruitView() {
        recruitView.update();
    }

    public void releaseRecruitView() {
        recruitView.release();
        recruitView = null;
    }

    public void updateIntroScreen() {
        introScreen.update();
    }

    public void releaseIntroScreen() {
        introScreen.release();
        introScreen = null;
    }

    /**
     * Does the same as surfaceCreated: a new render thread, with stopped cleared before it starts.
     */
    public void startRenderThread() {
        renderThread = new Thread(this);
        stopped = false;
        renderThread.start();
    }

    /**
     * Replaces the whole list; areas in the old list are not given clearState.
     */
    public void createTouchList() {
        touchClips = new Vector();
    }

    // Queues a state change that is loaded with the transition flag set
    public void setPendingStateWithTransition(byte state, HashMap params) {
        // This matches setPendingStateAsync except for the transition flag, which is true here.
        // Rendering then shows transitionScreen until it reports finished.
        pendingState = state;
        pendingTransition = true;
        pendingParams = params;
        hasPendingState = true;
    }

    /**
     * Keys are dropped while the spinner, resource loading, a modal or a transition is active.
     * Key 4 is also swallowed while the typewriter dialog shows, and every key is swallowed while
     * the teaching hand is visible.
     */
    public void dispatchKeyPress(int keyCode) {
        if (!GameConfig.spinnerActive && !ResourceCache.loading && !modalOpen && !transitioning) {
            if (keyCode == 4 && tutorialDialog.isShowing()) return;
            if (teachHand.isVisible()) return;
            // Each state value sends the key to its own screen field, which must be non-null in
            // that state. States -3, -2 and -1 go to empty handlers, and any value not listed
            // drops the key.
            switch (screenState) {
                case -5:
                    forwardKeyToLogo(keyCode);
                    break;
                case -4:
                    forwardKeyToSplash(keyCode);
                    break;
                case -3:
                    onKeyIgnored(keyCode);
                    break;
                case -2:
                    onKeyHoldIgnored(keyCode);
                    break;
                case -1:
                    onKeyReleaseIgnored(keyCode);
                    break;
                case 0:
                    forwardKeyToMenu(keyCode);
                    break;
                case 1:
                    forwardKeyToBattleStage(keyCode);
                    break;
                case 2:
                    forwardKeyToHelp(keyCode);
                    break;
                case 3:
                    forwardKeyToShop(keyCode);
                    break;
                case 4:
                    forwardKeyToAnnouncement(keyCode);
                    break;
                case 5:
                    forwardKeyToRank(keyCode);
                    break;
                case 6:
                    forwardKeyToCharge(keyCode);
                    break;
                case 7:
                    forwardKeyToCity(keyCode);
                    break;
                case 8:
                    forwardKeyToTreasure(keyCode);
                    break;
                case 9:
                    forwardKeyToBarracks(keyCode);
                    break;
                case 10:
                    forwardKeyToHeroUpgrade(keyCode);
                    break;
                case 11:
                    forwardKeyToBattleStageScreen(keyCode);
                    break;
                case 12:
                    forwardKeyToTavern(keyCode);
                    break;
                case 13:
                    forwardKeyToTowerMap(keyCode);
                    break;
                case 14:
                    forwardKeyToForge(keyCode);
                    break;
                case 15:
                    forwardKeyToWash(keyCode);
                    break;
                case 16:
                    forwardKeyToEquip(keyCode);
                    break;
                case 17:
                    forwardKeyToHeroSelect(keyCode);
                    break;
                case 18:
                    forwardKeyToRecruit(keyCode);
                    break;
                case 19:
                    forwardKeyToSwallow(keyCode);
                    break;
                case 20:
                    forwardKeyToIntro(keyCode);
                    break;
                case 21:
                    forwardKeyToArmyUpgrade(keyCode);
                    break;
                case 22:
                    forwardKeyToAbout(keyCode);
                    break;
                case 23:
                    forwardKeyToSupport(keyCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * As with presses, the topmost area is tested first. A handled release triggers soundEffects 8 and
     * stops the scan. An unhandled hit clears that area's state and lets the areas beneath try.
     */
    public void onPointerReleased(int x, int y) {
        if (!GameConfig.spinnerActive && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                if (touchArea.contains(x, y)) {
                    if (touchArea.dispatchRelease(x, y)) {
                        // Sound 8 plays only for a release that an area handled.
                        soundEffects.trigger(8);
                        return;
                    }
                    touchArea.clearState();
                }
            }
        }
    }

    /**
     * Debug overlay drawn from the top area down, so lower areas paint over higher ones where they
     * overlap. An exception stops the remaining areas, but it is caught so the rest of the frame
     * still draws.
     */
    public void drawTouchClips(Graphics graphics) {
        try {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                ((Button) touchClips.elementAt(idx)).draw(graphics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null areas are ignored; duplicates are not checked, so adding an area twice lists it twice.
     */
    public void addTouchClip(Button touchArea) {
        if (touchArea != null) {
            touchClips.addElement(touchArea);
        }
    }

    public void createArmyUpgradeScreen(HashMap params) {
        armyUpgradeScreen = new ArmyUpgradeScreen(this, params);
    }

    /**
     * The array itself must not be null. Null entries are logged and skipped, and entries are
     * added in array order, so later entries end up on top.
     */
    public void addTouchClips(Button[] touchAreas) {
        for (int i = 0; i < touchAreas.length; i++) {
            if (touchAreas[i] == null) {
                DebugLog.logMessage("touchClips[" + i + "]=NULL");
            } else {
                addTouchClip(touchAreas[i]);
            }
        }
    }

    /**
     * Rows are added in order, so areas in later rows are hit-tested before those in earlier rows.
     */
    public void addTouchClips(Button[][] touchAreas) {
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.length; i++) {
                addTouchClips(touchAreas[i]);
            }
        }
    }

    /**
     * Empties the list without calling clearState on the removed areas, unlike removeTouchClip.
     */
    public void clearTouchClips() {
        touchClips.removeAllElements();
    }

    public void onKeyIgnored(int keyCode) {}

    /**
     * Every area gets the position, whether or not it contains it, and no area can stop the scan.
     */
    public void onPointerMoved(int x, int y) {
        if (!GameConfig.spinnerActive && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                touchArea.updateHover(x, y);
            }
        }
    }

    /**
     * One fill value is used while a modal load is open and either previousState is -5 or
     * nextState is -4; every other frame uses the other. For example, a load with previousState -5
     * gets the first fill, while one with previousState 0 and nextState 7 gets the second.
     */
    public void renderScreen(Graphics graphics) {
        if (modalOpen && (previousState == -5 || nextState == -4)) {
            GraphicsUtils.fillBackground(graphics, -1);
        } else {
            GraphicsUtils.fillBackground(graphics, -16777216);
        }

        // Three cases in order: a transition with its screen present draws only that screen;
        // otherwise, with no modal load and no resource loading, the current screen and overlays
        // draw; otherwise only loadingAnimation draws. If transitioning is set but
        // transitionScreen is null, the middle case can apply.
        if (transitioning && transitionScreen != null) {
            transitionScreen.draw(graphics);
        } else if (!modalOpen && !ResourceCache.loading) {
            switch (screenState) {
                case -5:
                    renderLogoScreen(graphics);
                    break;
                case -4:
                    renderSplashScene(graphics);
                    break;
                case -3:
                    drawLoginFailure(graphics);
                    break;
                case -2:
                    drawIdle(graphics);
                    break;
                case -1:
                    drawLoginStatus(graphics);
                    break;
                case 0:
                    renderMenuScreen(graphics);
                    break;
                case 1:
                    renderBattleStage(graphics);
                    break;
                case 2:
                    renderHelpScreen(graphics);
                    break;
                case 3:
                    renderShopScene(graphics);
                    break;
                case 4:
                    renderAnnouncementScreen(graphics);
                    break;
                case 5:
                    renderRankScreen(graphics);
                    break;
                case 6:
                    renderChargePage(graphics);
                    break;
                case 7:
                    renderCityScreen(graphics);
                    break;
                case 8:
                    renderTreasurePage(graphics);
                    break;
                case 9:
                    renderBarracksScreen(graphics);
                    break;
                case 10:
                    renderHeroUpgradeScreen(graphics);
                    break;
                case 11:
                    renderBattleStageScreen(graphics);
                    break;
                case 12:
                    renderTavernView(graphics);
                    break;
                case 13:
                    renderTowerMapScreen(graphics);
                    break;
                case 14:
                    renderForgeScreen(graphics);
                    break;
                case 15:
                    renderWashScreen(graphics);
                    break;
                case 16:
                    renderEquipScreen(graphics);
                    break;
                case 17:
                    renderHeroSelectScreen(graphics);
                    break;
                case 18:
                    renderRecruitView(graphics);
                    break;
                case 19:
                    renderSwallowScreen(graphics);
                    break;
                case 20:
                    renderIntroScreen(graphics);
                    break;
                case 21:
                    renderArmyUpgradeScreen(graphics);
                    break;
                case 22:
                    renderAboutScreen(graphics);
                    break;
                case 23:
                    renderSupportScreen(graphics);
                    break;
                default:
                    break;
            }
            // Overlays are drawn after the screen, in this order, so later ones appear above
            // earlier ones: effects, teaching hand, dialog, debug layers, commit animation,
            // floating text.
            effectLayer.updateAll(graphics);
            if (teachHand.isVisible()) teachHand.draw(graphics);
            if (tutorialDialog.isShowing()) tutorialDialog.draw(graphics);
            if (DebugLog.verbose) drawTouchClips(graphics);
            if (DebugLog.overlayEnabled) DebugLog.drawDebugScreen(graphics);

            // While ResourceCache.committing is set, the loading animation is drawn over the
            // screen rather than in place of it.
            if (ResourceCache.committing)
                loadingAnimation.paint(graphics);

            // In state 1 the popup is not painted but stays pending, so it appears after that
            // state is left, and no newer popup is taken meanwhile.
            if (pendingPopup != null && screenState != 1) {
                pendingPopup.paint(graphics);
                if (pendingPopup.isHidden()) pendingPopup = null;
            }
        } else {
            loadingAnimation.paint(graphics);
        }
    }

    // Switches the background music to match the current screen
    protected void updateMusic() {
        // Track 2 plays in state 1, track 1 in state 13 and track 0 elsewhere, while state -5
        // leaves music alone. Entering 1 or 13 from another state stops a playing track first; in
        // the default case a playing track is stopped only when coming from 1 or 13.
        switch (screenState) {
            case -5:
                break;
            case 1:
                if (previousState != screenState && musicPlayer.player.isPlaying()) {
                    musicPlayer.stopPlayback();
                }
                musicPlayer.play(2);
                break;
            case 13:
                if (previousState != screenState && musicPlayer.player.isPlaying()) {
                    musicPlayer.stopPlayback();
                }
                musicPlayer.play(1);
                break;
            default:
                if ((previousState == 1 || previousState == 13) && musicPlayer.player.isPlaying()) {
                    musicPlayer.stopPlayback();
                }
                musicPlayer.play(0);
                break;
        }
    }

    public void onKeyHoldIgnored(int keyCode) {}

    /**
     * Only areas already pressed receive drags, from the top down, and the first that handles one
     * ends the scan. Unlike presses, the point need not lie inside the area.
     */
    public void onPointerDragged(int x, int y) {
        if (!GameConfig.spinnerActive && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                if (touchArea.isPressed() && touchArea.dispatchDrag(x, y)) {
                    return;
                }
            }
        }
    }

    /**
     * Creation helpers build a fresh screen and overwrite the field; a screen already held there
     * is not released first.
     */
    public void createLogoScreen(HashMap params) { logoScreen = new LogoScreen(this, params); }
    public void createChargePage(HashMap params) { chargePage = new ChargePage(this, params); }
    public void createMenuScreen(HashMap params) { menuScreen = new MenuScreen(this, params); }
    public void createHelpScreen(HashMap params) { helpScreen = new HelpScreen(this, params); }
    public void createAnnouncementScreen(HashMap params) { announcementScreen = new AnnouncementScreen(this, params); }
    public void createShopScene(HashMap params) { shopScene = new ShopScene(this, params); }
    public void createRankScreen(HashMap params) { rankScreen = new RankScreen(this, params); }
    public void createAboutScreen(HashMap params) { aboutScreen = new AboutScreen(this, params); }
    public void createSupportScreen(HashMap params) { supportScreen = new SupportScreen(this, params); }

    /**
     * The city screen is released before BattleStage is built, so the two are never held
     * together.
     */
    public void createBattleStage(HashMap params) {
        releaseCityScreen();
        battleStage = new BattleStage(this, params);
    }

    public void createTreasurePage(HashMap params) { treasurePage = new TreasurePage(this, params); }

    /**
     * The city screen is reused if it already exists and its state is reset to 0. The
     * tutorial dialog shows when tutorial flag 0 is 0.
     */
    public void createCityScreen(HashMap params) {
        if (cityScreen == null) {
            cityScreen = new CityScreen(this, params);
        } else {
            cityScreen.changeState((byte) 0);
        }
        if (GameProgress.getTutorialFlag(0) == 0) {
            instance.tutorialDialog.show();
        }
    }

    public void createBarracksScreen(HashMap params) { barracksScreen = new BarracksScreen(this, params); }
    public void createHeroUpgradeScreen(HashMap params) { heroUpgradeScreen = new HeroUpgradeScreen(this, params); }
    public void createBattleStageScreen(HashMap params) { battleStageScreen = new BattleStageScreen(this, params); }
    public void createHeroSelectScreen(HashMap params) { heroSelectScreen = new HeroSelectScreen(this, params); }
    public void createTavernView(HashMap params) { tavernView = new TavernView(this, params); }
    public void createTowerMapScreen(HashMap params) { towerMapScreen = new TowerMapScreen(this, params); }
    public void createWashScreen(HashMap params) { washScreen = new WashScreen(this, params); }
    public void createForgeScreen(HashMap params) { forgeScreen = new ForgeScreen(this, params); }
    public void createEquipScreen(HashMap params) { equipScreen = new EquipScreen(this, params); }
    public void createSwallowScreen(HashMap params) { swallowScreen = new SwallowScreen(this, params); }
    public void createRecruitView(HashMap params) { recruitView = new RecruitView(this, params); }

    /**
     * Render helpers use their screen field directly, so the screen for the current screenState
     * must exist whenever renderScreen dispatches to it.
     */
    public void renderLogoScreen(Graphics graphics) { logoScreen.draw(graphics); }
    public void renderSplashScene(Graphics graphics) { splashScene.render(graphics); }
    public void renderMenuScreen(Graphics graphics) { menuScreen.render(graphics); }
    public void renderBattleStage(Graphics graphics) { battleStage.renderState(graphics); }
    public void renderHelpScreen(Graphics graphics) { helpScreen.drawPage(graphics); }
    public void renderShopScene(Graphics graphics) { shopScene.render(graphics); }
    public void renderAnnouncementScreen(Graphics graphics) { announcementScreen.drawAnnouncement(graphics); }
    public void renderRankScreen(Graphics graphics) { rankScreen.draw(graphics); }
    public void renderChargePage(Graphics graphics) { chargePage.paint(graphics); }
    public void renderCityScreen(Graphics graphics) { cityScreen.render(graphics); }
    public void renderTreasurePage(Graphics graphics) { treasurePage.paint(graphics); }
    public void renderBarracksScreen(Graphics graphics) { barracksScreen.draw(graphics); }
    public void renderHeroUpgradeScreen(Graphics graphics) { heroUpgradeScreen.draw(graphics); }
    public void renderBattleStageScreen(Graphics graphics) { battleStageScreen.paint(graphics); }
    public void renderTavernView(Graphics graphics) { tavernView.draw(graphics); }
    public void renderTowerMapScreen(Graphics graphics) { towerMapScreen.render(graphics); }
    public void renderHeroSelectScreen(Graphics graphics) { heroSelectScreen.paint(graphics); }
    public void renderArmyUpgradeScreen(Graphics graphics) { armyUpgradeScreen.paint(graphics); }
    public void renderAboutScreen(Graphics graphics) { aboutScreen.draw(graphics); }
    public void renderSupportScreen(Graphics graphics) { supportScreen.drawAbout(graphics); }

    /**
     * While transitioning, only the transition's end is checked. Its bitmaps are recycled and
     * transitionScreen is nulled before normal updates resume on the next frame.
     */
    public void updateCurrentScreen() {
        if (transitioning) {
            if (transitionScreen != null && transitionScreen.isFinished()) {
                transitioning = false;
                transitionScreen.recycleBitmaps();
                transitionScreen = null;
            }
        } else if (!modalOpen && !ResourceCache.loading) {
            // Pending resources are committed only on frames with no transition, modal load or
            // resource loading, and always before the screen's own update.
            if (ResourceCache.pendingPaths.size() > 0) ResourceCache.commitPending(false, false);
            switch (screenState) {
                case -5:
                    updateLogoScreen();
                    break;
                case -4:
                    updateSplashScene();
                    break;
                case -3:
                    // resetLoginFlags sets skipUpdate when ready is false, which skips this call.
                    if (!skipUpdate) onHideNoop();
                    break;
                case -2:
                    onStopNoop();
                    break;
                case -1:
                    checkLoginState();
                    break;
                case 0:
                    updateMenuScreen();
                    break;
                case 1:
                    updateBattleStage();
                    break;
                case 2:
                    updateHelpScreen();
                    break;
                case 3:
                    updateShopScene();
                    break;
                case 4:
                    updateAnnouncementScreen();
                    break;
                case 5:
                    updateRankScreen();
                    break;
                case 6:
                    updateChargePage();
                    break;
                case 7:
                    updateCityScreen();
                    break;
                case 8:
                    updateTreasurePage();
                    break;
                case 9:
                    updateBarracksScreen();
                    break;
                case 10:
                    updateHeroUpgradeScreen();
                    break;
                case 11:
                    updateBattleStageScreen();
                    break;
                case 12:
                    updateTavernView();
                    break;
                case 13:
                    updateTowerMapScreen();
                    break;
                case 14:
                    updateForgeScreen();
                    break;
                case 15:
                    updateWashScreen();
                    break;
                case 16:
                    updateEquipScreen();
                    break;
                case 17:
                    updateHeroSelectScreen();
                    break;
                case 18:
                    updateRecruitView();
                    break;
                case 19:
                    updateSwallowScreen();
                    break;
                case 20:
                    updateIntroScreen();
                    break;
                case 21:
                    updateArmyUpgradeScreen();
                    break;
                case 22:
                    updateAboutScreen();
                    break;
                case 23:
                    updateSupportScreen();
                    break;
                default:
                    break;
            }
            // The teaching hand updates after the screen on every frame that gets this far,
            // whatever the state.
            teachHand.update();

            // A new popup is taken only when none is pending, so popups appear one after another
            // in queue order.
            if (popupQueue.size() > 0 && pendingPopup == null) {
                pendingPopup = (FloatingText) popupQueue.firstElement();
                popupQueue.removeElementAt(0);
            }
        }
    }

    public void forwardKeyToArmyUpgrade(int keyCode) {
        armyUpgradeScreen.onKey(keyCode);
    }

    public void drawIdle(Graphics graphics) {}

    public void onHideNoop() {}

    public void onShowNoop() {}

    public void onPauseNoop() {}

    public void onResumeNoop() {}

    public void onStopNoop() {}

    public void onDestroyNoop() {}

    public void updateArmyUpgradeScreen() {
        armyUpgradeScreen.update();
    }

    /**
     * This is null-safe and can be called repeatedly. It leaves armyUpgradeScreen null.
     */
    public void releaseArmyUpgradeScreen() {
        if (armyUpgradeScreen != null) {
            armyUpgradeScreen.dispose();
            armyUpgradeScreen = null;
        }
    }

    public void checkLoginState() {
        switch (loginStatus) {
            default:
                return;
        }
    }

    public void forwardKeyToLogo(int keyCode) {
        logoScreen.onKey(keyCode);
    }

    public void forwardKeyToSplash(int keyCode) {
        // Keys in state -4 go to splashScene.onFinish.
        splashScene.onFinish(keyCode);
    }

    public void forwardKeyToCharge(int keyCode) {
        chargePage.onAction(keyCode);
    }

    public void forwardKeyToMenu(int keyCode) {
        menuScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToHelp(int keyCode) {
        helpScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToAnnouncement(int keyCode) {
        announcementScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToShop(int keyCode) {
        shopScene.handleAction(keyCode);
    }

    public void forwardKeyToRank(int keyCode) {
        rankScreen.onKey(keyCode);
    }

    public void forwardKeyToAbout(int keyCode) {
        aboutScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToSupport(int keyCode) {
        supportScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToBattleStage(int keyCode) {
        battleStage.handleKeyInput(keyCode);
    }

    public void forwardKeyToTreasure(int keyCode) {
        treasurePage.onAction(keyCode);
    }

    public void forwardKeyToCity(int keyCode) {
        cityScreen.handleKey(keyCode);
    }

    public void forwardKeyToBarracks(int keyCode) {
        barracksScreen.handleEvent(keyCode);
    }

    public void forwardKeyToHeroUpgrade(int keyCode) {
        heroUpgradeScreen.handleKey(keyCode);
    }

    public void forwardKeyToBattleStageScreen(int keyCode) {
        battleStageScreen.handleKey(keyCode);
    }

    public void forwardKeyToHeroSelect(int keyCode) {
        heroSelectScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToTavern(int keyCode) {
        tavernView.onSoftKey(keyCode);
    }

    public void forwardKeyToTowerMap(int keyCode) {
        towerMapScreen.handleKey(keyCode);
    }

    public void forwardKeyToWash(int keyCode) {
        washScreen.onKeyPressed(keyCode);
    }

    public void onKeyReleaseIgnored(int keyCode) {}

    public void updateChargePage() {
        chargePage.update();
    }

    public void releaseChargePage() {
        chargePage.release();
        chargePage = null;
    }

    /**
     * Drawn in state -3. While loginFailed, the message shows and loginFailTimer counts drawn
     * frames; at 60 it calls exitGame(true), at least 2.7 seconds later given 45 ms or more per
     * frame. The status line is drawn separately for loginStatus 2 or 3.
     */
    public void drawLoginFailure(Graphics graphics) {
        if (loginFailed) {
            GraphicsUtils.drawStyledText(graphics, "登录失败", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0, 40, -1);
            loginFailTimer++;
            if (loginFailTimer >= 60) MainMIDlet.current.exitGame(true);
        }
        if (loginStatus == 2 || loginStatus == 3) {
            GraphicsUtils.drawStyledText(graphics, statusMessages[loginStatus - 2], 269, 242, 0, 24, -1);
        }
    }

    /**
     * Moves both fields from -1 to 0; 0 is neither 2 nor 3, so no status line is drawn afterwards.
     */
    public void resetLoginStatus(HashMap params) {
        loginStatus = 0;
        loginStatusAux = 0;
    }

    public void drawLoginStatus(Graphics graphics) {
        if (loginStatus == 2 || loginStatus == 3) {
            GraphicsUtils.drawStyledText(graphics, statusMessages[loginStatus - 2], 269, 242, 0, 24, -1);
        }
    }

    public void updateMenuScreen() {
        menuScreen.tick();
    }

    public void releaseMenuScreen() {
        menuScreen.release();
        menuScreen = null;
    }

    /**
     * Per-frame update for state 2 calls helpScreen.onHide.
     */
    public void updateHelpScreen() {
        helpScreen.onHide();
    }

    public void releaseHelpScreen() {
        helpScreen.release();
        helpScreen = null;
    }

    public void updateLogoScreen() {
        logoScreen.update();
    }

    public void releaseLogoScreen() {
        logoScreen.release();
        logoScreen = null;
    }

    /**
     * Unlike the other create helpers, this one takes no params and passes null.
     */
    public void createSplashScene() {
        splashScene = new SplashScene(this, null);
    }

    public void updateSplashScene() {
        splashScene.update();
    }

    /**
     * SplashScene's cleanup step is clearEffects, after which the field is cleared.
     */
    public void releaseSplashScene() {
        splashScene.clearEffects();
        splashScene = null;
    }

    @Override
    public void run() {
        Canvas canvas = null;
        Graphics graphics;
        // One LogoView serves the whole loop and is released only after the loop ends.
        LogoView logoView = new LogoView();
        paint = new Paint();
        while (!stopped) {
            frameStart = System.currentTimeMillis();
            // A frame runs only when more than frameInterval ms have passed. With lastFrameTime
            // 1000 and interval 44, a clock of 1030 sleeps 14 ms, and 1045 draws with frameDelta
            // 45. At 1044 the loop neither draws nor sleeps, since the wait left is 0, and it
            // checks again at once.
            if (frameStart > frameInterval + lastFrameTime) {
                frameDelta = frameStart - lastFrameTime;
                lastFrameTime = frameStart;

                // The whole frame, from state change through update to drawing, runs under the
                // holder's lock.
                synchronized (surfaceHolder) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        // Graphics wraps this frame's locked canvas, so it is built anew each
                        // frame and given the default font.
                        graphics = new Graphics(canvas, paint);
                        graphics.setFont(TextFont.create(0, 0, 36));
                        // Scaling comes before any drawing, so all game code draws in unscaled
                        // coordinates that MainMIDlet's factors map to the surface.
                        canvas.scale(MainMIDlet.scaleX, MainMIDlet.scaleY);
                        canvas.save();
                        // A queued change starts first, then the update, then the render, so the
                        // same frame sees the new modal or transition state.
                        applyPendingState();
                        tick();
                        renderFrame(graphics);

                        if (DebugLog.verbose) drawGrid(graphics);

                        // The logo view is drawn last so it lies over everything else.
                        if (DebugLog.trace || DebugLog.paused) logoView.draw(graphics);
                    } catch (Exception error) {
                        // An exception in any step is logged with the screen state, the frame is
                        // abandoned and the loop goes on; finally still posts the canvas.
                        android.util.Log.e("MainCanvas", "frame in state " + screenState, error);
                    } finally {
                        // Only a non-null canvas is posted, and any error from posting is ignored
                        // so the loop keeps running.
                        if (canvas != null) {
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else if (lastFrameTime + frameInterval - frameStart > 0L) {
                try {
                    // Sleeps until the next frame is due
                    Thread.sleep(lastFrameTime + frameInterval - frameStart);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
        logoView.release();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Progress is saved before the scale is recomputed for the new surface size.
        GameProgress.saveState();
        MainMIDlet.getInstance().updateScale();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // stopped is cleared before the render thread starts, so a stop left set from
        // surfaceDestroyed cannot end the new thread at once.
        renderThread = new Thread(this);
        stopped = false;
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        GameProgress.saveState();
        // Setting stopped ends the run loop after the current frame, which is waited for, so
        // nothing draws on the surface once it is gone. Progress is saved before this, while the
        // state is still current.
        stopped = true;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }
    }
}
