package game.enemy;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.io.SpriteActor;

/**
 * A one-shot animation (hit sparks, explosions, skill puffs) held by iptv.geom.EffectLayer: it plays
 * its action once at a world position and is then finished. Outside the battle cameraPos is 0, so
 * the position is a screen one there.
 */
public class EffectSprite {
    // Folder names in the order of the resource types of iptv.io.CharacterData (type = index).
    private static final String[] FOLDERS = { "", "role", "role/player", "role/icon", "skill", "role/enemy", "map", "bullet", "effect", "city", "gui", "iconic", "face" };
    private int x;
    private int y;
    private SpriteActor sprite;
    private boolean finished;

    public EffectSprite(int x, int y, byte resType, String role) {
        this.x = x;
        this.y = y;
        // resType is passed through unchecked; the other constructors derive it from the path.
        this.sprite = new SpriteActor(role, resType);
    }

    /**
     * The resource type is taken from the folder the path names, e.g. "bullet/bomb1.role" is 7.
     */
    public EffectSprite(int x, int y, String role) {
        this(x, y, folderType(role), role);
    }

    /**
     * dir picks the action: 0 for a hit on the enemy side, 1 for one on the player's side.
     */
    public EffectSprite(int x, int y, String role, byte dir) {
        this(x, y, role);
        this.sprite.setGroup(dir);
    }

    private static byte folderType(String role) {
        // Only the part before the last slash counts, so "role/player/x.role" gives "role/player",
        // type 2.
        int slash = role.lastIndexOf('/');
        String folder = slash < 0 ? "" : role.substring(0, slash);
        // The loop starts at 1, so a path with no slash, or with an unknown folder, gives 0.
        for (byte type = 1; type < FOLDERS.length; ++type) {
            if (FOLDERS[type].equals(folder)) {
                return type;
            }
        }
        return 0;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isSpriteReady() {
        // This is false after release. EffectLayer checks it before render, which would fail on a
        // null sprite.
        return this.sprite != null;
    }

    public void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * Advances one frame and draws it; the effect is finished after its last frame is drawn.
     */
    public void render(Graphics g) {
        // The position is set again every frame, because cameraPos may have moved.
        this.sprite.updatePosition(this.x - BattleStage.cameraPos, this.y);
        this.sprite.paint(g);
        if (this.sprite.hasMoreFrames()) {
            this.finished = true;
        }
    }
}
