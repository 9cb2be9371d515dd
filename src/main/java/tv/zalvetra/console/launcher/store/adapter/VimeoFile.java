/*
 * One stream from the response. compareTo orders by width alone, so sorting is ascending by width
 * and equal widths compare as 0.
 */
package tv.zalvetra.console.launcher.store.adapter;

class VimeoFile implements Comparable<VimeoFile> {

    public int width;
    public int height;
    public String link;
    public String type;

    private VimeoFile() {
    }

    public int compareTo(VimeoFile another) {
        if (width < another.width) {
            return -1;
        } else if (width > another.width) {
            return 1;
        } else {
            return 0;
        }
    }
}
