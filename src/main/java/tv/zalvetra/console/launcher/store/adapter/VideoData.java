/*
 * Parsed JSON response; only its files array is read.
 */
package tv.zalvetra.console.launcher.store.adapter;

class VideoData {

    public VimeoFile[] files;

    private VideoData() {
    }

}
