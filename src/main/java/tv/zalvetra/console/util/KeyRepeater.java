/*
 * Simulates auto-repeat for joystick-class key events. onKeyEvent wraps an Activity or Dialog as a
 * KeyTarget and schedules one shared static KeyRepeater on a static Handler. After the key-repeat
 * timeout, it sends a fresh ACTION_DOWN copy of the event and re-posts itself at the key-repeat
 * delay. Repeating stops only when cancel removes the pending callback.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Provides support to simulate key repeats from joystick-class input devices
 *
 */
public class KeyRepeater implements Runnable {
    
    static Handler handler;
    static KeyRepeater instance;
    
    KeyEvent event;
    int repeatCount;
    KeyTarget target;
    
    /**
     * For use with an Activity's onKeyDown method
     * 
     * This method will ignore events that do not come from a joystick-class source,
     * and can thus be safely used alongside standard handling code.
     * 
     * @param activity The activity to act on the key event
     * @param event The key event
     */
    public static void onKeyEvent(Activity activity, KeyEvent event) {
        // The bit test passes when the source includes the joystick class; other events are left
        // alone.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            schedule(new ActivityKeyTarget(activity), event);
        }
    }
    
    /**
     * For use with a Dialog's onKeyDown method
     * 
     * This method will ignore events that do not come from a joystick-class source,
     * and can thus be safely used alongside standard handling code.
     * 
     * @param dialog The dialog to act on the key event
     * @param event The key event
     */
    public static void onKeyEvent(Dialog dialog, KeyEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            schedule(new DialogKeyTarget(dialog), event);
        }
    }
    
    /**
     * Will schedule a repeat of this event
     * 
     * @param target The key target to simulate a new event
     * @param event The event to repeat
     */
    private static void schedule(KeyTarget target, KeyEvent event) {
        // The Handler is created lazily and bound to the Looper of the thread making the first
        // call, so all repeats run on that thread.
        if (handler == null) handler = new Handler();
        
        // Cancelling first means a new press replaces any pending repeat; the single instance is
        // then retargeted.
        cancel();
        
        if (instance == null) instance = new KeyRepeater();
        instance.setTarget(target);
        instance.setEvent(event);
        handler.postDelayed(instance, ViewConfiguration.getKeyRepeatTimeout());
    }
    
    /**
     * Cancels the currently scheduled repeating task
     */
    public static void cancel() {
        if (handler != null) handler.removeCallbacks(instance);
    }
    
    public void setTarget(KeyTarget target) {
        this.target = target;
    }
    
    public void setEvent(KeyEvent event) {
        // Repeats continue the numbering of the original event: a repeat count of 0 yields repeats
        // 1, 2, 3 and so on.
        this.repeatCount = event.getRepeatCount() + 1;
        this.event = event;
    }

    @Override
    public void run() {
        // Guards against running before any event has been set.
        if (event == null) return;
        
        long uptime = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the key code, meta state, device,
        // scan code, flags and source are copied from the original.
        KeyEvent repeat = new KeyEvent(uptime, uptime, KeyEvent.ACTION_DOWN, event.getKeyCode(), repeatCount++, 
                event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
        
        target.send(repeat);
        handler.postDelayed(this, ViewConfiguration.getKeyRepeatDelay());
    }
}
