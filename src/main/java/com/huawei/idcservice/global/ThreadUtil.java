/*
 * Runs work off the calling thread on one shared pool of ten threads, and tells callers whether
 * they are on the Android main thread. execute drops a null task without error, while submitAndGet
 * hands the task to the same pool and then waits for its result through AppFuture.
 */
package com.huawei.idcservice.global;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {
    /**
     * Holder-class idiom: the JVM builds EXECUTOR once, on the first call to getExecutor, and
     * class initialisation makes that creation thread-safe without explicit locking.
     */
    private static class SingleTonHolder {
        private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(10);
    }

    private static ExecutorService getExecutor() {
        return SingleTonHolder.EXECUTOR;
    }

    /**
     * 判断是否主线程
     *
     * @return 是：true; 否：false
     */
    public static boolean isMainThread() {
        // myLooper is null on a thread that has no Looper, so such threads report false before the
        // comparison with the main Looper.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 执行Runnable，runnable不为空时，到线程池中执行
     *
     * @param runnable Runnable
     */
    public static void execute(final Runnable runnable) {
        if (runnable != null) {
            getExecutor().execute(runnable);
        }
    }

    /**
     * 将 callable 丢到 Future 中执行，在本类中以阻塞形式获取执行返回的结果对象
     * <p>
     * 注意，该方法阻塞当前线程<br>
     * </p>
     *
     * @param callable Callable
     * @return R
     */
    public static <R> R submitAndGet(Callable<R> callable) {
        // Unlike execute, a null callable is not filtered here; ExecutorService.submit throws
        // NullPointerException for it.
        Future<R> future = getExecutor().submit(callable);
        return new AppFuture<>(future).get();
    }
}
