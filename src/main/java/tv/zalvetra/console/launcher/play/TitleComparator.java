/*
 * Orders app descriptions by title, ignoring case.
 */
package tv.zalvetra.console.launcher.play;

import java.util.Comparator;

import tv.zalvetra.console.api.store.AppDescription;

class TitleComparator implements Comparator {

    final PlayBucketActivity activity;

    TitleComparator(PlayBucketActivity playBucketActivity) {
        this.activity = playBucketActivity;
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return compareTitles((AppDescription) obj, (AppDescription) obj2);
    }

    public int compareTitles(AppDescription appDescription, AppDescription appDescription2) {
        // Upper-casing both titles puts "alpha" before "Beta"; a plain compare would put "Beta"
        // first, since 'B' sorts before 'a'.
        return appDescription.getTitle().toUpperCase().compareTo(appDescription2.getTitle().toUpperCase());
    }
}
