package iptv.codec;

import android.util.Base64;

/**
 * Turns the coded save bytes into plain ASCII for SharedPreferences (Base64 without line breaks),
 * and back.
 */
public class TextCodec {

    public static String encode(byte[] data) {
        // Without NO_WRAP the text would contain line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Input that is not Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
