/*
 * Uncaught-exception handler that logs where a crash happened and then hands it on to the handler
 * that was installed before it. install records the previous default handler and registers this
 * singleton; uncaughtException logs the top stack frame, the message and the full trace, pauses
 * for about two seconds, and then calls the saved handler or, if there was none, kills the
 * process.
 */
package com.huawei.idcservice.util;

import android.content.Context;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.Arrays;

/**
 * UncaughtExceptionHandler  CrashHandler
 * <p>
 **/
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * A single instance is created eagerly and shared, so every install call registers the same
     * object.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // logException returns false only for null, so every non-null exception is logged and then
        // held below before it reaches the previous handler.
        if (!logException(throwable) && defaultHandler != null) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[0];
            Log.debug("", "File=" + stackTraceElement.getFileName());
            Log.debug("", "Line=" + stackTraceElement.getLineNumber());
            Log.debug("", "Method=" + stackTraceElement.getMethodName());
            Log.debug("", "Message = " + throwable.getMessage());
            Log.debug("", throwable.getMessage() + "");
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        // The lock is local and nothing notifies it, so wait returns after the full 2000 ms unless
        // the thread is interrupted.
        Object lock = new Object();
        try {
            synchronized (lock) {
                lock.wait(2000);
            }
        } catch (InterruptedException e) {
            Log.debug("", e.getMessage());
        }
        // With no earlier handler saved, the process is killed directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void install(Context context) {
        // A second call keeps the fallback of the first, so this handler never forwards to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Only a handler other than this one is saved as the fallback.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean logException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[0];
        Log.debug("", "File=" + stackTraceElement.getFileName());
        Log.debug("", "Line=" + stackTraceElement.getLineNumber());
        Log.debug("", "Method=" + stackTraceElement.getMethodName());
        Log.debug("", "Message = " + throwable.getMessage());
        Log.debug("", "StackTraceElement = " + Arrays.toString(throwable.getStackTrace()));
        return true;
    }

}
