/*
 * List adapter for the home menu. Entries are MenuItem values in the order they are added, and one
 * shared MenuItemPresenter renders all of them, so the click and focus listeners set here apply to
 * every item.
 */
package tv.zalvetra.console.launcher.home;

import android.view.View;

import java.util.ArrayList;

import tv.zalvetra.console.launcher.leanback.ObjectAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterSelector2;

public class HomeMenuAdapter extends ObjectAdapter {

  private MenuItemPresenter presenter = new MenuItemPresenter();
  private ArrayList items;

  public HomeMenuAdapter() {
    setPresenterSelector(new PresenterSelector2(presenter));
    items = new ArrayList();
  }

  /**
   * Adding calls no notify method, so items go in before the adapter is set on a grid, as
   * HomeActivity does.
   */
  public void addItem(int action, int label) {
    items.add(new MenuItem(this, action, label));
  }

  public void setClickListener(View.OnClickListener clickListener) {
    presenter.setClickListener(clickListener);
  }

  public void setFocusListener(View.OnFocusChangeListener focusListener) {
    presenter.setFocusListener(focusListener);
  }

  @Override public int size() {
    return items.size();
  }

  @Override public Object get(int index) {
    return items.get(index);
  }
}
