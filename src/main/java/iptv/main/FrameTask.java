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
    private final HashMap params;

    FrameTask(MainCanvas canvas, HashMap params) {
        this.canvas = canvas;
        this.params = params;
    }

    public void run() {
        byte next = MainCanvas.nextState;
        try {
            if (canvas.transitioning) {
                try {
                    canvas.subScreen = new LoadingScreen(canvas, params);
                } catch (Exception e) {
                    // Without a loading screen the transition could never end
                    Log.e(TAG, "loading screen", e);
                    canvas.transitioning = false;
                }
            }
            // The state being left; it stays the previous state after the load (back keys use it)
            MainCanvas.currentState = canvas.screenState;
            try {
                release(canvas.screenState);
            } catch (Exception e) {
                Log.e(TAG, "release state " + canvas.screenState, e);
            }
            GameProgress.saveIfRequested(params);
            create(next);
            canvas.screenState = next;
            canvas.updateMusic();
        } catch (Throwable e) {
            Log.e(TAG, "load state " + next, e);
        } finally {
            canvas.modalOpen = false;
        }
    }

    private void release(byte state) {
        switch (state) {
            case -5: canvas.releaseMainScreen(); break;
            case -4: canvas.releaseMenuScreen(); break;
            case -3: canvas.onHideNoop(); break;
            case -2: canvas.onStopNoop(); break;
            case -1: canvas.onPauseNoop(); break;
            case 0: canvas.releasePlayerScreen(); break;
            case 1: canvas.releaseEpgScreen(); break;
            case 2: canvas.releaseGuideScreen(); break;
            case 3: canvas.releaseChannelScreen(); break;
            case 4: canvas.releaseSettingsScreen(); break;
            case 5: canvas.releaseSearchScreen(); break;
            case 6: canvas.releaseListScreen(); break;
            // The city is kept for a quick return; only its touch areas are taken away
            case 7: canvas.changeLoadingScreenState(); break;
            case 8: canvas.releaseRecordScreen(); break;
            case 9: canvas.releaseErrorScreen(); break;
            case 10: canvas.releaseParentalScreen(); break;
            case 11: canvas.releaseAccountScreen(); break;
            case 12: canvas.releaseVolumeScreen(); break;
            case 13: canvas.releaseAspectScreen(); break;
            case 14: canvas.releaseAudioScreen(); break;
            case 15: canvas.releaseSubtitleScreen(); break;
            case 16: canvas.releaseNetworkScreen(); break;
            case 17: canvas.releasePinScreen(); break;
            case 18: canvas.releaseTimeScreen(); break;
            case 19: canvas.releaseUpgradeScreen(); break;
            case 20: canvas.releaseAboutScreen(); break;
            case 21: canvas.releaseDialog(); break;
            case 22: canvas.releaseAboutView(); break;
            case 23: canvas.releaseFavoriteScreen(); break;
            default: break;
        }
    }

    private void create(byte state) {
        switch (state) {
            case -5: canvas.createMainScreen(params); break;
            case -4: canvas.createMenuScreen(); break;
            case -3: canvas.resetLoginFlags(params); break;
            case -2: canvas.onShowNoop(); break;
            case -1: canvas.resetLoginStatus(params); break;
            case 0: canvas.createPlayerScreen(params); break;
            case 1: canvas.createEpgScreen(params); break;
            case 2: canvas.createGuideScreen(params); break;
            case 3: canvas.createChannelScreen(params); break;
            case 4: canvas.createSettingsScreen(params); break;
            case 5: canvas.createSearchScreen(params); break;
            case 6: canvas.createListScreen(params); break;
            case 7: canvas.createLoadingScreen(params); break;
            case 8: canvas.createRecordScreen(params); break;
            case 9: canvas.createErrorScreen(params); break;
            case 10: canvas.createParentalScreen(params); break;
            case 11: canvas.createAccountScreen(params); break;
            case 12: canvas.createVolumeScreen(params); break;
            case 13: canvas.createAspectScreen(params); break;
            case 14: canvas.createAudioScreen(params); break;
            case 15: canvas.createSubtitleScreen(params); break;
            case 16: canvas.createNetworkScreen(params); break;
            case 17: canvas.createPinScreen(params); break;
            case 18: canvas.createTimeScreen(params); break;
            case 19: canvas.createUpgradeScreen(params); break;
            case 20: canvas.createAboutScreen(params); break;
            case 21: canvas.createDialogScreen(params); break;
            case 22: canvas.createAboutView(params); break;
            case 23: canvas.createFavoriteScreen(params); break;
            default: break;
        }
    }
}
