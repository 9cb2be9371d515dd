// Stand-in for the console device's start of the launcher process: the outside programs are in place before the launcher's Application.onCreate runs.
package tv.zalvetra.host;

import tv.zalvetra.console.launcher.LauncherApplication;

/** Use with @Config(application = HostApplication.class). */
public class HostApplication extends LauncherApplication {
    @Override
    public void onCreate() {
        Host.install(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Android never calls onTerminate on a real device; Robolectric calls it when the test
        // ends.
        FreshProcess.end();
        super.onTerminate();
    }
}
