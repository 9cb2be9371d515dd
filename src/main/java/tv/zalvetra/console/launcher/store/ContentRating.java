/*
 * Content ratings ordered from least to most restricted, each with a label matched against app
 * data and a string resource for display. The isAllowed methods compare an app's rating with a
 * minimum by ordinal order. A null minimum or an unknown label lets the app through, and a missing
 * rating counts as Everyone.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;

public enum ContentRating
{
    EVERYONE("Everyone", R.string.content_rating_everyone), 
    AGE_9_PLUS("9+", R.string.content_rating_9_plus), 
    AGE_12_PLUS("12+", R.string.content_rating_12_plus), 
    AGE_17_PLUS("17+", R.string.content_rating_17_plus);

    private int labelResId;
    private String label;

    private ContentRating(String label, int labelResId)
    {
        this.label = label;
        this.labelResId = labelResId;
    }

    /**
     * Exact, case-sensitive match on the label. Any other text, including null, returns null.
     */
    public static ContentRating fromLabel(String label)
    {
        for (ContentRating contentRating : ContentRating.values()) {
            if (contentRating.label.equals(label)) {
                return contentRating;
            }
        }
        return null;
    }

    public static boolean isAllowedFor(ContentRating minRating, AppDescription app)
    {
        String rating = app.getContentRating();
        // An app with no rating is treated as Everyone, which passes any minimum above EVERYONE.
        if (rating == null)
            rating = EVERYONE.getLabel();

        return isAllowedForLabel(minRating, rating);
    }

    public static boolean isAllowedForLabel(ContentRating minRating, String rating)
    {
        return minRating == null || isAllowedForRating(minRating, fromLabel(rating));
    }

    /**
     * The comparison is strict. With minRating AGE_12_PLUS (ordinal 2), AGE_9_PLUS (1) is allowed
     * but AGE_12_PLUS itself (2) is not. A minimum of EVERYONE allows no known rating.
     */
    public static boolean isAllowedForRating(ContentRating minRating, ContentRating rating)
    {
        return minRating == null || rating == null || rating.ordinal() < minRating.ordinal();
    }

    public String getLabel()
    {
        return label;
    }

    public String getLocalizedLabel(Context context)
    {
        return context.getString(labelResId);
    }
}
