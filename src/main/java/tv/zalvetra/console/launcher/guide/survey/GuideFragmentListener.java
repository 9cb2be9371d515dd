/*
 * Notified once a survey has shown its result and been dismissed.
 */
package tv.zalvetra.console.launcher.guide.survey;

public interface GuideFragmentListener {
    void onFinished();
}
