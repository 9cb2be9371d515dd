/*
 * Hosts the network settings fragment during setup and acts as its activity listener. Becoming
 * active moves on to Wi-Fi setup, and applySystemUiFlags simply closes this screen.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.NetworkSettingsFragment;
import tv.zalvetra.console.ui.OuyaActivityListener;

public class NetworkSetupActivity extends OuyaActivity implements OuyaActivityListener {
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_fragment_container);
        
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the first copy and adding again would make a second.
        if (savedInstanceState == null) {
            NetworkSettingsFragment fragment = new NetworkSettingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "NETWORK")
                    .commit();
        }         
    }
    
    @Override
    public void onActiveChanged(boolean isActive) {
        startActivity(new Intent(this, WifiSetupActivity.class));
    }
    
    @Override
    public void applySystemUiFlags() {
        finish();
    }
    
    @Override
    protected void onResume() {
        // Clears B and labels it as back each time the screen returns.
        getControllerLegend().clearButton(KeyEvent.KEYCODE_BUTTON_B);
        getControllerLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);
        super.onResume();
    }
}
