/*
 * Runs one screen change from start to finish, in a fixed order. It first reads the target state
 * and puts up the loading screen, then releases the old state and saves if asked. It then creates
 * the new state, records it and switches the music. A failing release is logged and the load goes
 * on. Any other Throwable stops the remaining steps, and modalOpen is still cleared.
 */
package iptv.main;

import android.util.Log;

import app.battle2.LoadingScreen;

import iptv.core.GameProgress;

import java.util.HashMap;

/**
 * Loads the screen queued by MainCanvas.startLoading on its own thread: shows the loading
 * screen for a transition, releases the screen being left, saves when asked, creates the screen
 * of MainCanvas.nextState, makes it current and switches the music. modalOpen is cleared at the
 * end in any case, so a failed load does not leave the game on the spinner.
 */
class FrameTask implements Runnable {

    private static final String TAG = "FrameTask";

    private final MainCanvas canvas;
    /**
     * One map handed to the loading screen, to GameProgress.saveIfRequested and to most create
     * calls, so one set of keys serves all three.
     */
    private final HashMap params;

    FrameTask(MainCanvas canvas, HashMap params) {
        this.canvas = canvas;
        this.params = params;
    }

    public void run() {
        // Read once before any work, so the state that gets created and recorded is the one queued
        // at start, even if nextState changes while loading.
        byte next = MainCanvas.nextState;
        try {
            if (canvas.transitioning) {
                try {
                    // Built only while a transition is flagged; from here the render side can draw
                    // it instead of the screens being swapped.
                    canvas.transitionScreen = new LoadingScreen(canvas, params);
                } catch (Exception e) {
                    // Without a loading screen the transition could never end
                    Log.e(TAG, "loading screen", e);
                    canvas.transitioning = false;
                }
            }
            // The state being left; it stays the previous state after the load (back keys use it)
            MainCanvas.previousState = canvas.screenState;
            try {
                release(canvas.screenState);
            } catch (Exception e) {
                Log.e(TAG, "release state " + canvas.screenState, e);
            }
            // The save comes after the old screen's release and before the new one is created.
            GameProgress.saveIfRequested(params);
            create(next);
            // Reached only if create returned; when it throws, screenState keeps the released
            // state and the music is not switched.
            canvas.screenState = next;
            canvas.updateMusic();
        } catch (Throwable e) {
            Log.e(TAG, "load state " + next, e);
        } finally {
            canvas.modalOpen = false;
        }
    }

    /**
     * States -5 to 23 each have a release call; any other value falls through to default and
     * nothing is released.
     */
    private void release(byte state) {
        switch (state) {
            case -5: canvas.releaseLogoScreen(); break;
            case -4: canvas.releaseSplashScene(); break;
            case -3: canvas.onHideNoop(); break;
            case -2: canvas.onStopNoop(); break;
            case -1: canvas.onPauseNoop(); break;
            case 0: canvas.releaseMenuScreen(); break;
            case 1: canvas.releaseBattleStage(); break;
            case 2: canvas.releaseHelpScreen(); break;
            case 3: canvas.releaseShopScene(); break;
            case 4: canvas.releaseAnnouncementScreen(); break;
            case 5: canvas.releaseRankScreen(); break;
            case 6: canvas.releaseChargePage(); break;
            // The city is kept for a quick return; only its touch areas are taken away
            case 7: canvas.changeCityScreenState(); break;
            case 8: canvas.releaseTreasurePage(); break;
            case 9: canvas.releaseBarracksScreen(); break;
            case 10: canvas.releaseHeroUpgradeScreen(); break;
            case 11: canvas.releaseBattleStageScreen(); break;
            case 12: canvas.releaseTavernView(); break;
            case 13: canvas.releaseTowerMapScreen(); break;
            case 14: canvas.releaseForgeScreen(); break;
            case 15: canvas.releaseWashScreen(); break;
            case 16: canvas.releaseEquipScreen(); break;
            case 17: canvas.releaseHeroSelectScreen(); break;
            case 18: canvas.releaseRecruitView(); break;
            case 19: canvas.releaseSwallowScreen(); break;
            case 20: canvas.releaseIntroScreen(); break;
            case 21: canvas.releaseArmyUpgradeScreen(); break;
            case 22: canvas.releaseAboutScreen(); break;
            case 23: canvas.releaseSupportScreen(); break;
            default: break;
        }
    }

    /**
     * Most states get params. -4 and -2 take none, and -3 and -1 reset login flags or status
     * instead of building a screen. An unknown state creates nothing, yet run still records it as
     * current.
     */
    private void create(byte state) {
        switch (state) {
            case -5: canvas.createLogoScreen(params); break;
            case -4: canvas.createSplashScene(); break;
            case -3: canvas.resetLoginFlags(params); break;
            case -2: canvas.onShowNoop(); break;
            case -1: canvas.resetLoginStatus(params); break;
            case 0: canvas.createMenuScreen(params); break;
            case 1: canvas.createBattleStage(params); break;
            case 2: canvas.createHelpScreen(params); break;
            case 3: canvas.createShopScene(params); break;
            case 4: canvas.createAnnouncementScreen(params); break;
            case 5: canvas.createRankScreen(params); break;
            case 6: canvas.createChargePage(params); break;
            case 7: canvas.createCityScreen(params); break;
            case 8: canvas.createTreasurePage(params); break;
            case 9: canvas.createBarracksScreen(params); break;
            case 10: canvas.createHeroUpgradeScreen(params); break;
            case 11: canvas.createBattleStageScreen(params); break;
            case 12: canvas.createTavernView(params); break;
            case 13: canvas.createTowerMapScreen(params); break;
            case 14: canvas.createForgeScreen(params); break;
            case 15: canvas.createWashScreen(params); break;
            case 16: canvas.createEquipScreen(params); break;
            case 17: canvas.createHeroSelectScreen(params); break;
            case 18: canvas.createRecruitView(params); break;
            case 19: canvas.createSwallowScreen(params); break;
            case 20: canvas.createIntroScreen(params); break;
            case 21: canvas.createArmyUpgradeScreen(params); break;
            case 22: canvas.createAboutScreen(params); break;
            case 23: canvas.createSupportScreen(params); break;
            default: break;
        }
    }
}
