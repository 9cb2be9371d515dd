package tv.zalvetra.console.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.launcher.ui.ChooseDownloadLocationActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * Utilities for managing external storage.
 */
public class StorageUtils {

    /**
     * Displays a chooser dialog which lets the user choose where to install a game.
     *
     * @param context The context that called this method
     * @param appTitle The title of the app which will be installed
     * @param callback The result callback
     */
    public static void chooseDownloadLocation(Context context, String appTitle, ResultCallback callback) {
        // With no usable external storage, internal storage is chosen at once and no UI is shown.
        if (!isExternalStorageAvailable()) {
            callback.onSuccess(StorageLocation.INTERNAL_STORAGE);
            return;
        }
        Context appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter("tv.zalvetra.action.RESULT_BROADCAST");
        // Registered on the application context so it outlives the calling activity.
        // StorageResultReceiver unregisters itself on the first result.
        appContext.registerReceiver(new StorageResultReceiver(appContext, callback), filter);
        Intent intent = new Intent(context, ChooseDownloadLocationActivity.class);
        intent.putExtra("extra_app_title", appTitle);
        intent.putExtra("extra_destination_package", context.getPackageName());
        context.startActivity(intent);
    }


    /**
     * Shows a dialog that allows the user to switch between using internal
     * or external storage, if the game is installed, or external storage is mounted.
     *
     * @param activity The activity displaying the dialog
     * @param packageName The name of the package the user can move
     * @param callback A callback containing onSuccess or onError(null) to inform the
     * calling activity that the package has been moved
     */
    public static void showMoveDialog(final Activity activity, String packageName,
            ResultCallback callback) {
        
        // Nothing to choose, so onComplete rather than onSuccess.
        if (!isExternalStorageAvailable()) {
            callback.onComplete();
            return;
        }

        // Determines which button label reads "current" further down.
        boolean installedToExternal = OuyaGameChecker.isInstalledOnExternal(activity, packageName);
        // Find all the relevant widgets
        View view = View.inflate(activity, R.layout.dialog_external_storage, null);

        // Create and show the actual dialog
        OuyaAlertBuilder alertBuilder = new OuyaAlertBuilder(activity);

        OuyaAlertDialog dialog = alertBuilder.setCustomView(view).create();

        // Register a BroadcastReceiver that listens for external storage being ejected
        IntentFilter filter = new FileSchemeFilter(Intent.ACTION_MEDIA_EJECT);
        // An eject while the dialog is open cancels it, which runs the cancel listener set below.
        BroadcastReceiver dialogDismissReceiver = new DialogDismissReceiver(activity, dialog);
        activity.registerReceiver(dialogDismissReceiver, filter);

        dialog.setOnCancelListener(new DialogCancelListener(activity, dialogDismissReceiver, callback));

        // The eject receiver is handed over so a button press can unregister it before dismissing.
        StorageChoiceClickListener storageChoiceClickListener =
                new StorageChoiceClickListener(view, installedToExternal, activity, packageName, callback, dialogDismissReceiver, dialog);

        view.findViewById(R.id.internal_button).setOnClickListener(storageChoiceClickListener);
        view.findViewById(R.id.external_button).setOnClickListener(storageChoiceClickListener);

        // Set up the text in the labels appropriately.
        TextView dialogMessage = (TextView)view.findViewById(R.id.message);
        dialogMessage.setText(activity.getString(R.string.select_move_location));

        String internalSpaceFree = getStorageName(activity, FileUtils.getStoragePath());
        String externalSpaceFree = getStorageName(activity, Environment.getExternalStorageDirectory().getPath());

        // The current location shows a "current" label in place of its free-space figure.
        if (installedToExternal)
            externalSpaceFree = activity.getString(R.string.current);
        else
            internalSpaceFree = activity.getString(R.string.current);

        ((TextView) view.findViewById(R.id.internal_space)).setText(internalSpaceFree);
        ((TextView) view.findViewById(R.id.external_space)).setText(externalSpaceFree);
        dialog.show();
    }

    /**
     * Returns the formatted usable byte count for the filesystem holding path, after the internal
     * reserve, not a volume name.
     */
    public static String getStorageName(Context context, String path) {
        return MiscUtil.formatFileSize(context, StorageSpace.getAvailableBytes(context, path));
    }

    /**
     * Checks if external storage is available.
     * @return true if the console is registered and external storage is mounted, false otherwise.
     */
    public static boolean isExternalStorageAvailable() {
        // isRegistered is checked first and short-circuits. Emulated or unmounted external storage
        // counts as unavailable.
        return ApiSession.getInstance().isRegistered() &&
                !Environment.isExternalStorageEmulated() &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reflection method that calls {@code StorageManager.getVolumeID(String)},
     * or null if it doesn't exist.
     */
    private static final Method getVolumeIdMethod;
    static {
        Method getVolumeId = null;
        try {
            // A non-public method looked up by reflection. When it is absent, getExternalVolumeId
            // always returns null.
            getVolumeId = StorageManager.class.getDeclaredMethod("getVolumeID", String.class);
            getVolumeId.setAccessible(true);
        } catch (NoSuchMethodException e) {}
        getVolumeIdMethod = getVolumeId;
    }

    /**
     * Gets the currently mounted external volume ID, or null if it is not defined.
     *
     * @param context global context
     * @return external volume ID, or null if it is not defined
     */
    public static String getExternalVolumeId(Context context) {
        String ret = null;
        // This method returns null during registration...
        if (ApiSession.getInstance().isRegistered()) {
            String path = Environment.getExternalStorageDirectory().getPath();
            StorageManager stormgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (getVolumeIdMethod != null) {
                try {
                    ret = (String) getVolumeIdMethod.invoke(stormgr, path);
                } catch (IllegalAccessException e) {
                    Log.wtf("StorageUtils", "Unable to get volume ID", e);
                    ret = null;
                } catch (InvocationTargetException e) {
                    Log.wtf("StorageUtils", "Unable to get volume ID", e);
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * Checks if the specified volume is currently mounted.
     * You should use this before moving a package to external storage.
     *
     * @param volumeId the volume to check
     * @return false if the volume is a different or unmounted one, true otherwise
     * (also when no volume ID is given)
     */
    public static boolean isExternalVolumeMounted(Context context, String volumeId) {
        boolean ret = true;
        // A null ID, or one of length 0 or 1, counts as "no ID" and yields true.
        if (volumeId != null && volumeId.length() > 1) {
            String currentVolumeId = getExternalVolumeId(context);
            if (volumeId.equals(currentVolumeId)) {
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)
                        || !StorageChangeService.getStorageStatus(context).equals(Environment.MEDIA_MOUNTED)) {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Determines if the mounted volume has changed.
     *
     * @param path previous mount path
     * @param volumeId volume id reported by StorageManager
     * @return true if the mounted volume has changed
     */
    public static boolean hasVolumeChanged(Context context, String path, String volumeId) {
        String currentVolumeId = getExternalVolumeId(context);
        boolean ret = false;
        // A missing or one-character stored ID never counts as changed. A stored ID against a null
        // current ID does.
        if (volumeId != null && volumeId.length() > 1) {
            if (!volumeId.equals(currentVolumeId)) {
                ret = true;
            }
        }
        return ret;
    }

    static final class FileSchemeFilter extends IntentFilter
    {

        FileSchemeFilter(String action)
        {
            super(action);
            // An intent carrying data matches only if its scheme is listed. This admits file: URIs.
            addDataScheme("file");
        }
    }
}
