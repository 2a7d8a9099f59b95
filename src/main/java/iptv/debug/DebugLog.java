package iptv.debug;

import android.util.Log;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 *
 * Debug log output to logcat, a socket and an on-screen overlay.
 *
 */


public class DebugLog {
	
public static boolean verbose=false,trace=false;
/**
 * socketEnabled sends to the socket and overlayEnabled writes the on-screen buffer.
 */
public static boolean overlayEnabled=false,socketEnabled =false,logcatEnabled =false,paused=false;
// 普通行与高亮行的文本颜色
public static int textColor=0,highlightColor = 0xff0000;
// where the socket logger sends (host:port), a setting ("debuglog.address"); default this machine
public static String remoteLogAddress = System.getProperty("debuglog.address", "127.0.0.1:9966");
    /**
     * Fields are not zero-padded, so 9:05:03.007 gives ">>[9:5:3.7]"; stripTimestamp depends on
     * the leading ">>[" and the first "]".
     */
    public static String timestamp(){
		Calendar rightNow =Calendar.getInstance();
		return ">>[" + rightNow.get(Calendar.HOUR_OF_DAY)+":"+rightNow.get(Calendar.MINUTE)+":"+rightNow.get(Calendar.SECOND)+"." + rightNow.get(Calendar.MILLISECOND) + "]";
	}
    public static void logInt(int toPrint){
	   logMessage(toPrint+"");
	}
    /**
     * lines[0] is the newest line, and lineHighlights stays in step with lines index by index.
     */
    static String[] lines;
	static boolean lineHighlights[];
	/**
	 * Frames left to draw the overlay; each append sets it to 100 and each drawn frame takes one.
	 */
	static int pendingFrames = 0;
	static boolean appendMode = true;
	public static void drawDebugScreen(Graphics g){
		if(lines == null)allocateLines(20);
		if(pendingFrames > 0){
			pendingFrames--;
			g.setFont(GraphicsUtils.smallFont);
			g.setColor(0);
			g.setAlpha(51);
			// The panel's top is set by the buffer length, while its height follows visibleLines
			// plus 4 pixels.
			g.fillRect(0,GameConfig.screenHeight-lineHighlights.length*(g.getFont().getHeight()),GameConfig.screenWidth - 1 ,(visibleLines*g.getFont().getHeight()) + 4);
			g.setAlpha(255);
			g.setColor(0);

			GraphicsUtils.drawOutlinedText(g, "DeBug->show:                      (" + pendingFrames + ")", 0, GameConfig.screenHeight - (lineHighlights.length+1) * g.getFont().getHeight(), 0, 24, true, 0xffffff);
 for(int i = 0; i < lines.length; i++){
				int color = lineHighlights[i] ?  highlightColor: textColor;
				if(i == 0 && scrollOffset < 3)GraphicsUtils.drawOutlinedText(g, lines[i]+"_", 0, GameConfig.screenHeight - (lineHighlights.length+i-visibleLines + 1) * g.getFont().getHeight(), color, 24, true, 0xffffff);
				else GraphicsUtils.drawOutlinedText(g, lines[i], 0, GameConfig.screenHeight - (lineHighlights.length+i-visibleLines + 1) * g.getFont().getHeight(), color, 24, true, 0xffffff);

			}
			advanceScroll();
		}

	}
	/**
	 * Logcat gets error level, and the socket and overlay mark the line as an exception or
	 * highlight it.
	 */
	public static void logException(Exception toPrint) {
		if(logcatEnabled)Log.e("Exception", toPrint.toString());
		if(socketEnabled)RemoteLogger.sendTagged(toPrint.toString(), true);
		if(overlayEnabled) appendLine(toPrint.toString(),true);
	}

	public static void logMessage(String toPrint){
		if(logcatEnabled)Log.d("str", toPrint);
		if(socketEnabled)RemoteLogger.sendTagged(toPrint, false);
		if(overlayEnabled )appendLine(toPrint, false);
	}

    /**
     * Count of buffer lines holding text, capped at the buffer length; the panel height and line
     * positions depend on it.
     */
    static int visibleLines =0;
    static int scrollOffset = 0;
    public static void logTagged(String tag, String toPrint){
		if(logcatEnabled) Log.e(tag, toPrint);
		if(overlayEnabled) appendLine(tag +":" + toPrint, false);
		if(socketEnabled) RemoteLogger.sendTagged(tag + ":" + toPrint, false);
	}

