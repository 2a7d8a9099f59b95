/*
 * Opens ".role" assets through the application's asset manager and parses them into CharacterData.
 * loadCharacter owns the stream it opens and closes it after parsing, whether or not parsing
 * succeeded.
 */
package iptv.io;

import iptv.main.MainMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ResourceLoader
{
  public static Hashtable cache = new Hashtable();

  /**
   * Returns null on any read or open failure after printing the trace. The stream is closed
   * either way.
   */
  public static CharacterData loadCharacter(String name, int type)
  {
    CharacterData data;
    DataInputStream in = null;
    try {
      in = openRoleStream(name);
      data = new CharacterData(in, name, type);
    }
    catch (Exception e) {
      e.printStackTrace();
      data = null;
    }
    finally {
      try {
        if (in != null) in.close();
      } catch (IOException e) {
      }
    }
    return data;
  }

  public static InputStream openAsset(String path)
    throws IOException
  {
    return MainMIDlet.getInstance().getAssets().open(path);
  }

  public static DataInputStream openRoleStream(String path) throws IOException {
    // The suffix is added only when ".role" appears nowhere in the name, so "hero" opens
    // "hero.role" and "hero.role" is left as is.
    if (path.indexOf(".role") < 0) path = new StringBuilder(String.valueOf(path)).append(".role").toString();
    return new DataInputStream(openAsset(path));
  }
}
