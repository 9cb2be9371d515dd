/*
 * One search hit: a display title and the intent opened when it is chosen. Built from an
 * AppDescription, that intent is an AppDetailsIntent for its package, tagged "GameSearchDialog".
 */
package tv.zalvetra.console.launcher;

import android.content.Intent;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.AppDetailsIntent;

public class SearchResult {
    public Intent intent;
    public String title;

    public SearchResult() {
    }

    public SearchResult(AppDescription appInfo) {
        this.title = appInfo.getTitle();
        this.intent = new AppDetailsIntent(appInfo.getPackageName(), "GameSearchDialog");
    }
}
