/*
 * Shows long-duration toasts at the bottom right, built from custom layouts. Text toasts inflate
 * the generic layout, fill its toast_text view and pass it to showToastView. The install,
 * uninstall and download helpers only build the message string. Callers on other threads post to
 * the main looper first, as the uninstall receivers do.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.PseudoLocaleResources;

public class ToastUtils {
    public static void showToastResource(Context context, int secretTextResource) {
        showToast(context, context.getString(secretTextResource));
    }

    /**
     * Shows text in a stylized toast.
     */
    public static void showToast(Context context, String text) {
        View customView = inflateToast(context);

        // Fill in the text view
        TextView textView = (TextView) customView.findViewById(R.id.toast_text);
        textView.setText(text);

        showToastView(context, customView);
    }

    /**
     * Uses bottom-right gravity with zero offsets and Toast.LENGTH_LONG, and the custom view
     * replaces the toast's default layout.
     */
    private static void showToastView(Context context, View customView) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(customView);
        toast.show();
    }

    public static View inflateToast(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = PseudoLocaleResources.inflate(inflater,
                R.layout.generic_bottom_right_toast);
        return customView;
    }

    /**
     * Uses the caller's inflater and a separate layout, which is shown as inflated with no text
     * set.
     */
    public static void showExitHowTo(LayoutInflater inflater, Context context) {
        View view = PseudoLocaleResources.inflate(inflater, R.layout.toast_exit_how_to);
        ToastUtils.showToastView(context, view);
    }

    public static void showConnectControllerToast(Context context) {
        showToastResource(context, R.string.connect_controller_toast);
    }

    /**
     * The package name is appended directly, so any separator must be part of the string resource.
     */
    public static void showInstallFailed(Context context, String packageName) {
        ToastUtils.showToast(context,
                context.getString(R.string.toast_install_failed_message) + packageName);
    }

    public static void showUninstallFailed(Context context, String packageName) {
        ToastUtils.showToast(context,
                context.getString(R.string.toast_uninstall_failed_message) + packageName);
    }

    /**
     * The resource is used as a format string, so it needs a placeholder for the package name.
     * getString with format arguments below works the same way.
     */
    public static void showInstallComplete(Context context, String packageName) {
        ToastUtils.showToast(context,
                String.format(context.getString(R.string.toast_install_complete_message), packageName));
    }

    public static void showDownloadFailed(Context context, String packageName) {
        ToastUtils.showToast(context,
                context.getString(R.string.toast_download_failed_message, packageName));
    }
}
