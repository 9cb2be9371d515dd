/*
 * Handles a click on one of a MenuView's children. It finds the child's index, selects that index,
 * and passes the child's text view to the menu's item listener.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

import tv.zalvetra.console.widgets.OuyaTextView;

class MenuChildClickListener implements View.OnClickListener {
    final MenuView menu;
    MenuChildClickListener(MenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // Identity comparison; a view that is not a direct child of the menu matches nothing, so
        // the click is ignored.
        for(int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) == view) {
                menu.select(i, true);
                OuyaTextView textView = menu.findTextView(view);
                // A child without a text view is still selected, but the listener is not called.
                if (textView != null) {
                    menu.itemClickedListener.onItemSelected(textView);
                }
                break;
            }
        }
    }
}
