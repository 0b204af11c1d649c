/*
 * Wraps android.util.Log behind one shared instance, and tagWithPrefix adds a fixed prefix to
 * tags.
 */
package app.common;

import android.util.Log;

public class Logger {
    private static final String TAG_PREFIX = "ahorraluz.";
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public static String tagWithPrefix(String tag) {
        return TAG_PREFIX + tag;
    }

    public void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
