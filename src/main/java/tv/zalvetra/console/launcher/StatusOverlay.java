package tv.zalvetra.console.launcher;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.ToastUtils;

/**
 * {@code StatusOverlay} represents a single status message view. It is attached
 * to the bottom right of the specified container.
 *
 * Instances of {@code StatusOverlay} will pick upon calls to
 * {@link #show(String)} or {@link #hide()}
 */
public class StatusOverlay implements Tickable {
    /**
     * Message and visibility are static, so every overlay, including ones created later, shows the
     * same state.
     */
    private static String message;
    private static int visibility = View.INVISIBLE;
    private View view;
    private TextView messageView;

    /**
     * Holds every overlay that show() and hide() refresh, until unregister() removes it.
     */
    private static Set instances = new HashSet();

    /**
     * @param context activity's context
     * @param container the ViewGroup in which to include the status message
     *            layout
     */
    public StatusOverlay(Context context, FrameLayout container) {
        view = ToastUtils.inflateToast(context);
        messageView = (TextView) view.findViewById(R.id.toast_text);

        // add this view to the bottom right of the container
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        view.setLayoutParams(lp);

        container.addView(view);
        instances.add(this);
        // Picks up any message shown before this overlay existed.
        refresh();
    }

    @Override
    public void tick() {
        // No op
    }

    /**
     * Updates the view according to the current state
     */
    public void refresh() {
        messageView.setText(message);
        view.setVisibility(visibility);
    }

    public void unregister() {
        instances.remove(this);
    }

    public void register() {
        instances.add(this);
    }

    /**
     * Show the provided message
     *
     * @param message Message to show.
     */
    public static void show(String message) {
        StatusOverlay.message = message;
        StatusOverlay.visibility = View.VISIBLE;

        Iterator iter = instances.iterator();
        while (iter.hasNext()) {
            StatusOverlay overlay = (StatusOverlay) iter.next();
            overlay.refresh();
        }
    }

    /**
     * Hide the layout.
     */
    public static void hide() {
        // The message is kept; the next show() replaces it.
        StatusOverlay.visibility = View.INVISIBLE;

        Iterator iter = instances.iterator();
        while (iter.hasNext()) {
            StatusOverlay overlay = (StatusOverlay) iter.next();
            overlay.refresh();
        }
    }
}
