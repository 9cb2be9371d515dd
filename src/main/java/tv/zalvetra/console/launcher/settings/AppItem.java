/*
 * One row of the launcher list: the resolved activity, its loaded label, and whether it matches
 * the selected component.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.pm.ResolveInfo;

public class AppItem {
    final AppListAdapter adapter;
    public ResolveInfo info;
    public String label;
    public boolean selected;

    public AppItem(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
