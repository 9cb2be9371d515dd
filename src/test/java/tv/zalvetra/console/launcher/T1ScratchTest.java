package tv.zalvetra.console.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class T1ScratchTest {
    @Test
    public void scratch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("T1 store=" + Host.store + " local=" + Host.store.queryLocalInterface("tv.zalvetra.console.internal.IIapService"));
        Intent i = new Intent();
        i.setClassName("tv.zalvetra", "tv.zalvetra.console.service.store.StoreService");
        app.bindService(i, new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) { System.out.println("T1 bound " + b + " " + b.getClass()); }
            public void onServiceDisconnected(ComponentName n) {}
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
