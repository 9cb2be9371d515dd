/*
 * Describes an installed activity found through package resolution. The package name and label go
 * to the base description, and the activity class name is kept so that an explicit launch intent
 * can be built.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import tv.zalvetra.console.api.store.AppDescription;

public class InstalledAppDescription extends AppDescription {
    private String className;
    
    public InstalledAppDescription(ResolveInfo resolveInfo, String label) {
        super(resolveInfo.activityInfo.packageName, label, null);
        this.className = resolveInfo.activityInfo.name;
    }
    
    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), this.className);
        return intent;
    }
}
