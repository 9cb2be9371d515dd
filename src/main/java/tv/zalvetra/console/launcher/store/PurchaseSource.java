/*
 * Picks the purchase source type and id from the activity's identifiers, taking the first non-null
 * of package name, developer id, page id and community content id.
 */
package tv.zalvetra.console.launcher.store;

class PurchaseSource {

	final DetailsActivity activity;

	private String sourceType;
	private String sourceId;

	PurchaseSource(DetailsActivity activity) {
		this.activity = activity;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public PurchaseSource resolveSource() {
		// Example: with no package name and developer id d1, the result is type developer and id
		// d1. If all four are null, the fields keep their previous values.
		if (activity.packageName != null) {
			this.sourceType = "app";
			this.sourceId = activity.packageName;
		} else if (activity.developerId != null) {
			this.sourceType = "developer";
			this.sourceId = activity.developerId;
		} else if (activity.pageId != null) {
			this.sourceType = "page";
			this.sourceId = activity.pageId;
		} else if (activity.communityContentId != null) {
			this.sourceType = "community_content";
			this.sourceId = activity.communityContentId;
		}
		return this;
	}
}
