/*
 * Writes debug messages to the Android log only while the shared ByteUtils.enabled switch is on,
 * and checks the switch again on every call.
 */
package logging;

import android.util.Log;

import rfid.util.ByteUtils;

/** Debug logging, switched by {@link ByteUtils#enabled}. */
public class Logger {
    public static boolean isDebug() {
        return ByteUtils.enabled;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }
}
