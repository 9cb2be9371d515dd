/*
 * A LinearLayout that adds no behavior of its own; the two-argument constructor passes a default
 * style of 0.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetailsPageLayout extends LinearLayout
{
    public DetailsPageLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DetailsPageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }
}
