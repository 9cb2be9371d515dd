/*
 * Callbacks a recommended-tile launch uses to announce preparation and the launch.
 */
package tv.zalvetra.console.launcher.guide.survey;

public interface GuideDialogListener {
    void onPrepareLaunch();
    void onLaunch();
}
