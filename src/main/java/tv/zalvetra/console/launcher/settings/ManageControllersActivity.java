/*
 * Shows the controller management menu, hands every menu-item selection to a
 * ManageControllersClickListener bound to this activity, and shows the A and B buttons in the
 * legend.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.MenuView;

public class ManageControllersActivity extends OuyaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_controllers);

        MenuView menuItems = (MenuView) findViewById(R.id.menu_items);
        ManageControllersClickListener itemClickListener = new ManageControllersClickListener(this);
        menuItems.setItemClickedListener(itemClickListener);
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
    }
}
