/*
 * Drives controller pairing over Bluetooth. Each resume registers three receivers, for discovery
 * finished, controller added or removed, and bond state changed. It then starts a fresh
 * DiscoverControllersTask and posts CheckControllerRunnable to the UI thread. Each pause undoes
 * this: it unregisters the receivers, cancels the task and stops adapter discovery. The receivers,
 * the task and the runnable are all built with this activity.
 */
package tv.zalvetra.console.launcher.startup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.util.ConfigManager;

public class PairControllersActivity extends OuyaActivity {
    
    BluetoothAdapter bluetoothAdapter;
    Button okButton;
    int connectedCount = 0;
    final Object lock = new Object();
    private BroadcastReceiver discoveryFinishedReceiver = new DiscoveryFinishedReceiver(this);
    int controllersPaired = 0;
    /**
     * Restored from the saved state in onCreate and written in onSaveInstanceState, so it survives
     * the activity being recreated.
     */
    int prevControllersPaired = 0;
    DiscoverControllersTask discoveryTask;
    private final BroadcastReceiver bondStateReceiver = new BondStateReceiver(this);
    private final BroadcastReceiver pairingReceiver = new PairingBroadcastReceiver(this);
        
    private final Runnable checkControllerRunnable = new CheckControllerRunnable(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_pair_controllers);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new FinishOnClickListener(this));
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_B);
        getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
        getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_Y, R.string.bluetooth_settings_allcaps);
        
        // Hide the Bluetooth settings button in kiosk mode
        if (ConfigManager.isKioskMode()) {
            getControllerLegend().hideButtons(new int[]{KeyEvent.KEYCODE_BUTTON_Y});
        }
    
        findViewById(R.id.additional_messages).setVisibility(View.VISIBLE);
        
        if (savedInstanceState != null) {
            prevControllersPaired = savedInstanceState.getInt("prevControllersPaired");
        }
        
        ButtonImages.init(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("prevControllersPaired", prevControllersPaired);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Without an adapter nothing is registered or started; onPause uses the same null test, so
        // it never unregisters receivers that were not registered.
        if(bluetoothAdapter == null) {
            Toast.makeText(PairControllersActivity.this, "No bluetooth support!", Toast.LENGTH_LONG).show();
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryFinishedReceiver, filter);
        
        filter = new IntentFilter();
        filter.addAction("tv.zalvetra.controller.added");
        filter.addAction("tv.zalvetra.controller.removed");
        registerReceiver(pairingReceiver, filter);
        
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, filter);
        
        // Restarts discovery and the controller check on every resume, after the receivers are
        // registered, so broadcasts from the new scan can be received.
        clearCurrentActivity();
        applySystemUiFlags();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if(bluetoothAdapter != null) {
            unregisterReceiver(bondStateReceiver);
            unregisterReceiver(discoveryFinishedReceiver);
            unregisterReceiver(pairingReceiver);
        }
        
        if(discoveryTask != null) {
            // Unlike the restart in clearCurrentActivity, this cancel interrupts the task,
            // stopping a running scan as the screen leaves.
            discoveryTask.cancel(true);
        }
        
        if(bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Starts as handled, so B and Y are consumed even when Y does nothing in kiosk mode; other
        // keys go to the superclass.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                finish();
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                if(!ConfigManager.isKioskMode()) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }
    
    final void clearCurrentActivity() {
        
        if (discoveryTask != null) {
            // The previous task is cancelled without interruption; on the serial executor the new
            // task starts only after the old one's background work returns.
            discoveryTask.cancel(false);
        }
        discoveryTask = new DiscoverControllersTask(this);
        discoveryTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    
    void applySystemUiFlags() {
        // runOnUiThread runs the check at once when called on the UI thread and otherwise posts it
        // there, so this works from any thread.
        runOnUiThread(checkControllerRunnable);
    }
    
    @Deprecated
    boolean isControllerPaired(int index) {
        // Tests one bit of the mask: with controllersPaired 5 (binary 101), indexes 0 and 2 count
        // as paired and index 1 does not.
        return (controllersPaired & (1 << index)) != 0;
    }
}
