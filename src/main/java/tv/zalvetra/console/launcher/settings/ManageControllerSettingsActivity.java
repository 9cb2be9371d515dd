/*
 * Edits controller connection preferences held by BtcController: a preferred-connection radio
 * group, a hide-popup checkbox and a keep-alive checkbox, each with its own listener. While
 * resumed, the activity is BtcController's listener, so onChanged re-reads all three values into
 * the views; onPause removes it. applySystemUiFlags performs that refresh and also runs on each
 * resume.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.widgets.OuyaCheckBox;

public class ManageControllerSettingsActivity extends OuyaActivity implements SettingsListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_controller_settings);


        RadioGroup configSelection = (RadioGroup) this.findViewById(R.id.prefer_rgroup);
        RadioGroup.OnCheckedChangeListener configListener = new PreferredControllerListener(this);
        configSelection.setOnCheckedChangeListener(configListener);

        OuyaCheckBox popup = (OuyaCheckBox)findViewById(R.id.hide_popup_checkbox);
        popup.setOnCheckedChangeListener(new HideMessageCheckListener(this));
        OuyaCheckBox keepAlive = (OuyaCheckBox)findViewById(R.id.keep_alive_checkbox);
        keepAlive.setOnCheckedChangeListener(new KeepAliveCheckListener(this));

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so change notifications reach this screen only while
        // it is in the foreground.
        BtcController.getInstance().setListener(this);
        applySystemUiFlags();
    }

    private void applySystemUiFlags() {
        BtcController btcController = BtcController.getInstance();

        ((OuyaCheckBox)findViewById(R.id.keep_alive_checkbox))
            .setChecked(btcController.isKeepAliveEnabled());
        ((OuyaCheckBox)findViewById(R.id.hide_popup_checkbox))
            .setChecked(btcController.isMessageHidden());
        // If both are true, the game preference wins over the launcher preference, and if neither
        // is true the auto button is chosen. Checking a button here also notifies the RadioGroup's
        // change listener.
        if (btcController.isPreferGame()) {
            ((RadioButton)findViewById(R.id.prefer_bt_rbutton)).setChecked(true);
        } else if (btcController.isPreferLauncher()) {
            ((RadioButton)findViewById(R.id.prefer_wifi_rbutton)).setChecked(true);
        } else {
            ((RadioButton)findViewById(R.id.prefer_auto_rbutton)).setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        BtcController.getInstance().setListener(null);
    }

    @Override
    public void onChanged() {
        applySystemUiFlags();
    }

}
