/*
 * Plays short sounds through one shared SoundPool of up to four streams on the system stream. init
 * loads every sound named by AnalyticsEvent and ScrollDirection ahead of time, and play loads a
 * sound on first use if it is not loaded yet. logEvent, track and sendEvent all just play the
 * event's sound.
 */
package tv.zalvetra.console.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the UI sounds (raw resources) for button, pairing and easter-egg events.
 */
public class Analytics {
    private static Analytics instance;

    private final Context context;
    private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
    /** raw resource id to SoundPool sample id */
    private final SparseIntArray samples = new SparseIntArray();

    private Analytics(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        Analytics analytics = getInstance(context);
        for (AnalyticsEvent event : AnalyticsEvent.values()) {
            analytics.load(event.sound);
        }
        for (ScrollDirection direction : ScrollDirection.values()) {
            analytics.load(direction.sound);
        }
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            // Holding the application context, not the caller's, keeps an activity from being held
            // by the process-wide instance.
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    private synchronized int load(int sound) {
        int sample = samples.get(sound);
        // SparseIntArray.get answers 0 for an absent key, so 0 means not yet loaded; load is
        // synchronized, so two threads do not load the same resource twice.
        if (sample == 0) {
            sample = soundPool.load(context, sound, 1);
            samples.put(sound, sample);
        }
        return sample;
    }

    void play(int sound) {
        soundPool.play(load(sound), 1f, 1f, 1, 0, 1f);
    }

    public void logEvent(AnalyticsEvent event) {
        play(event.sound);
    }

    public void track(AnalyticsEvent event) {
        play(event.sound);
    }

    public void sendEvent(AnalyticsEvent event) {
        play(event.sound);
    }
}
