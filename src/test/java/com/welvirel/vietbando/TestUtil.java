package com.welvirel.vietbando;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webservice.WebServiceReplacement;

/** Waits for work that AsyncTasks do on real background threads (PAUSED looper mode). */
public class TestUtil {

    /** Runs the main looper until done is true; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds a finger on v past the long-press time, then lifts it, as a user does. */
    public static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears what earlier tests leave in the process's statics: the AppSharedPreferences singleton
     * (which keeps an earlier test's app and its stored values) and the Settings that tests change;
     * then points every service URL at the replacement on 127.0.0.1, before any task runs.
     */
    public static void freshStart() {
        try {
            Field instance = AppSharedPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Settings.load(RuntimeEnvironment.getApplication());
        Settings.navigateMode = false;
        Settings.syncedTime = false;
        Settings.storeToken = "";
        WebServiceReplacement.start();
    }
}
