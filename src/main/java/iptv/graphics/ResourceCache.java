/*
 * Caches images by path in a static table of ResourceEntry objects, each holding a reference count
 * and an inUse mark. acquire and release count references, while load adds an entry without
 * counting cache hits. Paths queued with enqueue are turned into entries by commitPending. In
 * loading mode it first marks pending paths that are already cached, then evicts every unmarked
 * entry before loading the rest. Both modes clear the queue and unload the canvas spinner at the
 * end.
 */
package iptv.graphics;

import app.draw.Image;
import iptv.main.MainCanvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceCache
{
  public static boolean loading;
  public static boolean committing;

  /**
   * load sets this when it creates an entry, and nothing here clears it.
   */
  public static boolean dirty;

  public static Hashtable entries = new Hashtable();

  public static Vector pendingPaths = new Vector();

  /**
   * A cache hit does not raise refCount, unlike acquire. A new entry starts at 1. A null path
   * returns null without touching the cache.
   */
  public static Image load(String path)
  {
    Image image;
    if (path == null) {
      image = null;
    }
    else {
      if (entries.get(path) == null) {
        dirty = true;
        ResourceEntry entry = new ResourceEntry(path);
        entries.put(path, entry);
      }

      image = ((ResourceEntry)entries.get(path)).getImage();
    }return image;
  }

  /**
   * Works as a mark-and-sweep pass: unmarked entries are released and removed. Survivors lose
   * their mark, so the next sweep drops them unless something marks them again.
   */
  public static void evictUnused()
  {
    Enumeration enumeration = entries.keys();
    while (enumeration.hasMoreElements()) {
      String key = enumeration.nextElement().toString();

      if (!((ResourceEntry)entries.get(key)).inUse)
      {
        ((ResourceEntry)entries.get(key)).release();
        entries.remove(key);
      } else {
        ((ResourceEntry)entries.get(key)).inUse = false;
      }
    }
  }

  /**
   * Spinner frames are loaded only when showSplash is set, but they are unloaded at the end in
   * both modes.
   */
  public static void commitPending(boolean loadingMode, boolean showSplash)
  {
    loading = loadingMode;
    committing = true;

    if (showSplash) {
      MainCanvas.getInstance().loadingAnimation.loadFrames();
    }

    if (loading) {
      // keep already cached pending entries, drop everything else that is unused
      for (int i = 0; i < pendingPaths.size(); i++) {
        String key = pendingPaths.elementAt(i).toString();

        if (entries.get(key) != null) {
          ((ResourceEntry)entries.get(key)).inUse = true;
          // Stepping i back after removeElementAt keeps the element that slid into slot i from
          // being skipped.
          pendingPaths.removeElementAt(i);
          i--;
        }
      }

      // This must run after the marking loop, or the cached pending entries would be swept too.
      evictUnused();

      // Only paths that were not cached are left here. A path enqueued twice is created with
      // refCount 1 and then raised to 2.
      for (int i = 0; i < pendingPaths.size(); i++) {
        String key = pendingPaths.elementAt(i).toString();

        if (entries.get(key) == null) {
          ResourceEntry entry = new ResourceEntry(key);
          entries.put(key, entry);
        } else {
          ((ResourceEntry)entries.get(key)).refCount += 1;
        }
      }

      pendingPaths.removeAllElements();

      MainCanvas.getInstance().loadingAnimation.unloadFrames();

      committing = false;
      loading = false;
    }
    else {
      // Without loading mode nothing is evicted, and cached paths just gain one reference each.
      for (int i = 0; i < pendingPaths.size(); i++) {
        String key = pendingPaths.elementAt(i).toString();

        if (entries.get(key) == null) {
          ResourceEntry entry = new ResourceEntry(key);
          entries.put(key, entry);
        } else {
          ((ResourceEntry)entries.get(key)).refCount += 1;
        }
      }

      pendingPaths.removeAllElements();

      MainCanvas.getInstance().loadingAnimation.unloadFrames();

      committing = false;
    }
  }

  /**
   * Each call adds one reference, so it should be paired with a release.
   */
  public static Image acquire(String path)
  {
    if (entries.get(path) == null) {
      ResourceEntry entry = new ResourceEntry(path);
      entries.put(path, entry);
    } else {
      ((ResourceEntry)entries.get(path)).refCount += 1;
    }

    return ((ResourceEntry)entries.get(path)).getImage();
  }

  public static void enqueue(String path)
  {
    pendingPaths.addElement(path);
  }

  /**
   * An entry at refCount 1 is released and removed, and a higher count drops by one. For example,
   * two acquires give 1 then 2, the first release brings it to 1, and the second removes it.
   */
  public static void release(String path)
  {
    if ((path != null) && 
      (entries.get(path) != null)) {
      if (((ResourceEntry)entries.get(path)).refCount == 1) {
        ((ResourceEntry)entries.get(path)).release();
        entries.remove(path);
      } else {
        ((ResourceEntry)entries.get(path)).refCount -= 1;
      }
    }
  }

  /**
   * This goes through load, so an uncached path gets a new entry as a side effect.
   */
  public static int getWidth(String path)
  {
    return load(path).getWidth();
  }

  public static int getHeight(String path) {
    return load(path).getHeight();
  }
}
