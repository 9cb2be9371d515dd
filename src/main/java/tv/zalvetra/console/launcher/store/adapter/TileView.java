/*
 * Base frame for store tiles that holds display options set by its owner and keeps the activity's
 * controller button legend in step with the selected tile. Subclasses provide getInfo, and setInfo
 * and setSelected both refresh the legend through it, but only while the tile is selected.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.picasso.Picasso;

import tv.zalvetra.console.launcher.OuyaActivity;

public abstract class TileView extends FrameLayout {
    protected float scaleMultiplier = 1.0f;
    protected boolean grayOutInstalledApps = false;
    protected boolean allowBury = true;

    public void setScaleMultiplier(float scaleMultiplier) {
        this.scaleMultiplier = scaleMultiplier;
        // Requesting layout lets a changed multiplier reach the next measure pass.
        this.requestLayout();
    }

    public void setGrayOutInstalledApps(boolean grayOutInstalledApps) {
        this.grayOutInstalledApps = grayOutInstalledApps;
    }

    public void setAllowBury(boolean allowBury) {
        this.allowBury = allowBury;
    }

    protected Picasso picasso;

    public void setPicassoInstance(Picasso picasso) {
        this.picasso = picasso;
    }

    protected TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected TileView(Context context) {
        this(context, null);
    }

    protected TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        // The animate flag is always replaced with false, so detached children are removed without
        // a transition.
        super.removeDetachedView(child, false);
    }

    public void setInfo(TileInfo info) {
        if (isSelected()) {
            updateControllerButtonLegend();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            updateControllerButtonLegend();
        }
    }

    abstract public TileInfo getInfo();

    public void updateControllerButtonLegend() {
        TileInfo tileInfo = getInfo();
        if (tileInfo != null) {
            // The context must be an OuyaActivity or this cast throws; a null info skips the
            // update entirely.
            OuyaActivity activity = (OuyaActivity) getContext();
            tileInfo.updateControllerButtonLegend( activity.getControllerLegend() );
        }
    }
}
