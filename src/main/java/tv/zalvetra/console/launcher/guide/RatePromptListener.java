/*
 * Handles the outcome of a rating prompt for the game that opened the guide: it updates the
 * activity's rating state and logs a metric tagged with the package and the promptCount given at
 * construction.
 */
package tv.zalvetra.console.launcher.guide;

import tv.zalvetra.metrics.MetricsLogger;

class RatePromptListener implements RatingListener {
    final GuideActivity activity;
    final int promptCount;

    RatePromptListener(GuideActivity activity, int promptCount) {
        this.activity = activity;
        this.promptCount = promptCount;
    }

    @Override
    public void onRated(int rating) {
        // Shows the stars, submits the rating and records it on the activity before logging.
        activity.rateButton.setStars(rating);
        activity.submitRating(rating);
        activity.rating = rating;
        MetricsLogger.logMetric(activity, "rating_prompt_rated",
                "package", activity.fromComponent.getPackageName(),
                "rating", String.valueOf(rating),
                "prompt_count", String.valueOf(promptCount));
    }

    @Override
    public void onDismissed(boolean remember) {
        // A plain skip only logs; with the checkbox checked it also calls submitRating(-1) and
        // logs a separate metric.
        if (!remember) {
            MetricsLogger.logMetric(activity, "rating_prompt_skipped",
                    "package", activity.fromComponent.getPackageName(),
                    "prompt_count", String.valueOf(promptCount));
        } else {
            activity.submitRating(-1);
            MetricsLogger.logMetric(activity, "rating_prompt_disabled",
                    "package", activity.fromComponent.getPackageName(),
                    "prompt_count", String.valueOf(promptCount));
        }
    }
}
