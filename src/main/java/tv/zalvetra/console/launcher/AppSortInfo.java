/*
 * Per-package sort keys held by AppQueueComparator; a null field means no value and sorts last.
 */
package tv.zalvetra.console.launcher;

class AppSortInfo {
    public Integer queueOrder;
    public Long addedAt;
    public Long endTime;
    public Long startTime;
    final AppQueueComparator owner;

    AppSortInfo(AppQueueComparator comparator) {
        owner = comparator;
    }
}
