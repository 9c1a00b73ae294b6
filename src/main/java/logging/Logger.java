package logging;

import android.util.Log;

/**
 * Tagged debug logger over android.util.Log.
 */
public class Logger {
    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static Logger forTag(String tag) {
        return tag(tag);
    }

    public void debug(String message) {
        Log.d(mTag, String.valueOf(message));
    }

    public void d(String message) {
        debug(message);
    }

    public void log(String message) {
        debug(message);
    }
}
