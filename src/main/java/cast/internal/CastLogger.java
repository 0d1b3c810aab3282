/*
 * Wraps android.util.Log under one tag, formatting messages with String.format in Locale.ROOT only
 * when arguments are given. Error, warning and info messages are always passed to Log, while debug
 * output is gated by isDebugLoggable, which checks the build type, a force flag and the tag's
 * loggable level.
 */
package cast.internal;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Locale;

public class CastLogger
{
    protected final String tag;
    private final boolean loggable;
    private final String messagePrefix;
    private boolean forceEnabled;

    public CastLogger(String logTag)
    {
        this(logTag, null);
    }

    protected CastLogger(String logTag, String prefix)
    {
        Preconditions.checkNotEmpty(logTag, "The log tag cannot be null or empty.");
        tag = logTag;
        // Tags longer than 23 characters are never loggable here, so for them Log.isLoggable is
        // skipped and debug output appears only when forceEnabled is set.
        if (logTag.length() <= 23)
            loggable = true;
        else
            loggable = false;
        forceEnabled = false;
        // the prefix argument is not used; no prefix is ever set
        messagePrefix = !TextUtils.isEmpty(null) ? String.format("[%s] ", new Object[]{null}) : null;
    }

    public void debug(String message, Object... args)
    {
        if (!isDebugLoggable())
            return;
        Log.d(tag, formatMessage(message, args));
    }

    public void debugWithThrowable(Throwable throwable, String message, Object... args)
    {
        if (!isDebugLoggable())
            return;
        Log.d(tag, formatMessage(message, args), throwable);
    }

    public void error(String message, Object... args)
    {
        Log.e(tag, formatMessage(message, args));
    }

    public void errorWithThrowable(Throwable throwable, String message, Object... args)
    {
        Log.e(tag, formatMessage(message, args), throwable);
    }

    public void info(String message, Object... args)
    {
        Log.i(tag, formatMessage(message, args));
    }

    public void warn(String message, Object... args)
    {
        Log.w(tag, formatMessage(message, args));
    }

    public void warnWithThrowable(Throwable throwable, String message, Object... args)
    {
        Log.w(tag, formatMessage(message, args), throwable);
    }

    protected final String formatMessage(String message, Object... args)
    {
        // With no arguments the message is used verbatim, so a literal % in it is left as is; with
        // arguments, "id=%d" and 7 give "id=7".
        if (args.length != 0)
            message = String.format(Locale.ROOT, message, args);
        // A non-empty prefix is prepended; with a null prefix the message is returned unchanged.
        return !TextUtils.isEmpty(messagePrefix) ? String.valueOf(messagePrefix).concat(String.valueOf(message)) : message;
    }

    public final boolean isDebugLoggable()
    {
        boolean isDebugLoggable = false;
        // On a "user" build debug output is off regardless of forceEnabled or the tag's level.
        if (!Build.TYPE.equals("user"))
            if (forceEnabled)
                isDebugLoggable = true;
            else if (loggable && Log.isLoggable(tag, Log.DEBUG))
                isDebugLoggable = true;
        return isDebugLoggable;
    }
}
