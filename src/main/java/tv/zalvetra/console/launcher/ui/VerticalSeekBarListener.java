/*
 * Callbacks for a VerticalSeekBar: when touch tracking starts, when progress changes, and when
 * tracking stops.
 */
package tv.zalvetra.console.launcher.ui;

public interface VerticalSeekBarListener {
    void onStartTrackingTouch(VerticalSeekBar seekBar);
    void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
    void onStopTrackingTouch(VerticalSeekBar seekBar);
}
