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
        if (logLevel == 1) {
            Log.e(TAG, message.invoke(), throwable);
        } else {
            Log.i(TAG, message.invoke(), throwable);
        }
    }

    public final void e(int logLevel, Throwable throwable, Function0<String> message) {
        Intrinsics.checkNotNullParameter(message, "message");
        log(logLevel, throwable, message);
    }

    /**
     * The default-arguments form of log: mask bit 1 takes the default level, bit 2 a null
     * throwable.
     */
    public static void log(Logger logger, int logLevel, Throwable throwable,
                           Function0<String> message, int mask, Object unused) {
        Intrinsics.checkNotNullParameter(logger, "logger");
        logger.log((mask & 1) != 0 ? DEFAULT_LEVEL : logLevel,
                (mask & 2) != 0 ? null : throwable, message);
    }
}
