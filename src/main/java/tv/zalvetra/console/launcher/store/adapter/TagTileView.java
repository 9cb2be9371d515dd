/*
 * A store tile that shows a tag's title in upper case inside an inflated layout, sized from
 * dimension resources, with a highlight view that is visible only while selected. It keeps its own
 * TagTileInfo and leaves the controller legend to TileView.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.PseudoLocaleResources;

public class TagTileView extends TileView {
    private TextView mTitleView;
    private TagTileInfo mInfo;
    View mHighlight;

    public TagTileView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View tag = PseudoLocaleResources.inflate(inflater, R.layout.tag_tile);
        Resources resources = context.getResources();
        tag.setLayoutParams(new ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.tag_tile_width), resources.getDimensionPixelSize(R.dimen.tag_tile_height)));
        addView(tag);

        mTitleView = (TextView)tag.findViewById(R.id.tag_title);
        // The lookup runs on this view after the layout is added, so the highlight must sit
        // somewhere in the inflated tag layout.
        mHighlight = findViewById(R.id.highlight);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setSelected( final boolean selected ) {
        super.setSelected( selected );
        // The highlight change is posted to the view's queue, so it runs after super.setSelected
        // has already refreshed the legend.
        post( new Runnable() {
            @Override
            public void run() {
                mHighlight.setVisibility( selected ? VISIBLE : GONE );
            }
        } );
    }

    @Override
    public void setInfo(TileInfo info) {
        if (mInfo != null) {
            // clear the title left over from the previous info
            mTitleView.setText("INVALID");
        }

        // Info that is not a TagTileInfo fails this cast. A null info leaves the placeholder text
        // if an earlier info was set, and a null title would throw below.
        mInfo = (TagTileInfo)info;

        if (mInfo != null) {
            mTitleView.setText(mInfo.getTitle().toUpperCase());
        }

        // Runs after mInfo is replaced, so a legend update here reads the new info.
        super.setInfo(info);
    }

    @Override
    public TagTileInfo getInfo() {
        return mInfo;
    }
}
