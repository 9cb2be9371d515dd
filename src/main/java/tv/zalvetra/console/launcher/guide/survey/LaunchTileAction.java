/*
 * Carries a deferred recommended-tile launch so the exit-confirm dialog can run it later.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.view.KeyEvent;

import tv.zalvetra.console.launcher.guide.GuideAction;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;

class LaunchTileAction extends GuideAction {
	final GuideLegendFragment fragment;
	final PurchasableTileInfo info;
	final KeyEvent event;
	
	LaunchTileAction(GuideLegendFragment fragment, PurchasableTileInfo info, KeyEvent event) {
		this.fragment = fragment;
		this.info = info;
		this.event = event;
	}

	@Override
	public void perform() {
        fragment.logRecommendedLaunch(info.getDescription());
        // Replays the stored key event on the tile, then calls onPrepareLaunch before onLaunch,
        // whereas the direct path in onTileKey calls only onLaunch.
        info.onKeyEvent(event);
        if (fragment.listener != null) {
            fragment.listener.onPrepareLaunch();
            fragment.listener.onLaunch();
        }
	}
}
