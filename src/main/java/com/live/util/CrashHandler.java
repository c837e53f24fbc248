/*
 * A single global handler for uncaught exceptions. init installs it as the default handler and
 * remembers the one it replaced. On a crash it logs the stack trace, sends it in an
 * ExceptionReportRequest, then hands the thread and throwable to the remembered handler.
 */
package com.live.util;

import android.content.Context;

import com.live.api.request.ExceptionReportRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：把堆栈上报服务器，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so every getInstance call returns the same object and init can tell whether
     * it is already installed.
     */
    private static final CrashHandler instance = new CrashHandler();

    /**
     * Null when no default handler existed before init; the crash then ends with this class.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // 已经安装过时不再把自己当作原来的处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter log = new StringWriter();
        // The full stack trace, with causes, is rendered to a string once and used for both the
        // log and the report.
        ex.printStackTrace(new PrintWriter(log));
        LogUtil.error("CrashHandler", log.toString());
        new ExceptionReportRequest(log.toString()).execute();
        // Passing the throwable on leaves the handler that was there before in charge of ending
        // the thread or process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
