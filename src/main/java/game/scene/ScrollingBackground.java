package game.scene;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameTables;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

/**
 * The battle's map: one screen-wide picture for the build, repeated to the left and right of the
 * world, drawn at the camera's position.
 */
public class ScrollingBackground {
    private String imagePath;
    private int cameraX;

    public ScrollingBackground(byte build) {
        // The tower (builds above 11) fights on build 11's map, as Battle takes stage 11's layout
        // for it.
        int index = GameTables.mapIndexes[build > 11 ? 11 : build];
        this.imagePath = "map/map_" + index + ".png";
        // The image is only queued here. draw copes with it not being loaded yet.
        ResourceCache.enqueue(this.imagePath);
    }

    public void scroll(int cameraPos) {
        this.cameraX = cameraPos;
    }

    /**
     * Fills the screen with the tiles that the camera sees; works for negative positions too.
     */
    public void draw(Graphics g) {
        // Until the image loads, the screen width stands in as the tile width.
        int width = ResourceCache.load(this.imagePath) != null ? ResourceCache.getWidth(this.imagePath) : GameConfig.screenWidth;
        int offset = this.cameraX % width;
        // Java's % keeps the sign of cameraX. Example: width 640 and camera -100 give -100, moved
        // to 540, so tiles are drawn at -540 and 100.
        if (offset < 0) {
            offset += width;
        }
        for (int x = -offset; x < GameConfig.screenWidth; x += width) {
            GraphicsUtils.drawCachedImage(g, this.imagePath, x, 0);
        }
    }
}
