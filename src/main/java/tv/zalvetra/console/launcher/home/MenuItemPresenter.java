/*
 * Inflates and binds the home menu's text views and passes their clicks and focus changes to
 * listeners that HomeMenuAdapter sets. Each bound view carries its MenuItem as a tag, which is how
 * HomeActivity.onClick finds the action. The presenter itself is the view listener, so replacing a
 * forwarded listener also affects views that are already bound.
 */
package tv.zalvetra.console.launcher.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.leanback.Presenter;
import tv.zalvetra.console.launcher.leanback.ViewHolder;

public class MenuItemPresenter extends Presenter implements View.OnClickListener,
    View.OnFocusChangeListener {

  private View.OnClickListener clickListener;
  private View.OnFocusChangeListener focusListener;

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setFocusListener(View.OnFocusChangeListener focusListener) {
    this.focusListener = focusListener;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.view_menu_item, parent, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(ViewHolder viewHolder, Object item) {
    ((TextView) viewHolder.view).setText(((MenuItem) item).label);
    viewHolder.view.setTag(item);
    viewHolder.view.setOnClickListener(this);
    viewHolder.view.setOnFocusChangeListener(this);
  }

  @Override public void onUnbindViewHolder(ViewHolder viewHolder) {
  }

  /**
   * With no listener set, clicks are ignored; focus changes are handled the same way.
   */
  @Override public void onClick(View view) {
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  @Override public void onFocusChange(View view, boolean hasFocus) {
    if (focusListener != null) {
      focusListener.onFocusChange(view, hasFocus);
    }
  }
}
