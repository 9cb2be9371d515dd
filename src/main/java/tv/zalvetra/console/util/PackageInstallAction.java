/*
 * Guide callback holding a dialog, context, app description and intent, all fixed at construction.
 */
package tv.zalvetra.console.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.guide.GuideCallback;

final class PackageInstallAction implements GuideCallback {
    final Dialog dialog;
    final Context context;
    final AppDescription appDescription;
    final Intent intent;

    PackageInstallAction(Dialog dialog, Context context, AppDescription appDescription, Intent intent) {
        this.dialog = dialog;
        this.context = context;
        this.appDescription = appDescription;
        this.intent = intent;
    }

    @Override
    public void perform() {
        // The dialog is dismissed first, then the described app is started through
        // AppsUtils.startApp with the stored intent.
        dialog.dismiss();
        AppsUtils.startApp(context, appDescription, intent);
    }
}
