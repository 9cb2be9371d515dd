/*
 * Screen that runs a local HTTP server so an APK can be uploaded from a browser, and shows the
 * upload's progress and outcome. MakeServer calls this fragment's listener methods on connection
 * threads. Each call becomes a small Runnable posted through handler, which updates the
 * package-private views and the installing flag; the two receivers work on the same fields.
 * onActivityCreated builds the server, receivers and handler. onResume registers the listener and
 * receivers, and onPause unregisters them, stops the server and resets the views.
 */
package tv.zalvetra.console.launcher.developer;


import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.launcher.developer.http.MakeServer;
import tv.zalvetra.console.launcher.developer.http.UploadListener;
import tv.zalvetra.console.util.ConnectivityUtil;
import tv.zalvetra.console.util.FileUtils;
import tv.zalvetra.console.util.SystemProperties;
import tv.zalvetra.metrics.MetricsLogger;

public class MakeUploadFragment extends PendingFocusFragment implements UploadListener, View.OnClickListener {
    private static final String TAG = MakeUploadFragment.class.getSimpleName();

    Button startButton;
    TextView statusText;
    ProgressBar progressBar;
    MakeServer server;
    private TextView instructions;
    private Handler handler;
    private ConnectivityReceiver connectivityReceiver;
    PackageInstallReceiver installReceiver;

    /**
     * Last state applied to the views; starts false, so the first online call enables the button.
     */
    private boolean connected;
    /**
     * Address shown in the status URL; set only when an interface with an address was found.
     */
    private String ipAddress;
    /**
     * True from the installing step until a result or failure; PackageInstallReceiver acts only
     * while it holds.
     */
    boolean installing;
    /**
     * Content length of the current upload, used as the divisor for progress percentages.
     */
    private long totalBytes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_upload, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instructions = (TextView)getView().findViewById(R.id.make_upload_instructions);
        startButton = (Button)getView().findViewById(R.id.make_upload_start);
        statusText  = (TextView)getView().findViewById(R.id.make_upload_status);
        progressBar = (ProgressBar)getView().findViewById(R.id.make_upload_progress);

        startButton.setOnClickListener(this);

        server = new MakeServer(getActivity());

        // Created on the main thread, so every posted Runnable runs there.
        handler = new Handler();
        connectivityReceiver = new ConnectivityReceiver(this);
        installReceiver = new PackageInstallReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        server.addUploadListener(this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);

        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
        installFilter.addAction("tv.zalvetra.PACKAGE_INSTALL_FAILED");
        getActivity().registerReceiver(installReceiver, installFilter);

        // Only online is pushed here; offline comes from the initial false state or a connectivity
        // broadcast.
        if (ConnectivityUtil.isNetworkConnected(getActivity(), false)) {
            setConnected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The server never runs while paused, and the views go back to their idle state.
        if (server.isAlive()) {
            server.stop();
        }
        server.removeUploadListener(this);

        getActivity().unregisterReceiver(connectivityReceiver);
        getActivity().unregisterReceiver(installReceiver);

        startButton.setText(R.string.make_upload_start);
        statusText.setText(R.string.empty_string);
        startButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // Cleared so a late install broadcast after resuming is ignored.
        installing = false;

        ((MakeActivity)getActivity()).onActiveChanged(true);
    }

    @Override
    public void onClick(View v) {
        // The button toggles: a stopped server is started, a running one is stopped.
        if (!server.isAlive()) {
            // Old APK files are deleted before each start, so the directory holds only the coming
            // upload.
            prepareUploadDir();

            try {
                server.start();

                statusText.setVisibility(View.VISIBLE);
                // Shows ipAddress and the port the server listens on, 10000 as MakeServer
                // requests.
                statusText.setText(getString(R.string.make_upload_status_url, ipAddress, server.getListeningPort()));
                startButton.setText(R.string.make_upload_cancel);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start server", e);
            }
        } else {
            server.stop();

            statusText.setText("");
            startButton.setText(R.string.make_upload_start);
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            
            ((MakeActivity)getActivity()).onActiveChanged(true);
        }
    }

    private void prepareUploadDir() {
        File dir;
        // Uses the same directory as ApkUploadHandler: public Downloads when external storage is
        // mounted, otherwise FileUtils.getStoragePath().
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ouyauploads");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = new File(FileUtils.getStoragePath(), "ouyauploads");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        File files[] = dir.listFiles();
        // listFiles gives null when the directory can't be listed, and an empty array is used
        // then.
        for (File f : files != null ? files : new File[0]) {
            // Any name ending in apk matches, with or without a dot before it.
            if (f.getName().endsWith("apk")) {
                f.delete();
            }
        }
    }

    void setConnected(boolean connected) {
        if (connected) {
            // Wi-Fi is tried first: its DHCP service must not be stopped and its address property
            // must be non-empty.
            String wifiStatus = SystemProperties.get("init.svc.dhcpcd_wlan0", "stopped");
            String ipAddress = SystemProperties.get("dhcp.wlan0.ipaddress", null);

            if (wifiStatus.equals("stopped") || ipAddress == null || ipAddress.length() == 0) {
                // Fall back to the wired interface
                wifiStatus = SystemProperties.get("init.svc.dhcpcd_eth0", "stopped");
                ipAddress = SystemProperties.get("dhcp.eth0.ipaddress", null);
                if (wifiStatus.equals("stopped") || ipAddress == null || ipAddress.length() == 0) {
                    // With neither interface usable, the call recurses as offline; the false
                    // branch skips the address lookup.
                    setConnected(false);
                    return;
                }
            }

            // Stored even when the state does not change, so a new address shows up on the next
            // start.
            this.ipAddress = ipAddress;
        }

        // Views change only on a transition; for example, two true calls in a row leave the button
        // alone.
        if (connected != this.connected) {
            this.connected = connected;

            if (!connected) {
                startButton.setEnabled(false);
                startButton.setText(R.string.make_upload_start);
                instructions.setText(R.string.make_upload_instructions_offline);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Going offline also stops a running server.
                if (server.isAlive()) {
                    server.stop();
                }
            } else {
                startButton.setEnabled(true);
                instructions.setText(R.string.make_upload_instructions);
            }
        }
    }

    @Override
    public void onUploadStarted(long total) {
        // Stored before anything is posted, so the progress calls that follow divide by this
        // total.
        totalBytes = total;
        handler.post(new ReceivingStatusRunnable(this));
        ((MakeActivity)getActivity()).onActiveChanged(false);
        MetricsLogger.logMetric(getActivity(), "http_upload_begin");
    }

    @Override
    public void onUploadProgress(long received) {
        // Float division and then scaling: 512 of 2048 bytes gives 0.25 * 100 = 25.
        int progress = (int)(((float)received / totalBytes) * 100);
        handler.post(new ReceivingProgressRunnable(this, progress));
    }

    @Override
    public void onUploadProcessing() {
        handler.post(new ProcessingStatusRunnable(this));
    }

    @Override
    public void onUploadComplete() {
        if (!ApiSession.getInstance().isInstallEnabled()) {
            // No install follows, so report the upload as finished right away
            handler.post(new InstalledNotifyRunnable(this));
        } else {
            // The installing state lasts until PackageInstallReceiver sees a result broadcast.
            handler.post(new InstallingStatusRunnable(this));
        }
        MetricsLogger.logMetric(getActivity(), "http_upload_complete");
    }

    @Override
    public void onUploadFailed() {
        // MakeServer reports a failure when the upload handler returns no response.
        handler.post(new UploadFailedRunnable(this));
    }
}
