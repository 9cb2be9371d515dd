// Stand-in for the console's broadcast delivery: each delivery of an ordered broadcast has its own result holder (robolectric.properties installs this shadow).
package tv.zalvetra.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Robolectric hands a receiver its result holder when a delivery is queued, so two ordered broadcasts
 * queued to one receiver share the later one and the second delivery finishes it again (and fails).
 * Here a delivery whose holder an earlier delivery already finished gets a holder of its own; its
 * answer then reaches no final receiver, as that broadcast's final receiver was already answered.
 */
@Implements(BroadcastReceiver.class)
public class ConsoleBroadcasts extends ShadowBroadcastReceiver {
    private static final Map<BroadcastReceiver.PendingResult, Boolean> finished =
            Collections.synchronizedMap(new WeakHashMap<BroadcastReceiver.PendingResult, Boolean>());

    @RealObject
    private BroadcastReceiver self;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        BroadcastReceiver.PendingResult pending = self.getPendingResult();
        if (pending != null && finished.containsKey(pending)) {
            self.setPendingResult(new BroadcastReceiver.PendingResult(pending.getResultCode(), pending.getResultData(),
                    pending.getResultExtras(false), BroadcastReceiver.PendingResult.TYPE_REGISTERED, true, false, null, 0, 0));
            pending = self.getPendingResult();
        }
        super.onReceive(context, intent, abort);
        if (pending != null) {
            finished.put(pending, Boolean.TRUE);
        }
    }
}
