package tv.zalvetra.console.launcher.leanback;

/**
 * No-op base listener. Subclasses override only the events they need.
 */
public class PresenterEventListener {
	public void onAddPresenter(Presenter presenter, int type) {
	}

	public void onCreate(PresenterViewHolder viewHolder) {
	}

	public void onBind(PresenterViewHolder viewHolder) {
	}

	public void onUnbind(PresenterViewHolder viewHolder) {
	}

	public void onAttachedToWindow(PresenterViewHolder viewHolder) {
	}

	public void onDetachedFromWindow(PresenterViewHolder viewHolder) {
	}
}
