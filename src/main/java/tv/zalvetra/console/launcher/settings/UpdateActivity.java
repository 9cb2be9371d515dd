/*
 * Runs the system-update screen: it checks for an update, monitors an existing download, validates
 * a finished download and shows errors or a no-updates result. On resume it takes one of three
 * paths: an alert on non-supported devices, a forced-update path controlled by Java system
 * properties, or registering a connectivity receiver and calling startDownload. startDownload
 * chooses between the no-network dialog, waiting on a running validation, a DownloadMonitorTask
 * for a recorded download id, or a new UpdateChecker. The monitor reports back through onFinished.
 * The mode field decides which views show; updateUiForMode sets it and onCreate restores it from
 * the saved instance state.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.console.util.TestSettingsHelper;
import tv.zalvetra.console.widgets.OuyaButton;
import tv.zalvetra.console.launcher.ui.DownloadMonitorListener;
import tv.zalvetra.console.launcher.ui.DownloadMonitorTask;
import tv.zalvetra.metrics.MetricsLogger;
import tv.zalvetra.systemupdater.AbstractUpdaterActivity;
import tv.zalvetra.systemupdater.UpdateError;

/**
 * Shows update progress.
 *
 */
public class UpdateActivity extends AbstractUpdaterActivity implements DownloadMonitorListener {

    private static final String TAG = "Updater";       // Logcat filter

    // The modes the UI can show.
    private static final int MODE_NO_NETWORK = 0;
    /**
     * Modes are compared only with == in updateUiForMode, so each needs a distinct value; a value
     * that matches no branch leaves every panel hidden.
     */
    private static final int MODE_CHECKING_FOR_UPDATES = 1;
    private static final int MODE_COUNTDOWN_TO_AUTO_ADVANCE = 2;
    private static final int MODE_DOWNLOADING_UPDATE = 3;
    private static final int MODE_DISPLAY_ERROR = 4;
    private static final int MODE_NO_UPDATES = 5;

    /**
     * Id passed to showDialog; onCreateDialog builds the no-network alert for it and hands any
     * other id to the superclass.
     */
    private static final int DIALOG_NO_NETWORK = 1;

    /**
     * Calling notify again with the same id replaces the earlier notification, so repeated calls
     * show a single entry.
     */
    private static final int NOTIFICATION_ID = 120974;

    /**
     * Created once in onCreate and registered only on the normal-device resume path.
     * receiverRegistered tracks it because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver networkReceiver;

    // true while networkReceiver is registered
    private boolean receiverRegistered;

    // These objects assist us in rotating through various "Information" messages that we display
    // on the screen.
    List messages; // list of messages
    /**
     * showUpdateMessage posts the MessageRotator here and hideUpdateMessage removes it. The
     * handler is created in onCreate, so the rotator runs on the main thread.
     */
    Handler handler;  // handler for posting UI updates

    Handler mainHandler;

    // task which checks for an available update
    UpdateChecker updateChecker;
    
    // task which validates the downloaded update
    UpdateValidationTask validationTask;

    // Monitors the progress of the current download.
    private DownloadMonitorTask downloadTask;

    // The ConnectivityManager lets us monitor and manage network connections.
    private ConnectivityManager connectivityManager;
    
    private NotificationManager notificationManager;    

    /*
     * The UI is always in one of the modes above.
     */
    private int mode = MODE_CHECKING_FOR_UPDATES;

    /*
     * Rotates the information messages while downloading.
     */
    private MessageRotator downloadMonitor = new MessageRotator(this);

    /**
     * Milliseconds read from ConfigManager, used as the postDelayed delay in
     * showWaitingForAdvance.
     */
    private int autoAdvanceDelay;

    private OuyaButton okButton;
    private OuyaButton cancelButton;
    private OuyaButton skipButton;
    
    boolean countdownActive = false;
    /**
     * Replaced by a new Handler each time showWaitingForAdvance runs.
     */
    Handler countdownHandler; // handler for the auto-advance countdown

    final Runnable pendingCheckRunnable = new UpdateCancelRunnable(this);

    Runnable countdownRunnable = new UpdateRefreshRunnable(this);

