/*
 * Sends toast requests to the MainMIDlet toastHandler as Messages. what carries the style, and the
 * text travels in a Bundle under the key "toast" for normal toasts or "ctoast" for center toasts.
 * Each post is also logged with a tag.
 */
package iptv.graphics;

import android.os.Bundle;
import android.os.Message;

import iptv.debug.DebugLog;
import iptv.main.MainMIDlet;

public class ToastHelper
{
  public static void showDefaultToast()
  {
    String text = "fuck";
    showToast(text);
  }

  public static void showToast(String text) {
    postToast(text, 0);
  }

  public static void postToast(String text, int style) {
    // Each post builds a new Message. The show variants pass style 0.
    Message m = new Message();
    m.what = style;

    Bundle b = new Bundle();
    b.putString("toast", text);
    m.setData(b);

    DebugLog.logTagged("Toas", text);
    MainMIDlet.getInstance().toastHandler.sendMessage(m);
  }

  /**
   * Shows a fixed notice text through the normal toast path.
   */
  public static void showNoticeToast() {
    String text = "请不要使用作弊工具!";
    showToast(text);
  }

  public static void showCenterToast(String text) {
    postCenterToast(text, 0);
  }

  public static void postCenterToast(String text, int style)
  {
    Message m = new Message();
    m.what = style;

    Bundle b = new Bundle();
    b.putString("ctoast", text);
    m.setData(b);

    DebugLog.logTagged("centerToas", text);
    MainMIDlet.getInstance().toastHandler.sendMessage(m);
  }
}
