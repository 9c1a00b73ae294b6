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

    public void debug(String message) {
        // A null message logs as the text "null".
        Log.d(mTag, String.valueOf(message));
    }
}
