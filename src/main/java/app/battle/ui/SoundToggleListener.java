/*
 * Toggles music from the HUD's sound button by flipping GameConfig.soundOn and starting or pausing
 * the music player to match.
 */
package app.battle.ui;

import iptv.core.GameConfig;
import iptv.geom.TouchHandler;
import iptv.main.MainCanvas;

class SoundToggleListener implements TouchHandler {
    final BattleHud hud;

    SoundToggleListener(BattleHud hud) {
        this.hud = hud;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return false;
    }

    /**
     * GameConfig.soundOn serves as the music flag. Pause is only called while the player is
     * playing.
     */
    @Override
    public boolean onRelease(int pointerId, int eventType) {
        // The flag is flipped before the player is touched, so the branches below follow the new
        // value.
        GameConfig.soundOn = !GameConfig.soundOn;
        if (GameConfig.soundOn) {
            MainCanvas.getInstance().musicPlayer.player.start();
        } else {
            if (MainCanvas.getInstance().musicPlayer.player.isPlaying()) {
                MainCanvas.getInstance().musicPlayer.player.pause();
            }
        }
        // The release is always consumed.
        return true;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
