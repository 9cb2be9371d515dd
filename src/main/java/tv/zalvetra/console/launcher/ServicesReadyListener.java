/*
 * Called by BinderConnection once every service a ServiceBinder requires has connected.
 */
package tv.zalvetra.console.launcher;

public interface ServicesReadyListener {
    void onReady();
}
