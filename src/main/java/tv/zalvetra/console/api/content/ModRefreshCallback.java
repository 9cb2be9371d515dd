/*
 * Refreshes an existing OuyaMod in place from the single result of a lookup. It then reports that
 * same instance to a SearchListener as a one-element list with count 1. Because values are copied
 * onto the caller's object instead of replacing it, references held elsewhere see the new values.
 * Errors are forwarded unchanged.
 */
package tv.zalvetra.console.api.content;

import java.util.ArrayList;
import java.util.List;

final class ModRefreshCallback extends SingleResultListener {
    final OuyaContentManager manager;
    final OuyaMod           mod;
    final SearchListener    listener;

    ModRefreshCallback(OuyaContentManager manager, OuyaMod mod, SearchListener l) {
        this.manager = manager;
        this.mod = mod;
        this.listener = l;
    }

    @Override
    public void onResult(OuyaMod result) {
        mod.setTitle(result.getTitle());
        mod.setPrice(result.getPrice());
        mod.setInstalled(result.isInstalled());
        mod.setRating(result.getRatingCount(), result.getAverageRating());
        mod.setPendingProgress(result.getPendingProgress());
        mod.setIconUrl(result.getIconUrl());
        mod.setCategory(result.getCategory());
        mod.setDescription(result.getDescription());
        mod.setFeatured(result.isFeatured());
        mod.setPlayerLimits(result.getMinPlayers(), result.getMaxPlayers());
        mod.setTags(result.getTags());

        // Categories and screenshots are cleared and then rebuilt, so the target ends with exactly
        // the result's entries rather than a merge.
        List categories = result.getCategories();
        mod.clearCategories();
        for (String cat : (List<String>) categories) {
            mod.addCategory(cat);
        }

        // On the result's first call, getScreenshots asks the manager to load its screenshots.
        List<OuyaModScreenshot> screenshots = result.getScreenshots();
        mod.clearScreenshots();
        for (OuyaModScreenshot screenshot : screenshots) {
            // A screenshot with a bitmap keeps its id. One without a bitmap is rebuilt from its
            // title and URLs, so it gets a new random id.
            if (screenshot.getBitmap() != null) {
                mod.addScreenshot(screenshot.getId(), screenshot.getBitmap());
            } else {
                mod.addScreenshot(screenshot.getTitle(),
                        screenshot.getImageUrl(), screenshot.getThumbnailUrl());
            }
        }
        List results = new ArrayList();
        results.add(mod);
        listener.onResults(results, 1);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        listener.onError(errCode, errMessage);
    }
}
