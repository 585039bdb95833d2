package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.utils.MRGSAction;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSThreadUtil {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static Handler uiHandler;

    private static synchronized Handler uiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void invokeInUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler().post(runnable);
        }
    }

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Runs the task in the background and hands its result (empty when null or when it threw)
     * to the action on the UI thread.
     */
    public static <T> void invokeInBackground(final Callable<T> task, final MRGSAction<T> action) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    MRGSLog.error("MRGSThreadUtil background task failed", e);
                }
                final Optional<T> value = Optional.ofNullable(result);
                invokeInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.execute(value);
                    }
                });
            }
        });
    }
}
