/*
 * Keeps one process-wide list of listeners and hands each (code, message) pair to all of them in
 * registration order. fireEvent delivers at once on the caller's thread. postEvent only queues a
 * fireEvent call on the main thread.
 */
package com.braletor.engine_common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one event bus of the process, through which the game and the purchase managers talk.
 */
public class EventBus {

    public interface EventListener {
        void onEvent(int code, Object msg);
    }

    private static final EventBus sInstance = new EventBus();

    /**
     * Copy-on-write, so fireEvent walks a snapshot: a listener registered during delivery misses
     * the event in flight and gets only later ones.
     */
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return sInstance;
    }

    public void register(EventListener listener) {
        // The check uses equals, so registering again, as a repeated initSdk does, still delivers
        // each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Hands the event to every listener at once, on the calling thread.
     */
    public void fireEvent(int code, Object msg) {
        // An exception from one listener stops delivery to the listeners after it and reaches the
        // caller.
        for (EventListener listener : mListeners) {
            listener.onEvent(code, msg);
        }
    }

    /**
     * Hands the event to every listener later, on the main thread.
     */
    public void postEvent(final int code, final Object msg) {
        // Even when called on the main thread, the event waits until the current main-thread work
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fireEvent(code, msg);
            }
        });
    }
}
