/*
 * Orders tiles by bury state, then by position within their row.
 */
package tv.zalvetra.console.launcher.discover;

import java.util.Comparator;

import tv.zalvetra.console.launcher.store.adapter.TileInfo;

class TileInfoComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareTiles((TileInfo)first, (TileInfo)second);
    }

    public int compareTiles(TileInfo first, TileInfo second) {
        int result = 0;
        boolean firstBuried = first.isBuried();
        int posa = first.getOriginalPosition();
        boolean secondBuried = second.isBuried();
        int posb = second.getOriginalPosition();

        // buried tiles go last, the rest keep their original order
        if (firstBuried && !secondBuried) {
            result = 1;
        }
        else if (!firstBuried && secondBuried) {
            result = -1;
        }
        else if (posa >= 0 && posb >= 0) {
            if (posa > posb) result = 1;
            else if (posa < posb) result = -1;
        }
        return result;
    }
}
