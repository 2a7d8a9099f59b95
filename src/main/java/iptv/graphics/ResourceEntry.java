/*
 * Holds one image with its path, a reference count that starts at 1, and the inUse mark that the
 * ResourceCache sweep reads.
 */
package iptv.graphics;

import app.draw.Image;

class ResourceEntry
{
  public Image image;

  public String path;
  public boolean inUse;
  public int refCount;

  public ResourceEntry(String path)
  {
    try
    {
      this.path = path;
      this.refCount = 1;

      // If this throws, image stays null and getImage returns null.
      this.image = Image.load(path);
    } catch (Exception e) {
      int start = path.lastIndexOf('/');
      if (start != -1) {
        start++;
        path.substring(start);
      }
    }
  }

  public Image getImage() {
    return image;
  }

  public void release() {
    inUse = false;
    image = null;
  }
}
