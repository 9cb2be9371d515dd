/*
 * Base for guide actions, where perform and cancel do nothing unless overridden.
 */
package tv.zalvetra.console.launcher.guide;

public abstract class GuideAction {
    public void perform() {}
    public void cancel() {}
}
