/*
 * Keeps the running Application in a static field and one main-Looper Handler, so any code can get
 * the app context and queue, delay or cancel Runnables on the main thread.
 */
package com.rensanix.android.tv;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class App extends Application {

    private static App instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, get() returns null.
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static App get() {
        return instance;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void post(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
