/*
 * Sends SDK log text to android.util.Log under one tag, choosing error or info from a numeric
 * level. The message is a lambda that is invoked once on every call.
 */
package logging;

import android.util.Log;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the SDK's log messages to android.util.Log. Level 1 is the error level; any other level
 * is written as information.
 */
public final class Logger {

    public static final Logger defaultLogger = new Logger();

    private static final String TAG = "SDK";

    private static final int DEFAULT_LEVEL = 3;

    public final void log(int logLevel, Throwable throwable, Function0<String> message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Only level 1 maps to Log.e; DEFAULT_LEVEL 3 and every other value fall through to Log.i.
        if (logLevel == 1) {
            Log.e(TAG, message.invoke(), throwable);
        } else {
            Log.i(TAG, message.invoke(), throwable);
        }
    }

    /**
     * The level is passed through unchanged, so calling e with a level other than 1 still logs as
     * info.
     */
    public final void e(int logLevel, Throwable throwable, Function0<String> message) {
        log(logLevel, throwable, message);
    }

    /**
     * Logs the message at the default level, with no throwable.
     */
    public final void log(Function0<String> message) {
        log(DEFAULT_LEVEL, null, message);
    }
}
