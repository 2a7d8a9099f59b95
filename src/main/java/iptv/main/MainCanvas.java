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
import iptv.geom.Popups;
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
     * The state starts at -128, which matches no case in the dispatch switches. Nothing draws,
     * updates or takes keys until a real state is loaded.
     */
    public byte screenState = -0x80;
    private Thread renderThread = null;
    public static MainCanvas instance;
    public static byte nextState;
    public boolean transitioning;
    public SoundEffectPlayer feedback = new SoundEffectPlayer();
    public boolean modalOpen;
    public LoadingAnimation loadingAnimation = new LoadingAnimation();
    private FloatingText pendingPopup;
    private Vector popupQueue = new Vector();

    public boolean touchEnabled;

    LogoScreen mainScreen;
    SplashScene menuScreen;
    ChargePage listScreen;
    MenuScreen playerScreen;
    HelpScreen guideScreen;
    AnnouncementScreen settingsScreen;
    public ShopScene channelScreen;
    RankScreen searchScreen;
    AboutScreen aboutView;
    SupportScreen favoriteScreen;
    ArmyUpgradeScreen dialogScreen;
    public static byte currentState;
    private TimerPool soundQueue = new TimerPool();
    public BattleStage epgScreen;
    public TreasurePage recordScreen;
    public LoadingScreen subScreen;
    public CityScreen loadingScreen;
    public BarracksScreen errorScreen;
    public HeroUpgradeScreen parentalScreen;
    public static boolean running = true;
    public BattleStageScreen accountScreen;
    public static boolean ready = true;
    public HeroSelectScreen pinScreen;
    public TavernView volumeScreen;
    public TowerMapScreen aspectScreen;
    public WashScreen subtitleScreen;
    public ForgeScreen audioScreen;
    public EquipScreen networkScreen;
    public SwallowScreen upgradeScreen;
    public RecruitView timeScreen;
    public IntroScreen aboutScreen;
    long lastFrameTime = System.currentTimeMillis();
    public long frameInterval = 44L;
    public long elapsedTime = 0L;
    public int gcCounter;
    public boolean dirty;
    public volatile boolean stopped = true;
    public boolean loginFailed;
    public int loginFailTimer;
    private byte pendingState;
    private HashMap pendingParams;
    private boolean hasPendingState = false;
    private boolean pendingFlag = false;  // passed to startLoading as the transition flag
    public int loginStatus = -1;
    public int loginStatusAux = -1;
    public String[] statusMessages = {"下载数据失败", "保存数据失败"};  // "Failed to download data", "Failed to save data"
    long frameStart;
    long frameDelta;
    public GameServerClient menuHandler;
    public TeachHand overlayManager;
    public TypewriterDialog keyHandler;
    public Popups dataManager;
    public SoundPlayer cacheManager;
    public Vector touchClips;
    public Paint paint;
    public SurfaceHolder surfaceHolder;
    public static boolean skipUpdate;

    public MainCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        stopped = false;

        createTouchList();
        menuHandler = new GameServerClient(this);
        overlayManager = new TeachHand();
        keyHandler = new TypewriterDialog();

        dataManager = new Popups();
        initStatics();

        // Debug line records are reset only when verbose debugging is on.
        if (DebugLog.verbose) {
            DebugLog.resetLines();
        }

        cacheManager = new SoundPlayer();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        GameProgress.loadSavedState();
        // The first screen, state -5, is only queued here. It loads on the first frame after the
        // surface exists and the render thread runs.
        setPendingStateAsync((byte) -5, new HashMap());
    }

    private void drawGrid(Graphics graphics) {
        for (int x = 0; x < GameConfig.screenWidth; x += 100) {
            graphics.drawLine(x, 0, x, GameConfig.screenHeight);
        }
        for (int y = 0; y < GameConfig.screenHeight; y += 50) {
            graphics.drawLine(0, y, GameConfig.screenWidth, y);
        }
    }

    /**
     * modalOpen and transitioning are set before the loader thread starts. Input and screen
     * updates are therefore blocked from the moment loading begins until FrameTask clears them.
     */
    private void startLoading(byte nextScreen, boolean transition, HashMap params) {
        modalOpen = true;
        nextState = nextScreen;
        transitioning = transition;
        new Thread(new FrameTask(this, params)).start();
    }

    // Starts a queued state change at the beginning of a frame
    private void applyPendingState() {
        if (hasPendingState) {
            startLoading(pendingState, pendingFlag, pendingParams);
            pendingParams = null;
            hasPendingState = false;
        }
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    public static void initStatics() {}

    public void updateSettingsScreen() {
        settingsScreen.onHide();
    }

    public void forwardKeyToAudio(int keyCode) {
        audioScreen.onKeyEvent(keyCode);
    }

    public void renderSubtitle(Graphics graphics) {
        subtitleScreen.draw(graphics);
    }

    public void createAboutScreen(HashMap params) {
        aboutScreen = new IntroScreen(this);
    }

    public void releaseSettingsScreen() {
        settingsScreen.release();
        settingsScreen = null;
    }

    public void forwardKeyToNetwork(int keyCode) {
        networkScreen.onKey(keyCode);
    }

    public void renderAudio(Graphics graphics) {
        audioScreen.paint(graphics);
    }

    public void updateChannelScreen() {
        channelScreen.onResume();
    }

    public void forwardKeyToUpgrade(int keyCode) {
        upgradeScreen.onKey(keyCode);
    }

    public void renderNetwork(Graphics graphics) {
        networkScreen.draw(graphics);
    }

    public void releaseChannelScreen() {
        channelScreen.release();
        channelScreen = null;
    }

    public void forwardKeyToTime(int keyCode) {
        timeScreen.onKey(keyCode);
    }

    public void renderUpgrade(Graphics graphics) {
        upgradeScreen.paint(graphics);
    }

    public void updateSearchScreen() {
        searchScreen.update();
    }

    public void forwardKeyToAbout(int keyCode) {
        aboutScreen.onKeyPressed(keyCode);
    }

    public void renderTime(Graphics graphics) {
        timeScreen.paint(graphics);
    }

    public void releaseSearchScreen() {
        searchScreen.release();
        searchScreen = null;
    }

    public void renderAbout(Graphics graphics) {
        aboutScreen.draw(graphics);
    }

    public void updateAboutView() {
        aboutView.resume();
    }

    public void releaseAboutView() {
        aboutView.dispose();
        aboutView = null;
    }

    public void updateFavoriteScreen() {
        favoriteScreen.onHide();
    }

    public void releaseFavoriteScreen() {
        favoriteScreen.release();
        favoriteScreen = null;
    }

    public void updateEpgScreen() {
        epgScreen.updateState();
    }

    public void releaseEpgScreen() {
        epgScreen.resetState();
        epgScreen = null;
    }

    public void updateRecordScreen() {
        recordScreen.update();
    }

    public void releaseRecordScreen() {
        recordScreen.dispose();
        recordScreen = null;
    }

    public void updateLoadingScreen() {
        loadingScreen.update();
    }

    /**
     * This is null-safe, unlike the other release methods, so it can be called when no loading
     * screen exists.
     */
    public void releaseLoadingScreen() {
        if (loadingScreen != null) {
            loadingScreen.release();
            loadingScreen = null;
        }
    }

    public void changeLoadingScreenState() {
        if (loadingScreen != null) {
            loadingScreen.changeState((byte) 3);
        }
    }

    public void updateErrorScreen() {
        errorScreen.update();
    }

    public void releaseErrorScreen() {
        errorScreen.releaseResources();
        errorScreen = null;
    }

    public void updateParentalScreen() {
        parentalScreen.update();
    }

    public void releaseParentalScreen() {
        parentalScreen.release();
        parentalScreen = null;
    }

    public void updateAccountScreen() {
        accountScreen.update();
    }

    public void releaseAccountScreen() {
        accountScreen.dispose();
        accountScreen = null;
    }

    public void updatePinScreen() {
        pinScreen.update();
    }

    public void releasePinScreen() {
        pinScreen.release();
        pinScreen = null;
    }

    public void updateVolumeScreen() {
        volumeScreen.update();
    }

    /**
     * Sound timers advance only while the loop is not stopped. System.gc is forced every 500
     * ticks, about every 22 s at the 44 ms interval.
     */
    public void tick() {
        if (!stopped) {
            soundQueue.updateAll();
        }
        updateCurrentScreen();
        gcCounter++;
        if (gcCounter >= 500) {
            gcCounter = 0;
            System.gc();
        }
    }

    /**
     * This only queues the change and does not start it. The transition flag is false, so no
     * transition sub screen is expected while it loads. The last call before the next frame wins.
     */
    public void setPendingStateAsync(byte state, HashMap params) {
        pendingState = state;
        pendingFlag = false;
        pendingParams = params;
        hasPendingState = true;
    }

    /**
     * Key 19 is sent to every non-null unit, bypassing screen dispatch and the input guards. Key 7
     * is turned into key 4. All other keys go through dispatchKeyPress.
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
     * Touch areas are scanned from the last added to the first, so later areas sit on top. The
     * scan stops at the first one whose press handler returns true. A null entry ends the scan.
     */
    public void onPointerPressed(int x, int y) {
        if (!GameConfig.showFps && !ResourceCache.loading && !modalOpen && !transitioning) {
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

    public void addTouchArea(int x, int y, int width, int height, TouchHandler handler) {
        touchClips.addElement(new Button(x, y, width, height, handler));
    }

    protected void renderFrame(Graphics graphics) {
        renderScreen(graphics);
    }

    /**
     * The state is cleared before removal, so an area being removed does not stay armed. Removing
     * an area not in the list only clears its state.
     */
    public void removeTouchClip(Button touchArea) {
        if (touchArea != null) {
            touchArea.clearState();
        }
        if (touchClips.contains(touchArea)) {
            touchClips.removeElement(touchArea);
        }
    }

    public void dispatchServerResponse(String data) {
        this.menuHandler.handleGameIdResponse(data);
        this.menuHandler.handleCdKeyResponse(data);
        this.menuHandler.handleCdKeyLookupResponse(data);
        this.menuHandler.handleCountResponse(data);
        this.menuHandler.handleScoreResponse(data);
        this.menuHandler.handleRankResponse(data);
    }

    /**
     * skipUpdate is set only while ready is false. It stops state -3 from running its hide hook.
     */
    public void resetLoginFlags(HashMap params) {
        loginFailed = false;
        loginFailTimer = 0;
        if (!ready) {
            skipUpdate = true;
        }
    }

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

    public void releaseVolumeScreen() {
        volumeScreen.release();
        volumeScreen = null;
    }

    public void updateAspectScreen() {
        aspectScreen.update();
    }

    public void releaseAspectScreen() {
        aspectScreen.release();
        aspectScreen = null;
    }

    public void updateSubtitleScreen() {
        subtitleScreen.onTick();
    }

    public void releaseSubtitleScreen() {
        subtitleScreen.release();
        subtitleScreen = null;
    }

    public void updateAudioScreen() {
        audioScreen.restoreState();
    }

    public void releaseAudioScreen() {
        audioScreen.release();
        audioScreen = null;
    }

    public void updateNetworkScreen() {
        networkScreen.update();
    }

    public void releaseNetworkScreen() {
        networkScreen.release();
        networkScreen = null;
    }

    public void updateUpgradeScreen() {
        upgradeScreen.update();
    }

    public void releaseUpgradeScreen() {
        upgradeScreen.release();
        upgradeScreen = null;
    }

    public void updateTimeScreen() {
        timeScreen.update();
    }

    public void releaseTimeScreen() {
        timeScreen.release();
        timeScreen = null;
    }

    public void updateAboutScreen() {
        aboutScreen.update();
    }

    public void releaseAboutScreen() {
        aboutScreen.release();
        aboutScreen = null;
    }

    public void startRenderThread() {
        renderThread = new Thread(this);
        stopped = false;
        renderThread.start();
    }

    public void createTouchList() {
        touchClips = new Vector();
    }

    // Queues a state change that is loaded with the transition flag set
    public void setPendingStateSync(byte state, HashMap params) {
        // This matches setPendingStateAsync except for the transition flag, which is true here.
        // Rendering then shows subScreen until it reports finished.
        pendingState = state;
        pendingFlag = true;
        pendingParams = params;
        hasPendingState = true;
    }

    /**
     * Keys are dropped while the FPS display, resource loading, a modal or a transition is active.
     * Key 4 is also swallowed while the typewriter dialog shows, and every key is swallowed while
     * the teaching hand is visible.
     */
    public void dispatchKeyPress(int keyCode) {
        if (!GameConfig.showFps && !ResourceCache.loading && !modalOpen && !transitioning) {
            if (keyCode == 4 && keyHandler.isShowing()) return;
            if (overlayManager.isVisible()) return;
            // Each state number maps to one screen field. That field must have been created for
            // that state, or the forward call fails on null.
            switch (screenState) {
                case -5:
                    forwardKeyToMain(keyCode);
                    break;
                case -4:
                    forwardKeyToMenu(keyCode);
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
                    forwardKeyToPlayer(keyCode);
                    break;
                case 1:
                    forwardKeyToEpg(keyCode);
                    break;
                case 2:
                    forwardKeyToGuide(keyCode);
                    break;
                case 3:
                    forwardKeyToChannel(keyCode);
                    break;
                case 4:
                    forwardKeyToSettings(keyCode);
                    break;
                case 5:
                    forwardKeyToSearch(keyCode);
                    break;
                case 6:
                    forwardKeyToList(keyCode);
                    break;
                case 7:
                    forwardKeyToLoading(keyCode);
                    break;
                case 8:
                    forwardKeyToRecord(keyCode);
                    break;
                case 9:
                    forwardKeyToError(keyCode);
                    break;
                case 10:
                    forwardKeyToParental(keyCode);
                    break;
                case 11:
                    forwardKeyToAccount(keyCode);
                    break;
                case 12:
                    forwardKeyToVolume(keyCode);
                    break;
                case 13:
                    forwardKeyToAspect(keyCode);
                    break;
                case 14:
                    forwardKeyToAudio(keyCode);
                    break;
                case 15:
                    forwardKeyToSubtitle(keyCode);
                    break;
                case 16:
                    forwardKeyToNetwork(keyCode);
                    break;
                case 17:
                    forwardKeyToPin(keyCode);
                    break;
                case 18:
                    forwardKeyToTime(keyCode);
                    break;
                case 19:
                    forwardKeyToUpgrade(keyCode);
                    break;
                case 20:
                    forwardKeyToAbout(keyCode);
                    break;
                case 21:
                    forwardKeyToDialog(keyCode);
                    break;
                case 22:
                    forwardKeyToAboutView(keyCode);
                    break;
                case 23:
                    forwardKeyToFavorite(keyCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * As with presses, the topmost area is tested first. A handled release triggers feedback 8 and
     * stops the scan. An unhandled hit clears that area's state and lets the areas beneath try.
     */
    public void onPointerReleased(int x, int y) {
        if (!GameConfig.showFps && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                if (touchArea.contains(x, y)) {
                    if (touchArea.dispatchRelease(x, y)) {
                        feedback.trigger(8);
                        return;
                    }
                    touchArea.clearState();
                }
            }
        }
    }

    /**
     * Exceptions while drawing debug touch areas are caught so the frame can continue.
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
     * A null area is ignored, so the list never holds nulls added through this method.
     */
    public void addTouchClip(Button touchArea) {
        if (touchArea != null) {
            touchClips.addElement(touchArea);
        }
    }

    public void createDialogScreen(HashMap params) {
        dialogScreen = new ArmyUpgradeScreen(this, params);
    }

    /**
     * This overload does not null-check the array itself, unlike the 2D overload and the remove
     * variants. Null elements are logged and skipped.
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

    public void addTouchClips(Button[][] touchAreas) {
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.length; i++) {
                addTouchClips(touchAreas[i]);
            }
        }
    }

    public void clearTouchClips() {
        touchClips.removeAllElements();
    }

    public void onKeyIgnored(int keyCode) {}

    /**
     * Hover is updated on every area, so no area blocks the ones below it.
     */
    public void onPointerMoved(int x, int y) {
        if (!GameConfig.showFps && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                touchArea.updateHover(x, y);
            }
        }
    }

    /**
     * The background is white (-1) while a modal is open on the first screen or while loading
     * toward state -4. Otherwise it is opaque black (-16777216, 0xFF000000).
     */
    public void renderScreen(Graphics graphics) {
        if (modalOpen && (currentState == -5 || nextState == -4)) {
            GraphicsUtils.fillBackground(graphics, -1);
        } else {
            GraphicsUtils.fillBackground(graphics, -16777216);
        }

        // During a transition only the sub screen is drawn. While a modal is open or resources
        // load, only the loading animation is drawn.
        if (transitioning && subScreen != null) {
            subScreen.draw(graphics);
        } else if (!modalOpen && !ResourceCache.loading) {
            switch (screenState) {
                case -5:
                    renderMainScreen(graphics);
                    break;
                case -4:
                    renderMenuScreen(graphics);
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
                    renderPlayerScreen(graphics);
                    break;
                case 1:
                    renderEpgScreen(graphics);
                    break;
                case 2:
                    renderGuideScreen(graphics);
                    break;
                case 3:
                    renderChannelScreen(graphics);
                    break;
                case 4:
                    renderSettingsScreen(graphics);
                    break;
                case 5:
                    renderSearchScreen(graphics);
                    break;
                case 6:
                    renderListScreen(graphics);
                    break;
                case 7:
                    renderLoadingScreen(graphics);
                    break;
                case 8:
                    renderRecordScreen(graphics);
                    break;
                case 9:
                    renderErrorScreen(graphics);
                    break;
                case 10:
                    renderParentalScreen(graphics);
                    break;
                case 11:
                    renderAccountScreen(graphics);
                    break;
                case 12:
                    renderVolumeScreen(graphics);
                    break;
                case 13:
                    renderAspectScreen(graphics);
                    break;
                case 14:
                    renderAudio(graphics);
                    break;
                case 15:
                    renderSubtitle(graphics);
                    break;
                case 16:
                    renderNetwork(graphics);
                    break;
                case 17:
                    renderPinScreen(graphics);
                    break;
                case 18:
                    renderTime(graphics);
                    break;
                case 19:
                    renderUpgrade(graphics);
                    break;
                case 20:
                    renderAbout(graphics);
                    break;
                case 21:
                    renderDialogScreen(graphics);
                    break;
                case 22:
                    renderAboutView(graphics);
                    break;
                case 23:
                    renderFavoriteScreen(graphics);
                    break;
                default:
                    break;
            }
            // Overlays are drawn after the screen, in this order, so later ones appear above
            // earlier ones: popups, teaching hand, dialog, debug layers, commit animation,
            // floating text.
            dataManager.updateAll(graphics);
            if (overlayManager.isVisible()) overlayManager.draw(graphics);
            if (keyHandler.isShowing()) keyHandler.draw(graphics);
            if (DebugLog.verbose) drawTouchClips(graphics);
            if (DebugLog.remoteEnabled) DebugLog.drawDebugScreen(graphics);

            if (ResourceCache.committing)
                loadingAnimation.paint(graphics);

            // Queued floating text is hidden on state 1 but stays pending there. It is cleared
            // once it reports hidden.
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
        switch (screenState) {
            case -5:
                break;
            case 1:
                if (currentState != screenState && cacheManager.player.isPlaying()) {
                    cacheManager.stopPlayback();
                }
                cacheManager.play(2);
                break;
            case 13:
                if (currentState != screenState && cacheManager.player.isPlaying()) {
                    cacheManager.stopPlayback();
                }
                cacheManager.play(1);
                break;
            default:
                // Leaving state 1 or 13 stops their track before music 0 starts. Moving between
                // ordinary states leaves it playing.
                if ((currentState == 1 || currentState == 13) && cacheManager.player.isPlaying()) {
                    cacheManager.stopPlayback();
                }
                cacheManager.play(0);
                break;
        }
    }

    public void onKeyHoldIgnored(int keyCode) {}

    /**
     * Drags go only to areas already pressed, and the first one that handles the drag ends the
     * scan.
     */
    public void onPointerDragged(int x, int y) {
        if (!GameConfig.showFps && !ResourceCache.loading && !modalOpen && !transitioning) {
            for (int idx = touchClips.size() - 1; idx >= 0; idx--) {
                Button touchArea = (Button) touchClips.elementAt(idx);
                if (touchArea.isPressed() && touchArea.dispatchDrag(x, y)) {
                    return;
                }
            }
        }
    }

    public void createMainScreen(HashMap params) { mainScreen = new LogoScreen(this, params); }
    public void createListScreen(HashMap params) { listScreen = new ChargePage(this, params); }
    public void createPlayerScreen(HashMap params) { playerScreen = new MenuScreen(this, params); }
    public void createGuideScreen(HashMap params) { guideScreen = new HelpScreen(this, params); }
    public void createSettingsScreen(HashMap params) { settingsScreen = new AnnouncementScreen(this, params); }
    public void createChannelScreen(HashMap params) { channelScreen = new ShopScene(this, params); }
    public void createSearchScreen(HashMap params) { searchScreen = new RankScreen(this, params); }
    public void createAboutView(HashMap params) { aboutView = new AboutScreen(this, params); }
    public void createFavoriteScreen(HashMap params) { favoriteScreen = new SupportScreen(this, params); }

    /**
     * The ScreenManager is released before BattleStage is built, so the two are never held
     * together.
     */
    public void createEpgScreen(HashMap params) {
        releaseLoadingScreen();
        epgScreen = new BattleStage(this, params);
    }

    public void createRecordScreen(HashMap params) { recordScreen = new TreasurePage(this, params); }

    /**
     * The loading screen is reused if it already exists and its state is reset to 0. The
     * typewriter dialog shows when save slot 0 holds 0.
     */
    public void createLoadingScreen(HashMap params) {
        if (loadingScreen == null) {
            loadingScreen = new CityScreen(this, params);
        } else {
            loadingScreen.changeState((byte) 0);
        }
        if (GameProgress.getSlotValue(0) == 0) {
            instance.keyHandler.show();
        }
    }

    public void createErrorScreen(HashMap params) { errorScreen = new BarracksScreen(this, params); }
    public void createParentalScreen(HashMap params) { parentalScreen = new HeroUpgradeScreen(this, params); }
    public void createAccountScreen(HashMap params) { accountScreen = new BattleStageScreen(this, params); }
    public void createPinScreen(HashMap params) { pinScreen = new HeroSelectScreen(this, params); }
    public void createVolumeScreen(HashMap params) { volumeScreen = new TavernView(this, params); }
    public void createAspectScreen(HashMap params) { aspectScreen = new TowerMapScreen(this, params); }
    public void createSubtitleScreen(HashMap params) { subtitleScreen = new WashScreen(this, params); }
    public void createAudioScreen(HashMap params) { audioScreen = new ForgeScreen(this, params); }
    public void createNetworkScreen(HashMap params) { networkScreen = new EquipScreen(this, params); }
    public void createUpgradeScreen(HashMap params) { upgradeScreen = new SwallowScreen(this, params); }
    public void createTimeScreen(HashMap params) { timeScreen = new RecruitView(this, params); }

    public void renderMainScreen(Graphics graphics) { mainScreen.draw(graphics); }
    public void renderMenuScreen(Graphics graphics) { menuScreen.render(graphics); }
    public void renderPlayerScreen(Graphics graphics) { playerScreen.render(graphics); }
    public void renderEpgScreen(Graphics graphics) { epgScreen.renderState(graphics); }
    public void renderGuideScreen(Graphics graphics) { guideScreen.drawPage(graphics); }
    public void renderChannelScreen(Graphics graphics) { channelScreen.render(graphics); }
    public void renderSettingsScreen(Graphics graphics) { settingsScreen.drawAnnouncement(graphics); }
    public void renderSearchScreen(Graphics graphics) { searchScreen.draw(graphics); }
    public void renderListScreen(Graphics graphics) { listScreen.paint(graphics); }
    public void renderLoadingScreen(Graphics graphics) { loadingScreen.render(graphics); }
    public void renderRecordScreen(Graphics graphics) { recordScreen.paint(graphics); }
    public void renderErrorScreen(Graphics graphics) { errorScreen.draw(graphics); }
    public void renderParentalScreen(Graphics graphics) { parentalScreen.draw(graphics); }
    public void renderAccountScreen(Graphics graphics) { accountScreen.paint(graphics); }
    public void renderVolumeScreen(Graphics graphics) { volumeScreen.draw(graphics); }
    public void renderAspectScreen(Graphics graphics) { aspectScreen.render(graphics); }
    public void renderPinScreen(Graphics graphics) { pinScreen.paint(graphics); }
    public void renderDialogScreen(Graphics graphics) { dialogScreen.paint(graphics); }
    public void renderAboutView(Graphics graphics) { aboutView.draw(graphics); }
    public void renderFavoriteScreen(Graphics graphics) { favoriteScreen.drawAbout(graphics); }

    /**
     * While transitioning, only the transition's end is checked. Its bitmaps are recycled and
     * subScreen is nulled before normal updates resume on the next frame.
     */
    public void updateCurrentScreen() {
        if (transitioning) {
            if (subScreen != null && subScreen.isFinished()) {
                transitioning = false;
                subScreen.recycleBitmaps();
                subScreen = null;
            }
        } else if (!modalOpen && !ResourceCache.loading) {
            // Pending resource paths are committed before the screen update, so the screen sees
            // them this frame.
            if (ResourceCache.pendingPaths.size() > 0) ResourceCache.commitPending(false, false);
            switch (screenState) {
                case -5:
                    updateMainScreen();
                    break;
                case -4:
                    updateMenuScreen();
                    break;
                case -3:
                    if (!skipUpdate) onHideNoop();
                    break;
                case -2:
                    onStopNoop();
                    break;
                case -1:
                    checkLoginState();
                    break;
                case 0:
                    updatePlayerScreen();
                    break;
                case 1:
                    updateEpgScreen();
                    break;
                case 2:
                    updateGuideScreen();
                    break;
                case 3:
                    updateChannelScreen();
                    break;
                case 4:
                    updateSettingsScreen();
                    break;
                case 5:
                    updateSearchScreen();
                    break;
                case 6:
                    updateListScreen();
                    break;
                case 7:
                    updateLoadingScreen();
                    break;
                case 8:
                    updateRecordScreen();
                    break;
                case 9:
                    updateErrorScreen();
                    break;
                case 10:
                    updateParentalScreen();
                    break;
                case 11:
                    updateAccountScreen();
                    break;
                case 12:
                    updateVolumeScreen();
                    break;
                case 13:
                    updateAspectScreen();
                    break;
                case 14:
                    updateAudioScreen();
                    break;
                case 15:
                    updateSubtitleScreen();
                    break;
                case 16:
                    updateNetworkScreen();
                    break;
                case 17:
                    updatePinScreen();
                    break;
                case 18:
                    updateTimeScreen();
                    break;
                case 19:
                    updateUpgradeScreen();
                    break;
                case 20:
                    updateAboutScreen();
                    break;
                case 21:
                    updateDialogScreen();
                    break;
                case 22:
                    updateAboutView();
                    break;
                case 23:
                    updateFavoriteScreen();
                    break;
                default:
                    break;
            }
            overlayManager.update();

            // At most one floating text is taken from the queue, and only after the current one
            // has gone. Popups therefore show one at a time in queue order.
            if (popupQueue.size() > 0 && pendingPopup == null) {
                pendingPopup = (FloatingText) popupQueue.firstElement();
                popupQueue.removeElementAt(0);
            }
        }
    }

    public void forwardKeyToDialog(int keyCode) {
        dialogScreen.onKey(keyCode);
    }

    public void drawIdle(Graphics graphics) {}

    public void onHideNoop() {}

    public void onShowNoop() {}

    public void onPauseNoop() {}

    public void onResumeNoop() {}

    public void onStopNoop() {}

    public void onDestroyNoop() {}

    public void updateDialogScreen() {
        dialogScreen.update();
    }

    /**
     * This is null-safe and can be called repeatedly. It leaves dialogScreen null.
     */
    public void releaseDialog() {
        if (dialogScreen != null) {
            dialogScreen.dispose();
            dialogScreen = null;
        }
    }

    public void checkLoginState() {
        switch (loginStatus) {
            default:
                return;
        }
    }

    public void forwardKeyToMain(int keyCode) {
        mainScreen.onKey(keyCode);
    }

    public void forwardKeyToMenu(int keyCode) {
        menuScreen.onFinish(keyCode);
    }

    public void forwardKeyToList(int keyCode) {
        listScreen.onAction(keyCode);
    }

    public void forwardKeyToPlayer(int keyCode) {
        playerScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToGuide(int keyCode) {
        guideScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToSettings(int keyCode) {
        settingsScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToChannel(int keyCode) {
        channelScreen.handleAction(keyCode);
    }

    public void forwardKeyToSearch(int keyCode) {
        searchScreen.onKey(keyCode);
    }

    public void forwardKeyToAboutView(int keyCode) {
        aboutView.onKeyPressed(keyCode);
    }

    public void forwardKeyToFavorite(int keyCode) {
        favoriteScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToEpg(int keyCode) {
        epgScreen.handleKeyInput(keyCode);
    }

    public void forwardKeyToRecord(int keyCode) {
        recordScreen.onAction(keyCode);
    }

    public void forwardKeyToLoading(int keyCode) {
        loadingScreen.handleKey(keyCode);
    }

    public void forwardKeyToError(int keyCode) {
        errorScreen.handleEvent(keyCode);
    }

    public void forwardKeyToParental(int keyCode) {
        parentalScreen.handleKey(keyCode);
    }

    public void forwardKeyToAccount(int keyCode) {
        accountScreen.handleKey(keyCode);
    }

    public void forwardKeyToPin(int keyCode) {
        pinScreen.onKeyPressed(keyCode);
    }

    public void forwardKeyToVolume(int keyCode) {
        volumeScreen.onSoftKey(keyCode);
    }

    public void forwardKeyToAspect(int keyCode) {
        aspectScreen.handleKey(keyCode);
    }

    public void forwardKeyToSubtitle(int keyCode) {
        subtitleScreen.onKeyPressed(keyCode);
    }

    public void onKeyReleaseIgnored(int keyCode) {}

    public void updateListScreen() {
        listScreen.update();
    }

    public void releaseListScreen() {
        listScreen.release();
        listScreen = null;
    }

    /**
     * After login fails, the message stays for 60 frames, about 2.6 s at 44 ms, and then the game
     * exits. Status 2 or 3 selects statusMessages[0] or [1].
     */
    public void drawLoginFailure(Graphics graphics) {
        if (loginFailed) {
            GraphicsUtils.drawStyledText(graphics, "登录失败", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0, 40, -1);
            loginFailTimer++;
            if (loginFailTimer >= 60) MainMIDlet.current.exitGame(true);
        }
        // Only statuses 2 and 3 have messages, so the index loginStatus - 2 stays within the
        // two-entry array.
        if (loginStatus == 2 || loginStatus == 3) {
            GraphicsUtils.drawStyledText(graphics, statusMessages[loginStatus - 2], 269, 242, 0, 24, -1);
        }
    }

    public void resetLoginStatus(HashMap params) {
        loginStatus = 0;
        loginStatusAux = 0;
    }

    public void drawLoginStatus(Graphics graphics) {
        if (loginStatus == 2 || loginStatus == 3) {
            GraphicsUtils.drawStyledText(graphics, statusMessages[loginStatus - 2], 269, 242, 0, 24, -1);
        }
    }

    public void updatePlayerScreen() {
        playerScreen.tick();
    }

    public void releasePlayerScreen() {
        playerScreen.release();
        playerScreen = null;
    }

    public void updateGuideScreen() {
        guideScreen.onHide();
    }

    public void releaseGuideScreen() {
        guideScreen.release();
        guideScreen = null;
    }

    public void updateMainScreen() {
        mainScreen.update();
    }

    public void releaseMainScreen() {
        mainScreen.release();
        mainScreen = null;
    }

    public void createMenuScreen() {
        menuScreen = new SplashScene(this, null);
    }

    public void updateMenuScreen() {
        menuScreen.update();
    }

    public void releaseMenuScreen() {
        menuScreen.clearEffects();
        menuScreen = null;
    }

    @Override
    public void run() {
        Canvas canvas = null;
        Graphics graphics;
        LogoView logoView = new LogoView();
        paint = new Paint();
        while (!stopped) {
            frameStart = System.currentTimeMillis();
            // A frame runs only once more than frameInterval ms have passed since the last one.
            // With frameInterval 44 and the last frame at 1000, the next runs at 1045 or later,
            // about 22 frames per second at most.
            if (frameStart > frameInterval + lastFrameTime) {
                frameDelta = frameStart - lastFrameTime;
                lastFrameTime = frameStart;

                // Rendering holds the holder's lock for the whole frame, so applyPendingState,
                // tick and renderFrame run in that order under it, and a queued state change
                // always starts before the update and draw of the same frame.
                synchronized (surfaceHolder) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        graphics = new Graphics(canvas, paint);
                        graphics.setFont(TextFont.create(0, 0, 36));
                        // The scale is applied before save(), so the saved canvas state already
                        // includes it. Every screen draws in unscaled game coordinates.
                        canvas.scale(MainMIDlet.scaleX, MainMIDlet.scaleY);
                        canvas.save();
                        applyPendingState();
                        tick();
                        renderFrame(graphics);

                        if (DebugLog.verbose) drawGrid(graphics);

                        if (DebugLog.trace || DebugLog.paused) logoView.draw(graphics);
                    } catch (Exception error) {
                        android.util.Log.e("MainCanvas", "frame in state " + screenState, error);
                    } finally {
                        // The canvas is posted only if lockCanvas returned one. A canvas from an
                        // earlier frame keeps the variable non-null, so this guard does not cover
                        // a null lock after the first frame.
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
        // Progress is saved on every surface change, and the scale factors are then recomputed for
        // the new size.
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
