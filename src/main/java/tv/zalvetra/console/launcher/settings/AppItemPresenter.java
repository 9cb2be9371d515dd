/*
 * Builds and fills the rows of the app list. onCreateViewHolder inflates the row layout and keeps
 * an AppViewHolder in the view's tag. onBindViewHolder reads that tag back to show an AppItem's
 * label and selection.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.leanback.Presenter;
import tv.zalvetra.console.launcher.leanback.ViewHolder;

public class AppItemPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_custom_launcher, parent, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        AppViewHolder holder = new AppViewHolder(this);
        holder.checkBox = (RadioButton) view.findViewById(android.R.id.checkbox);
        holder.labelView = (TextView) view.findViewById(android.R.id.text1);
        // The tag is the only link from the leanback ViewHolder to the cached radio button and
        // label, so onBindViewHolder depends on it being set here.
        view.setTag(holder);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        AppViewHolder appHolder = (AppViewHolder) holder.view.getTag();
        AppItem appItem = (AppItem) item;
        appHolder.labelView.setText(appItem.label);
        appHolder.checkBox.setChecked(appItem.selected);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
    }

}
