/*
 * Delivers the category-page list fetched by InstalledListRunnable to that request's listener,
 * with the list's size as the count, when the service handler runs it.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

class InstalledListResultRunnable implements Runnable {
    final InstalledListRunnable request;
    final List installed;

    InstalledListResultRunnable(InstalledListRunnable request, List installed) {
        this.request = request;
        this.installed = installed;
    }

    @Override
    public void run() {
        request.callback.onResults(installed, installed.size());
    }
}
