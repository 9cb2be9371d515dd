/*
 * A LinearLayout that routes key and generic motion events only to its first direct child that is
 * a TileGridView, found on first use and cached. When no such child exists, events are reported as
 * not handled, and other children never receive key events through this view.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class InputWrapView extends LinearLayout {
    private View mGridView;

    public InputWrapView(final Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    public InputWrapView(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }

    public InputWrapView(final Context context){
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event){
        if(mGridView==null) {
            findGridView();
        }
        return mGridView != null && mGridView.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if(mGridView==null) {
            findGridView();
        }
        return mGridView!=null && mGridView.onGenericMotionEvent(event);
    }

    private void findGridView() {
        // Only direct children are searched; a grid nested deeper is not found, and the search
        // repeats on each event until one is.
        for(int i = 0 ; i < getChildCount() ; i++){
            View childView = getChildAt(i);
            if(childView instanceof TileGridView){
                mGridView = childView;
                return;
            }
        }
    }
}
