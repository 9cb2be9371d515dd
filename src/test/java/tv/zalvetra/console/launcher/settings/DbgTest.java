package tv.zalvetra.console.launcher.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DbgTest {
    @Test
    public void dbg() {
        System.out.println("DBG store=" + Host.store + " local=" + Host.store.queryLocalInterface(tv.zalvetra.console.internal.IapService.DESCRIPTOR)
            + " desc=" + Host.store.getInterfaceDescriptor());
        android.content.Intent i = new android.content.Intent();
        i.setClassName("tv.zalvetra", "tv.zalvetra.console.service.store.StoreService");
        org.robolectric.RuntimeEnvironment.getApplication().bindService(i, new android.content.ServiceConnection() {
            public void onServiceConnected(android.content.ComponentName n, android.os.IBinder b) { System.out.println("DBG bound " + n + " " + b); }
            public void onServiceDisconnected(android.content.ComponentName n) {}
        }, 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
