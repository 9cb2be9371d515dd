/*
 * Empty hooks that PresenterAdapter calls as presenters are added and as holders are created,
 * bound, unbound, attached and detached; override only the ones needed.
 */
package tv.zalvetra.console.launcher.leanback;

public class PresenterEventListener {
	public void onPresenterAdded(Presenter presenter, int type) {
	}

	public void onCreate(PresenterViewHolder viewHolder) {
	}

	public void onBind(PresenterViewHolder viewHolder) {
	}

	public void onUnbind(PresenterViewHolder viewHolder) {
	}

	public void onViewAttached(PresenterViewHolder viewHolder) {
	}

	public void onViewDetached(PresenterViewHolder viewHolder) {
	}
}
