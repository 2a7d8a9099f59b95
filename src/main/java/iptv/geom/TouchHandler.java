/*
 * Callbacks a Button forwards touch events to; each returns whether the event was consumed.
 */
package iptv.geom;

public interface TouchHandler {
   boolean onPress(int x, int y);

   boolean onRelease(int x, int y);

   boolean onDrag(int x, int y);
}
