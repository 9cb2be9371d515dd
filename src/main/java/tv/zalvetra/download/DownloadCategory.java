/*
 * Lists the download categories, each bound to a fixed priority number, which AppDownloadRequest
 * stores as both the row's priority and its package type.
 */
package tv.zalvetra.download;

/**
 * Download categories and their priorities.
 */
public enum DownloadCategory {
    OTAUpdate(20),
    System(50),
    Application(80),
    CommunityContent(100),
    Other(120);

    private int priority;

    private DownloadCategory(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        // The stored value is returned for 20, 50, 80 and 100; anything else yields 120, which is
        // the value Other carries.
        switch (this.priority) {
            case 20:
                return 20;
            case 50:
                return 50;
            case 80:
                return 80;
            case 100:
                return 100;
        }
        return 120;
    }


}
