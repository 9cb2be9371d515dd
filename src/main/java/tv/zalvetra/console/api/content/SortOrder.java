package tv.zalvetra.console.api.content;

/**
 * <p>
 * All different possible search types.
 * </p>
 */
public enum SortOrder {
    /**
     * Show results sorted by rating
     */
    Rating,
    /**
     * Show results sorted by newest
     */
    CreatedAt,
    /**
     * Show results sorted by updated
     */
    UpdatedAt;
}
