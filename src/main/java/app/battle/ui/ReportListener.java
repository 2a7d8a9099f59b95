/*
 * Touch handler that, on release, queues a state change on the result dialog's scene canvas. The
 * target state is chosen by the mode fixed at construction, and the values it passes come from the
 * scene.
 */
package app.battle.ui;

import java.util.HashMap;

import iptv.geom.TouchHandler;

class ReportListener implements TouchHandler {
  final ResultDialog owner;
  private final int mode;
  ReportListener(ResultDialog owner, int mode) {
    this.owner = owner;
    this.mode = mode;
  }
  @Override
  public boolean onPress(int x, int y) {
    return false;
  }
  @Override
  public boolean onRelease(int x, int y) {
    boolean released = true;
    HashMap extras = new HashMap();
    // Mode 0 sends heroIndex as "index" to state 15. Mode 1 sends stage, type and build as decimal
    // strings (stage 3 becomes "3") to state 11. Mode 2 sends an empty map to state 7. Any other
    // mode queues nothing and returns false.
    switch (mode) {
    case 0:
      extras.put("index", new StringBuilder(String.valueOf(owner.scene.heroIndex)).toString());
      owner.scene.canvas.setPendingStateAsync((byte) 15, extras);
      break;
    case 1:
      extras.put("stage", new StringBuilder(String.valueOf(owner.scene.stage)).toString());
      extras.put("type", new StringBuilder(String.valueOf(owner.scene.type)).toString());
      extras.put("build", new StringBuilder(String.valueOf(owner.scene.build)).toString());
      owner.scene.canvas.setPendingStateAsync((byte) 11, extras);
      break;
    case 2:
      owner.scene.canvas.setPendingStateAsync((byte) 7, extras);
      break;
    default:
      released = false;
      break;
    }
    return released;
  }
  @Override
  public boolean onDrag(int x, int y) {
    return false;
  }
}
