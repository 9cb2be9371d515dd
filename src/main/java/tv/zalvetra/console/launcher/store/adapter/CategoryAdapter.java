/*
 * Backs a vertical list of store categories, where each row holds a one-row TileGridView with its
 * own TileAdapter. getView inflates or recycles a row. When it reuses a row, it saves the outgoing
 * row's grid state under its old position and restores any saved state for the new one, so scroll
 * and selection survive recycling. mData links bound categories to their rows for storeStates and
 * refreshGridViewForCategory. The state bundle methods carry categories and grid states across a
 * save and restore, and sendStoreExitMetric reports how far each row was scrolled.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.zalvetra.metrics.MetricsLogger;
import tv.zalvetra.console.R;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConfigKey;

public class CategoryAdapter extends ArrayAdapter
{
    private static final String TAG = CategoryAdapter.class.getSimpleName();

    private static final int TYPE_FEATURED = 0;
    private static final int TYPE_APPS = 1;
    private static final int TYPE_TAGS = 2;

    private static final int TYPE_COUNT = 3;

    /**
     * Saved grid state bundles keyed by list position; written when a row is recycled, by
     * storeStates and by loadFromBundle, and read when a row is bound.
     */
    private SparseArray mStates;

    /**
     * Per-row holder kept as the row view's tag; position is -1 until first bound, so a freshly
     * inflated row has no state to save.
     */
    class ItemData
    {
        public StoreCategory category;
        public TextView titleView;
        public TileGridView gridView;
        public TileAdapter adapter;
        public int position = -1;
    }

    /**
     * Maps the category shown in a row to that row's ItemData; the entry is removed when its row
     * is recycled for another category.
     */
    private HashMap mData;

    public CategoryAdapter(Context context) {
        this(context, new ArrayList());
    }

    public CategoryAdapter(Context context, List categories) {
        super(context, 0, categories);
        mStates = new SparseArray(categories.size());
        mData = new HashMap();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Row 0 is always the featured type. Other rows are tags when their first tile is a
        // TagTileInfo, and apps otherwise, including rows with no tiles.
        int type=TYPE_APPS;

        if (position==0) {
            type = TYPE_FEATURED;
        }
        else {
            StoreCategory category = (StoreCategory)getItem(position);
            if(category.getInfos().size() > 0) {
                Object object = category.getInfos().get(0);
                if(object instanceof TagTileInfo) {
                    type = TYPE_TAGS;
                }
            }
        }

        return type;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final StoreCategory category = (StoreCategory) getItem(position);

        ItemData tempItemData;

        if(convertView==null) {

            tempItemData = new ItemData();
            final ItemData createdItemData = tempItemData;

            final InputWrapView inputWrapView = (InputWrapView) LayoutInflater.from(getContext()).inflate(R.layout.category_item, parent, false);
            tempItemData.titleView = (TextView) inputWrapView.findViewById(R.id.category_title);
            // The title stays hidden until the grid reports its size through the listener below,
            // so it does not show before its tiles are laid out.
            tempItemData.titleView.setVisibility(View.GONE);
            tempItemData.gridView = (TileGridView) inputWrapView.findViewById(R.id.category_grid);
            tempItemData.gridView.setRowCount(1);
            tempItemData.gridView.setOnSizeComputedListener(new TileGridView.OnSizeComputedListener() {
                @Override
                public void onSizeComputed() {
                    createdItemData.titleView.setVisibility(View.VISIBLE);
                }
            });
            tempItemData.adapter = new TileAdapter(getContext());
            tempItemData.gridView.setAdapter(tempItemData.adapter);
            convertView = inputWrapView;
            convertView.setTag(tempItemData);
        }
        else {
            tempItemData = (ItemData) convertView.getTag();

            // Before the view takes a new row, the old row's grid state is kept under its old
            // position and its category mapping is dropped. This way storeStates and
            // refreshGridViewForCategory never act on a row that now shows something else.
            int oldPos = tempItemData.position;
            if (oldPos >= 0) {
                mStates.put(oldPos, tempItemData.gridView.getStateBundle());
            }
            tempItemData.gridView.reset();

            mData.remove(tempItemData.category);
        }

        final ItemData data = tempItemData;

        data.category = category;
        mData.put(data.category, data);
        data.adapter.setScaleMultiplier(category.getScaleMultiplier());
        data.adapter.setGrayOutInstalledApps(category.getGrayOutInstalledApps());
        data.adapter.setAllowBury(category.getAllowBury());
        data.titleView.setText(category.getTitle().toUpperCase());
        data.adapter.set(category.getInfos());
        data.gridView.resumeFromBundle((Bundle)mStates.get(position));
        // A new listener is set on every bind, so key events go to the tiles of the category at
        // this row's current position.
        data.gridView.setTileKeyListener(this.createListener(position));
        data.position = position;

        // Only the first row gets top padding and only the last gets bottom padding; a list with a
        // single row gets both.
        convertView.setPadding(
            0,
            (position == 0
                ? getContext().getResources().getDimensionPixelSize(R.dimen.discover_padding_top)
                : 0),
            0,
            (position == getCount() - 1
                ? getContext().getResources().getDimensionPixelSize(R.dimen.discover_padding_bottom)
                : 0));

        return convertView;
    }

    private TileGridView.TileKeyListener createListener(final int position)
    {
        return new TileGridView.TileKeyListener() {
            @Override
            public boolean onKeyEvent(final int gridPosition, final KeyEvent evt)
            {
                return ((TileInfo)((StoreCategory)getItem(position)).getInfos().get(gridPosition)).onKeyEvent(evt);
            }
        };
    }

    private void storeStates()
    {
        // Saves the current grid state of every bound row, so bundles and metrics include rows
        // still on screen, which getView has not saved yet.
        Iterator it = mData.values().iterator();
        while (it.hasNext()) {
            ItemData data = (ItemData)it.next();
            if (data.position >= 0) {
                mStates.put(data.position, data.gridView.getStateBundle());
            }
        }
    }

    public Bundle getStateBundle(ClassLoader categoryLoader)
    {
        // Visible rows are saved first, since otherwise mStates holds only rows that were
        // recycled.
        storeStates();

        Bundle outState = new Bundle(CategoryAdapter.class.getClassLoader());
        Bundle states = new Bundle();

        for (int i = 0; i < mStates.size(); i++) {
            int category = mStates.keyAt(i);
            // Bundle keys are strings, so each position is stored as its decimal text and parsed
            // back in loadFromBundle.
            states.putBundle(Integer.toString(category), (Bundle)mStates.get(category));
        }
        outState.putBundle("states", states);
        outState.putInt("category_count", getCount());

        for (int i = 0; i < this.getCount(); i++) {
            // Only categories that ask to be saved get a category_<index> entry; loadFromBundle
            // skips indices with no entry.
            if (((StoreCategory)this.getItem(i)).shouldSaveToBundle()) {
                outState.putBundle("category_" + i, ((StoreCategory)this.getItem(i)).getStateBundle(categoryLoader));
            }
        }

        return outState;
    }

    public void loadFromBundle(Bundle bundle, Context context)
    {
        if (bundle != null) {
            int categoryCount = bundle.getInt("category_count");

            for (int i = 0; i < categoryCount; i++) {
                Bundle categoryBundle = bundle.getBundle("category_" + i);
                if (categoryBundle != null) {
                    StoreCategory cat = new StoreCategory();
                    cat.loadFromBundle(categoryBundle, context);
                    add(cat);
                }
            }

            Bundle states = bundle.getBundle("states");
            Set<String> keys = states.keySet();

            for (String key : keys) {
                try {
                    // A key that does not parse as an integer is logged and skipped rather than
                    // failing the whole restore.
                    mStates.put(Integer.valueOf(key), states.getBundle(key));
                }
                catch (NumberFormatException ex) {
                    Log.d(TAG, "loadFromBundle", ex);
                }
            }
        }
    }

    public void refreshGridViewForCategory(StoreCategory category)
    {
        // Only a category bound to a row right now is refreshed; an offscreen category picks up
        // its tiles the next time getView binds it.
        if (mData.containsKey(category)) {
            ItemData data = (ItemData)mData.get(category);
            data.adapter.set(category.getInfos());
        }
    }

    public void sendStoreExitMetric()
    {
        if (ConfigManager.getBoolean(ConfigKey.METRIC_EXIT_STORE, true)) {
            if (this.getCount() > 0) {
                this.storeStates();

                StringBuilder rowSizes = new StringBuilder();
                StringBuilder rowsScrolledTo = new StringBuilder();
                StringBuilder rowNames = new StringBuilder();

                for (int i = 0; i < this.getCount(); i++) {
                    Bundle bundle = (Bundle)mStates.get(i);
                    int sc = TileGridView.getMaxSelectedColFromBundle(bundle);
                    StoreCategory category = (StoreCategory)this.getItem(i);

                    // Logging stops at the first row whose maximum selected column is negative, so
                    // only the leading run of rows with a recorded column is reported.
                    if (sc < 0) {
                        break;
                    }

                    rowSizes.append(category.getInfos().size());
                    rowSizes.append(',');
                    rowsScrolledTo.append(sc);
                    rowsScrolledTo.append(',');
                    rowNames.append('"');
                    rowNames.append(category.getTitle());
                    rowNames.append('"');
                    rowNames.append(',');
                }

                // Each value list ends with a trailing comma, removed here. For two rows of 12 and
                // 8 tiles scrolled to columns 3 and 0, rowSizes becomes "12,8" and rowScrolledTo
                // "3,0", while maxNumRows is still the total row count.
                if (rowSizes.length() != 0) {
                    rowSizes.deleteCharAt(rowSizes.length() - 1);
                    rowsScrolledTo.deleteCharAt(rowsScrolledTo.length() - 1);
                    rowNames.deleteCharAt(rowNames.length() - 1);

                    MetricsLogger.logMetric(
                        getContext(),
                        "store_exit",
                        "maxNumRows", String.valueOf(getCount()),
                        "rowSizes", rowSizes.toString(),
                        "rowScrolledTo", rowsScrolledTo.toString(),
                        "rowNames", rowNames.toString());
                }
            }
        }
    }
}
