/*
 * Backs the launcher picker list with AppItems built from resolved activities, and tracks which
 * component counts as selected. Items are only appended, and each change is reported through the
 * ObjectAdapter notify calls so bound rows refresh.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.zalvetra.console.launcher.leanback.ObjectAdapter;

public class AppListAdapter extends ObjectAdapter {
    private PackageManager packageManager;
    private ArrayList items;
    /**
     * While this is null, no item is marked selected as it is added.
     */
    private ComponentName selectedComponent;

    public AppListAdapter(Context context) {
        super(new AppItemPresenter());
        packageManager = context.getPackageManager();
        items = new ArrayList();
    }

    public void addResolveInfos(List<ResolveInfo> resolveInfos) {
        // The insert range starts at the old size. For example, 3 existing items plus 2 new infos
        // notifies positions 3 and 4.
        int start = items.size();
        Iterator<ResolveInfo> it = resolveInfos.iterator();
        while (it.hasNext()) {
            AppItem appItem = new AppItem(this);
            appItem.info = it.next();
            appItem.label = appItem.info.activityInfo.loadLabel(packageManager).toString();
            appItem.selected = selectedComponent !=null &&
                    appItem.info.activityInfo.packageName.equals(selectedComponent.getPackageName())  &&
                    appItem.info.activityInfo.name.equals(selectedComponent.getClassName());
            items.add(appItem);
        }
        notifyItemRangeInserted(start, resolveInfos.size());
    }

    /**
     * component is dereferenced for every item, so it must not be null while the list has items.
     * Only rows whose state flips are notified: moving the selection from row 1 to row 4 notifies
     * just those two rows.
     */
    public void setSelectedComponent(ComponentName component) {
        selectedComponent = component;
        for (int i = 0; i < items.size(); ++i) {
            AppItem appItem = (AppItem) items.get(i);
            boolean previouslySelected = appItem.selected;
            appItem.selected =
                    appItem.info.activityInfo.packageName.equals(component.getPackageName())  &&
                    appItem.info.activityInfo.name.equals(component.getClassName());
            if (previouslySelected != appItem.selected) {
                notifyItemRangeChanged(i, 1);
            }
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int position) {
        return items.get(position);
    }
}
