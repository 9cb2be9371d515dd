/*
 * Click handler for menu children. It marks the clicked child as selected in the MenuView and then
 * notifies the selection handler.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.widgets.OuyaTextView;

class MenuItemClickListener implements View.OnClickListener {

    final ManageActivity activity;
    final MenuView menu;
    final MenuItemSelectionListener handler;

    MenuItemClickListener(ManageActivity activity, MenuView menu, MenuItemSelectionListener handler) {
        this.activity = activity;
        this.menu = menu;
        this.handler = handler;
    }

    /*
     * Figure out which menu button we pressed and select it, then pass the
     * messages button's text view to the handler.
     */
    @Override
    public void onClick(View view) {
        // Stays -1 if the clicked view is not a direct child of the menu, and that value is passed
        // to select as is.
        int selected = -1;
        for (int i = 0; i < menu.getChildCount(); ++i) {
            if (view == menu.getChildAt(i)) {
                selected = i;
            }
        }
        menu.select(selected, true);
        // The handler gets the messages button's text view, whichever child was clicked.
        handler.onItemSelected((OuyaTextView) activity.findViewById(R.id.messages_button).findViewById(
                R.id.text));
    }
}
