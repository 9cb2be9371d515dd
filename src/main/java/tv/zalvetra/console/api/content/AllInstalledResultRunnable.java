/*
 * Hands the list fetched by AllInstalledRunnable to that request's listener, with the list's size
 * as the second argument, once the service handler runs it.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

class AllInstalledResultRunnable implements Runnable {
    final AllInstalledRunnable request;
    final List installed;

    AllInstalledResultRunnable(AllInstalledRunnable request, List installed) {
        this.request = request;
        this.installed = installed;
    }

    @Override
    public void run() {
        request.callback.onResults(installed, installed.size());
    }
}