   static void appendLine(String str, boolean highlight){
		// Returning here also skips primeFrames, so nothing is queued before the buffer exists.
		if(lines==null)return;
		primeFrames();
		if(appendMode){

			str = timestamp() + str;
			Vector wrapped = GraphicsUtils.wrapTextWithFont(GraphicsUtils.smallFont, str, GameConfig.screenWidth);
			// When the message wraps to more lines than the buffer holds, the copy is skipped and
			// the fill loop below keeps only the message's last lines.
			for(int i = lines.length - 1; i > 0 && i-wrapped.size() >= 0; i--){
				lines[i] = lines[i-wrapped.size()];
				lineHighlights[i] = lineHighlights[i-wrapped.size()];
			}
			// For example, 19 visible lines plus a 3-line message give 22, capped to 20.
			if(visibleLines < lineHighlights.length){
				visibleLines+=wrapped.size();
				if(visibleLines > lineHighlights.length) visibleLines = lineHighlights.length;
			}
			for(int i = 0; i < wrapped.size() && i < lines.length; i++){
				// Wrapped lines go in reversed, so the message's last line lands at lines[0] and
				// its first line sits higher on screen.
				lines[i] = (String) wrapped.elementAt(wrapped.size() - 1 - i);
				lineHighlights[i] = highlight;

			}
		}
         else{
			appendLineStripped(str,highlight);
			appendMode = true;
		}
	}

    static void advanceScroll(){
		 scrollOffset++;

		if(scrollOffset > 5) scrollOffset = 0;
	}

   /**
    * Both arrays are replaced, dropping any buffered text, while visibleLines keeps its value.
    */
   static void allocateLines(int num){
		lines = new String[num];
		lineHighlights = new boolean[num];
		for(int i = 0; i <lines.length; i++){
			lines[i] = "";
			lineHighlights[i] = false;
		}
	}

   public static void logRaw(String str) {
		if(logcatEnabled) Log.d("str", str);
		if(socketEnabled) RemoteLogger.sendTagged(str, false);
		// The mode is cleared after the append, so this line is a normal entry and only the next
		// overlay message joins onto it.
		if(overlayEnabled){ appendLine(str + "", false); appendMode = false;}
	}

   public static void logTaggedEach(String tag, String toPrint){
		if(logcatEnabled)Log.e(tag, toPrint);
		if(overlayEnabled)appendLine(tag +":" + toPrint, false);
		if(socketEnabled)RemoteLogger.sendTagged(tag + ":" + toPrint, false);
	}

  static void appendLineStripped(String str,boolean highlight){
	  str = timestamp() + stripTimestamp(lines[0]) + str;
      Vector wrapped = GraphicsUtils.wrapTextWithFont(GraphicsUtils.smallFont, str, GameConfig.screenWidth);
	  // The shift is one line less than the wrap count, because line 0 is rebuilt rather than
	  // kept.
	  for(int i = lines.length - 1; i > 0 && i - wrapped.size() + 1 >= 0; i--){
		   lines[i] = lines[i-wrapped.size()+1];
		   lineHighlights[i] = lineHighlights[i-wrapped.size()+1];
	}
	if(visibleLines < lineHighlights.length){
		visibleLines+=wrapped.size();
		if(visibleLines > lineHighlights.length) visibleLines = lineHighlights.length;
	   }
	for(int i = 0; i < wrapped.size() && i < lines.length; i++){
		lines[i] = (String) wrapped.elementAt(wrapped.size() - 1 - i);
		lineHighlights[i] = highlight;
		}
		}

	/**
	 * Returns everything after the first ']' (the timestamp's) in a string that starts with ">>[";
	 * a string shorter than 3 chars is returned unchanged through the catch.
	 */
	private static String stripTimestamp(String str){
	  try{
		if(!str.substring(0,3).equals(">>[")) return str;
	  String rest = "";
	  char[] chars = str.toCharArray();
	  for(int i = 0; i< chars.length; i++){
		// With no "]" in the string, rest stays empty and "" is returned.
		if(chars[i] == ']'){ for(int h = i + 1; h < chars.length; h++) rest += chars[h] + ""; break;}
		  }
	  return rest;
		}catch(Exception e) {return str;}
	}
	public static void resetLines(){
		allocateLines(20);
	}

    private static void primeFrames(){
		pendingFrames = 100;
	}

}
