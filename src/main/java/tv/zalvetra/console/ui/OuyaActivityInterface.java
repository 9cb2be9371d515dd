/*
 * Host-activity contract for installing a KeyEventHandler and supplying the
 * ControllerButtonLegend.
 */
package tv.zalvetra.console.ui;

public interface OuyaActivityInterface {
    void setKeyHandler(KeyEventHandler optHandler);

    ControllerButtonLegend getControllerLegend();
}
