/*
 * Hosts the Wi-Fi setup fragment and acts as its activity listener; applySystemUiFlags closes the
 * screen. B leaves by finishing if Wi-Fi reports a network name, and otherwise by navigating up to
 * ManageActivity.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.settings.ManageActivity;
import tv.zalvetra.console.ui.OuyaActivityListener;
import tv.zalvetra.console.ui.WifiSetupFragment;

public class WifiSetupActivity extends OuyaActivity implements OuyaActivityListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // Added on fresh starts only, so recreation keeps the fragment the manager restored rather
        // than adding a second one.
        if (savedInstanceState == null) {
            WifiSetupFragment fragment = new WifiSetupFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "WIFI")
                    .commit();
         }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                // A null connection info, or a null or empty SSID, is taken as no joined network,
                // so B goes up to ManageActivity instead of just closing.
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                
                if(wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().toString().equals("")) {
                    finish();
                } else {
                    this.navigateUpTo(new Intent(this, ManageActivity.class));
                }
                handled = true;
                break;
        }
        return handled || super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onActiveChanged(boolean isActive) {
        // do nothing
    }
    
    @Override
    public void applySystemUiFlags() {
        finish();
    }
    
    @Override
    protected void onResume() {
        // Runs before super.onResume: B is cleared and labelled as back on every return.
        getControllerLegend().clearButton(KeyEvent.KEYCODE_BUTTON_B);
        getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);
        super.onResume();
    }
}