    /**
     * Package-level entry points to the private updateUiForMode and startDownloadTask, for helper
     * classes in this package that hold an UpdateActivity.
     */
    static void setUiMode(UpdateActivity activity, int newMode) {
        activity.updateUiForMode(newMode);
    }

    static void monitorDownload(UpdateActivity activity, long downloadId) {
        activity.startDownloadTask(downloadId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so mode keeps its MODE_CHECKING_FOR_UPDATES default.
        if (savedInstanceState != null) {
            // restore the previous UI mode
            mode = savedInstanceState.getInt("mCurrentMode");
        }

        mainHandler = new Handler();
        autoAdvanceDelay = ConfigManager.getUpdateReadyUiTimeout();

        setContentView(R.layout.activity_update);

        getControllerLegend().showButtons(KeyEvent.KEYCODE_BUTTON_B);
        
        // Handler that rotates the information messages while downloading.
        handler = new Handler();

        // load the update text
        UpdateFetchTask updateFetchTask = new UpdateFetchTask(UpdateActivity.this, ConfigManager.getUpdateTextUrl());
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        updateFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        // These lookups must follow setContentView; before it findViewById returns null.
        okButton = (OuyaButton) findViewById(R.id.ok);
        cancelButton = (OuyaButton) findViewById(R.id.cancel);
        skipButton = (OuyaButton) findViewById(R.id.skip);
        
        // system services for network state and notifications
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // set up network receiver
        networkReceiver = new UpdateConnectivityReceiver(this);

        // No monitor exists yet, so this only clears the recorded download info through
        // SystemUpdateUtils before onResume's first startDownload reads it.
        cancelDownload();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This branch registers no receiver, so onPause skips the unregister.
        if (!ApiSession.getInstance().isOuyaDevice()) {
            new OuyaAlertBuilder(this)
                    .setTitle(R.string.update)
                    .setMessage(R.string.update_ouya_only)
                    .setPositiveButton(android.R.string.ok,
                            new UpdateDoneClickListener(this))
                            .create()
                            .show();
            
        } else {
        
            // System.getProperty reads this process's Java system properties with "0" as the
            // default when unset, so only an exact "1" enables this path.
            if (System.getProperty("FORCE_OTA", "0").equals("1")) {
                boolean abortLoop = true;
                File f = new File("/cache/abortOTALoop");
                // abortLoop true means go on and bind the updater service; if the marker file
                // exists it turns false and the abort message is shown instead.
                if (f.exists()) {
                    abortLoop = false;
                }
    
                boolean compareOtaSettings = true;
                if (!System.getProperty("COMPARE_OTA_SETTINGS", "0").equals("1")) {
                    compareOtaSettings = false;
                }
                // When enabled, abortLoop stays true only if the marker file is absent and both
                // helper checks return true.
                if (compareOtaSettings) {
                    // both checks always run
                    abortLoop = abortLoop & TestSettingsHelper.verifySettings(this) & TestSettingsHelper.dumpLogcat();
                }
    
                if (abortLoop) {
                    bindUpdaterService();
                } else {
                    TextView statusTextView = (TextView)findViewById(R.id.status_text);
                    statusTextView.setText("Setting change detected, aborting loop");
                    
                    okButton.setOnClickListener(new UpdateNoopClickListener(this));
                    okButton.setText(R.string.ok);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.requestFocus();
                }
            } else {
    
                // Set up to monitor network status changes.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    
                // Registration happens on every normal resume and is undone in onPause, so the
                // receiver listens only between those two calls.
                registerReceiver(networkReceiver, intentFilter);
                receiverRegistered = true;
                // false reaches startDownload(false), and the flag then goes to a new
                // UpdateChecker and to the logged metric.
                onActiveChanged(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Stops the message rotator and drops its pending post while the screen is paused.
        hideUpdateMessage();

        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }

        // Each pause tears down the monitor, so a later resume has to start monitoring again
        // through startDownload.
        cancelDownload();
    }

    /**
     * Preserve the current mode in the event of the bundle being destroyed
     * so that it will pick up in the same spot when reactivated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key must match the one read back in onCreate.
        savedInstanceState.putInt("mCurrentMode", mode);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                result = true;
                // B is consumed whether or not it acts. It cancels and finishes only when the
                // legend currently shows B, so in modes where B is hidden a press does nothing.
                if (getControllerLegend() != null && getControllerLegend().isButtonVisible(keyCode)) {
                    cancelDownload();
                    finish();
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onActiveChanged(boolean active) {
        // The log text names a check, but the call goes straight to startDownload.
        Log.d(TAG, "checkForUpdates(" + active + ")");
        startDownload(active);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_NO_NETWORK:
                // Managed dialogs are created once per id and reused by later showDialog calls.
                dialog = new OuyaAlertBuilder(this)
                        .setTitle(R.string.update_no_network_title)
                        .setMessage(R.string.update_no_network_message)
                                .setPositiveButton(android.R.string.ok,
                                        new UpdateFinishDialogListener(this))
                                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * Load and shuffle the information messages.
     *
     * @param updateString to load
     */
    synchronized void loadMessages(String updateString) {
        // Null input keeps the previous list. The text is split on "\n" with trailing empty
        // strings dropped, so "a\nb\nc\n" gives three messages, which are then put in random
        // order. The Arrays.asList list is fixed-size, but shuffle only swaps elements, so it
        // works.
        if (updateString != null) {
            String[] splitMessages = updateString.split("\n");
            messages = Arrays.asList(splitMessages);
            Collections.shuffle(messages);
        }
    }

    /**
     * Perform as much UI initialization as possible for the given mode.
     *
     * @param newMode What mode the UI should be set up for.
     */
    private void updateUiForMode(int newMode) {
        // Every panel is first reset, and then the branch for the new mode turns on its own views.
        // MODE_NO_NETWORK matches none of the branches and also hides the status text, which
        // leaves the screen empty behind the no-network dialog.
        mode = newMode;

        setContentVisible(false);
        // INVISIBLE keeps the button row's space in the layout, unlike the GONE used for the
        // individual buttons.
        findViewById(R.id.buttons).setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        findViewById(R.id.update_download_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.checking_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.update_message).setVisibility(View.GONE);
        findViewById(R.id.continue_text).setVisibility(View.GONE);
        findViewById(R.id.status_text).setVisibility(View.VISIBLE);

        if (mode == MODE_NO_NETWORK) {
            findViewById(R.id.status_text).setVisibility(View.INVISIBLE);
        }

        if (mode == MODE_CHECKING_FOR_UPDATES) {
            Log.i(TAG, "Setting UI mode to MODE_CHECKING_FOR_UPDATES");
            setContentVisible(true);
            findViewById(R.id.checking_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.status_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.status_text)).setText(R.string.checking_for_update);

        } else if (mode == MODE_DOWNLOADING_UPDATE) {
            Log.i(TAG, "Setting UI mode to MODE_DOWNLOADING_UPDATE");
            setContentVisible(true);
            getControllerLegend().showButtons(KeyEvent.KEYCODE_BUTTON_B);
            ((ProgressBar) findViewById(R.id.update_download_progress)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.status_text)).setText(R.string.downloading_update);

        } else if (mode == MODE_COUNTDOWN_TO_AUTO_ADVANCE) {
            Log.i(TAG, "Setting UI mode to MODE_COUNTDOWN_TO_AUTO_ADVANCE");
            setContentVisible(true);
            ((TextView) findViewById(R.id.status_text)).setText(R.string.no_updates_waiting);
            findViewById(R.id.continue_text).setVisibility(View.VISIBLE);

        } else if (mode == MODE_DISPLAY_ERROR) {
            Log.i(TAG, "Setting UI mode to MODE_DISPLAY_ERROR");
            setContentVisible(true);
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            // OK gets focus here, and showUpdateError then sets its text and retry listener.
            okButton.requestFocus();
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        } else if (mode == MODE_NO_UPDATES) {
            Log.i(TAG, "Setting UI mode to MODE_NO_UPDATES");
            setContentVisible(true);
            // Only B stays on the legend, labelled as back.
            getControllerLegend().setVisibleButtons(
                    KeyEvent.KEYCODE_BUTTON_B);
            getControllerLegend().setButtonText(
                    KeyEvent.KEYCODE_BUTTON_B,
                    R.string.back_allcaps);
            TextView statusTextView = (TextView)findViewById(R.id.status_text);
            statusTextView.setText(R.string.no_updates_waiting);
            statusTextView.setVisibility(View.VISIBLE);

            okButton.setText(android.R.string.ok);
            // OK finishes the screen through UpdateFinishClickListener and takes focus.
            okButton.setOnClickListener(new UpdateFinishClickListener(this));
            okButton.setVisibility(View.VISIBLE);
            okButton.requestFocus();

            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
    }
    

    /**
     * Broadcasts a pause request whose extra carries a one-element int array under
     * extra_pause_allowed_types.
     */
    final void pauseDownloads() {
        // pause downloads
        Intent startIntent = new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS");
        startIntent.putExtra("extra_pause_allowed_types",
                new int[] {20});
        sendBroadcast(startIntent);

    }

    /**
     * Broadcasts a resume request with no extras; showUpdateError sends it after cancelling the
     * monitor.
     */
    private void resumeDownloads2() {
        Intent intent = new Intent("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS");
        sendBroadcast(intent);
    }

    /**
     * The checks run in order: network, running validation, recorded download, then a new check.
     * The metric is logged on every path of the last case, even when an UpdateChecker already
     * exists and nothing starts. No network or a running validation logs nothing.
     */
    void startDownload(boolean active) {
        Log.v(TAG, "entering startDownload");
        // Find out what downloads are available to us.

        NetworkInfo connection = connectivityManager.getActiveNetworkInfo();
        if ((connection == null) || !connection.isConnected()) {
            Log.v(TAG, "No network connection");
            // There is no network, so show the no-network message.
            showNoNetwork();
        }
        else if (validationTask != null) {
            Log.v(TAG, "Current validation is still active - allowing it to continue.");
            // current validation hasn't finished yet
            return;
        } else {
            Long downloadId = SystemUpdateUtils.getDownloadId(this);
            // Comparing the boxed Long with a long constant unboxes it, so values are compared;
            // null and Long.MIN_VALUE both mean no recorded download.
            if ((downloadId != null) && (downloadId != Long.MIN_VALUE)) {
                Log.v(TAG, "current download is valid - starting the download monitor");
                // we have a valid download - start the download progress task
                showDownloadNotification();
                startDownloadTask(downloadId);
            } else if (updateChecker == null) {
                // there is no valid download
                Log.v(TAG, "current download is not valid - starting UpdateChecker");
                // A checker is created only while the field is null, so repeated calls start no
                // second check while one is held.
                updateChecker = new UpdateChecker(this, active);
                updateChecker.execute(new Void[]{null});
            }

            MetricsLogger.logMetric(this, "system_update_downloading",
                    "full_update", active ? "true" : "false");
        }
    }

    /**
     * We had no network when we tried to do an operation, so display
     * the no-network dialog.
     */
     final void showNoNetwork() {
        // The UI is blanked and any monitor stopped before the dialog appears.
        updateUiForMode(MODE_NO_NETWORK);
        cancelDownload();
        showDialog(DIALOG_NO_NETWORK);
    }

    /**
     * We know that there are no updates waiting.
     */
     final void showNoUpdates() {
        Log.v(TAG, "Showing no updates");
        // Monitoring stops before the no-updates mode is drawn.
        cancelDownload();
        updateUiForMode(MODE_NO_UPDATES);
    }

     @Override
     protected void showUpdateError(UpdateError error) {
         // Setting the mode first makes both buttons visible, and the lines below then give them
         // their error text and listeners.
         updateUiForMode(MODE_DISPLAY_ERROR);
         ((TextView) findViewById(R.id.status_text)).setText(R.string.update_problem);
         okButton.setText(R.string.update_problem_try_again_button_text);
         okButton.setOnClickListener(new UpdateRetryClickListener(this));
         cancelButton.setText(R.string.update_problem_wifi_button_text);
         cancelButton.setOnClickListener(new UpdateCloseClickListener(this));

         // stop any downloads in progress
         cancelDownload();
         // Sent after cancelDownload, so the resume broadcast follows the monitor's teardown.
         resumeDownloads2();
     }

    /**
     * Starts monitoring the given download.
     */
    private void startDownloadTask(long downloadId) {
        // A monitor that already covers this id is kept, and one for another id is cancelled and
        // replaced. For example, a task watching id 7 survives a call with 7 but is swapped for a
        // new task on a call with 9.
        updateUiForMode(MODE_DOWNLOADING_UPDATE);

        if (downloadTask != null && !downloadTask.containsDownload(downloadId)) {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        if (downloadTask == null) {
            // The task monitors the download's progress.
            ProgressBar progressBar = ((ProgressBar) findViewById(R.id.update_download_progress));
            downloadTask = new DownloadMonitorTask(this,
                                                   progressBar,
                                                   downloadId,
                                                   this);
            // Runs on the thread pool and reports to onFinished, because this activity is passed
            // as its listener.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        showUpdateMessage();
    }

    /**
     * Pairs with hideUpdateMessage: the message visibility, the rotator state and the posted
     * callback change together.
     */
    private void showUpdateMessage() {
        findViewById(R.id.update_message).setVisibility(View.VISIBLE);
        downloadMonitor.resume();
        handler.post(downloadMonitor);
    }

    private void hideUpdateMessage() {
        findViewById(R.id.update_message).setVisibility(View.GONE);
        downloadMonitor.pause();
        // Removing the callback drops any pending run of the rotator from the handler queue.
        handler.removeCallbacks(downloadMonitor);
    }


    /**
     * Set whether the main content of the page is visible or invisible.
     *
     * @param visible
     */
    protected void setContentVisible(boolean visible) {
        Log.v(TAG, "Setting content visible: " + visible);
        // INVISIBLE hides the content but keeps its space, so the layout does not shift between
        // modes.
        int videoVisibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.content_layout).setVisibility(videoVisibility);
    }

    /**
     * Called when the DownloadMonitorTask completes.
     *
     * @param success true if the download phase was successfully completed
     */
    @Override
    public void onFinished(Boolean success) {
        hideUpdateMessage();
        
        // There are three outcomes: TRUE starts validation, FALSE cancels and shows
        // DownloadFailed, and null cancels without showing an error.
        if ((success != null) && success) {
            // validate the downloaded update
            new UpdateValidationTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else {
            cancelDownload();
            
            if (success != null) {
                showUpdateError(UpdateError.DownloadFailed);
            }
        }
    }

    /**
     * Works with no monitor as well: the task step is skipped, and the download info is cleared on
     * every call.
     */
    final void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancelDownloads();
            downloadTask = null;
        }

        SystemUpdateUtils.clearDownloadInfo(this);
    }

    /**
     * This method is called when we know that an update is waiting. We
     * display a message that tells the user to press the button when ready.
     */
    final void showWaitingForAdvance() {
        hideUpdateMessage();
        countdownActive = true;
        ((TextView) findViewById(R.id.status_text)).setText(R.string.update_waiting);
        findViewById(R.id.update_download_progress).setVisibility(View.INVISIBLE);

        // While the countdown runs, OK uses UpdateRemoveCallbacksClickListener.
        okButton.setOnClickListener(new UpdateRemoveCallbacksClickListener(this));
        okButton.setText(android.R.string.ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.requestFocus();

        cancelButton.setVisibility(View.GONE);

        getControllerLegend().showButtons(KeyEvent.KEYCODE_BUTTON_B);

        findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        // Run the countdown runnable after the auto-advance delay.
        countdownHandler = new Handler();
        // The countdown runnable fires once after autoAdvanceDelay milliseconds unless it is
        // removed from countdownHandler first.
        countdownHandler.postDelayed(countdownRunnable, autoAdvanceDelay);
    }
    
    final void showDownloadNotification() {
        // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent, and tapping the
        // notification opens this activity.
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, UpdateActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getText(R.string.update_notification_title))
                .setContentText(getText(R.string.update_notification_title))
                .setTicker(getText(R.string.update_notification_title))
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentIntent(pending)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
