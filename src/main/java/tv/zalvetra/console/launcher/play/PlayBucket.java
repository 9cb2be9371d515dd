/*
 * Enumerates five Play buckets: purchased, community content, downloads, alphabetical and recent
 * games.
 */
package tv.zalvetra.console.launcher.play;

enum PlayBucket {
    Purchased,
    CommunityContent,
    Downloads,
    Alphabetical,
    RecentGames
}
